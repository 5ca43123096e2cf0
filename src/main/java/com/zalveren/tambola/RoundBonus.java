/*
 * Stores share and rate flags, plus a bonus begin value, in MWDeviceGlobals.config under the
 * marker keys below. Each flag getter returns false while its key is missing. Each instance also
 * counts bonuses within a round. currentBonusBegin lazily loads the stored begin value. bonusTaken
 * raises that stored value once per instance, up to 3. bonusLeft subtracts the bonuses counted
 * since the last take.
 */
package com.zalveren.tambola;

import com.mw.commonutils.MWDeviceGlobals;

import org.json.JSONException;

public class RoundBonus {

    /**
     * Keys into the shared device config; each flag is stored as true by its set method.
     */
    public static final String RATE_DONE = "###normal_rate_begin###";
    public static final String FB_DONE = "###fb_rate_begin###";
    public static final String EM_DONE = "###email_rate_begin###";
    public static final String TW_DONE = "###twitter_rate_begin###";
    public static final String BONUS_BEGIN = "###mw_bonus_begin###";
    /**
     * Bonuses counted by updateBonus since the last bonusTaken.
     */
    public int updateBonusCount = 0;
    /**
     * Per-instance bonus target; 0 or less means it is loaded from config on the next
     * currentBonusBegin.
     */
    public int currentBonusBeg = 0;
    public boolean incrementedOnce = false;
    /**
     * Once this reaches three, currentBonusBegin reports -1.
     */
    public int bonustakencount = 0;

    public static void settwshare() {
        try {
            MWDeviceGlobals.config.put(TW_DONE, true);
        } catch (JSONException jSONException) {
        }
    }

    /**
     * A missing key makes getBoolean throw JSONException, which is swallowed, so the flag reads
     * false until settwshare has run.
     */
    public static boolean twsharedone() {
        boolean twshare = false;
        try {
            twshare = MWDeviceGlobals.config.getBoolean(TW_DONE);
        } catch (JSONException jSONException) {
        }
        return twshare;
    }

    public static void setemshare() {
        try {
            MWDeviceGlobals.config.put(EM_DONE, true);
        } catch (JSONException jSONException) {
        }
    }

    public static boolean emsharedone() {
        boolean emshare = false;
        try {
            emshare = MWDeviceGlobals.config.getBoolean(EM_DONE);
        } catch (JSONException jSONException) {
        }
        return emshare;
    }

    public static void setrateshare() {
        try {
            MWDeviceGlobals.config.put(RATE_DONE, true);
        } catch (JSONException jSONException) {
        }
    }

    public static boolean ratesharedone() {
        boolean rateshare = false;
        try {
            rateshare = MWDeviceGlobals.config.getBoolean(RATE_DONE);
        } catch (JSONException jSONException) {
        }
        return rateshare;
    }

    public static void setfbshare() {
        try {
            MWDeviceGlobals.config.put(FB_DONE, true);
        } catch (JSONException jSONException) {
        }
    }

    public static boolean fbsharedone() {
        boolean fbshare = false;
        try {
            fbshare = MWDeviceGlobals.config.getBoolean(FB_DONE);
        } catch (JSONException jSONException) {
        }
        return fbshare;
    }

    /**
     * Only on this instance's first take does the stored begin value rise by one, capped at 3.
     * Every take then restarts the update count and lowers the local target by one, never below 1.
     * With config 2 and local target 2, the result is config 3 and target 1.
     */
    public void bonusTaken() {
        bonustakencount++;
        if (!incrementedOnce) {
            int beg = bonusBegin();
            if (++beg > 3) {
                beg = 3;
            }
            try {
                MWDeviceGlobals.config.put(BONUS_BEGIN, beg);
            } catch (JSONException jSONException) {
            }
            incrementedOnce = true;
        }
        updateBonusCount = 0;
        currentBonusBeg--;
        if (currentBonusBeg < 1) {
            currentBonusBeg = 1;
        }
    }

    public int bonusBegin() {
        // Defaults to 1 when the key has never been stored.
        int bonusbeg = 1;
        try {
            bonusbeg = MWDeviceGlobals.config.getInt(BONUS_BEGIN);
        } catch (JSONException jSONException) {
        }
        return bonusbeg;
    }

    public int currentBonusBegin() {
        int begBonus;
        // After three takes this reports -1 instead of a target.
        if (bonustakencount >= 3) {
            begBonus = -1;
        } else {
            if (currentBonusBeg <= 0) {
                currentBonusBeg = bonusBegin();
            }
            begBonus = currentBonusBeg;
        }
        return begBonus;
    }

    public int bonusLeft() {
        // Clamped at 0, so after three takes, where -1 minus the count is negative, it reports 0.
        int left = currentBonusBegin() - updateBonusCount;
        if (left < 0) {
            left = 0;
        }
        return left;
    }

    public void updateBonus() {
        updateBonusCount++;
    }
}
