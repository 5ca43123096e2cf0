/*
 * Reads and writes the user's on/off settings (music, sound effects, notifications and call-sound
 * gender) as booleans in the app's private SharedPreferences file named by Assets.PREFS_NAME. Each
 * getter returns true for a key that has never been written, but returns false if the read throws.
 * Each setter commits synchronously, and all errors are silently swallowed.
 */
package com.zalveren.tambola.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalveren.tambola.Assets;
import com.zalveren.tambola.android.R;

public class Settingsdata {

	public static final String KEY_SHOW_NOTIFICATIONS = "settings_show_notifications";

	public static final String KEY_CALL_SOUNDS_GENDER_MALE = "settings_call_sounds_gender";

	/**
	 * Returns a new object on every call; all instances read and write the same preferences file.
	 */
	public static Settingsdata getInstance(Context ctx) {
		return new Settingsdata(ctx);
	}

	private Settingsdata(Context ctxt) {
		try {
			this.ctxt = ctxt;
			// If this throws, preferences stays null, so later getters catch the failure and
			// return false, and setters do nothing.
			preferences = ctxt.getSharedPreferences(Assets.PREFS_NAME, Context.MODE_PRIVATE);
		} catch (Throwable t) {

		}
	}

	private Settingsdata(SharedPreferences sprefs) {
		preferences = sprefs;
	}

	public void setChangeListener(SharedPreferences.OnSharedPreferenceChangeListener chnglsnr) {
		try {
			preferences.registerOnSharedPreferenceChangeListener(chnglsnr);
		} catch (Throwable t) {

		}
	}

	/**
	 * Compares by reference, so a change listener can check whether a callback's preferences are
	 * the ones this object wraps.
	 */
	public boolean isSameSharedPreference(SharedPreferences sprefs) {
		return (this.preferences == sprefs);
	}

	public boolean isGameMusicOn() {
		boolean result = false;
		try {
			// The key comes from a string resource, so this read needs ctxt to be set.
			result = preferences.getBoolean(ctxt.getResources().getString(R.string.keymusic), true);
		} catch (Throwable t) {

		}
		return result;
	}

	public void setGameMusic(boolean on) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(ctxt.getResources().getString(R.string.keymusic), on);
			// commit() writes to storage before returning; its boolean result is ignored.
			editor.commit();
		} catch (Throwable t) {

		}
	}

	/**
	 * Reads and then writes; if the read fails it yields false, so the toggle writes true.
	 */
	public void toggleGameMusic() {
		try {
			if (isGameMusicOn()) {
				setGameMusic(false);
			} else {
				setGameMusic(true);
			}
		} catch (Throwable t) {

		}
	}

	public boolean isSoundEffectsOn() {
		boolean result = false;
		try {
			result = preferences.getBoolean(ctxt.getResources().getString(R.string.keysfx), true);
		} catch (Throwable t) {

		}
		return result;
	}

	public void setSoundEffects(boolean on) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(ctxt.getResources().getString(R.string.keysfx), on);
			editor.commit();
		} catch (Throwable t) {

		}
	}

	public void toggleSoundEffects() {
		try {
			if (isSoundEffectsOn()) {
				setSoundEffects(false);
			} else {
				setSoundEffects(true);
			}
		} catch (Throwable t) {

		}
	}

	public boolean isShowNotifyOn() {
		boolean result = false;
		try {
			result = preferences.getBoolean(KEY_SHOW_NOTIFICATIONS, true);
		} catch (Throwable t) {

		}
		return result;
	}

	public void setShowNotify(boolean on) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(KEY_SHOW_NOTIFICATIONS, on);
			editor.commit();
		} catch (Throwable t) {

		}
	}

	public boolean isSoundsGenderMale() {
		boolean result = false;
		try {
			result = preferences.getBoolean(KEY_CALL_SOUNDS_GENDER_MALE, true);
		} catch (Throwable t) {

		}
		return result;
	}

	public void setSoundsGenderMale(boolean on) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(KEY_CALL_SOUNDS_GENDER_MALE, on);
			editor.commit();
		} catch (Throwable t) {

		}
	}

	public void toggleNotifications() {
		try {
			if (isShowNotifyOn()) {
				setShowNotify(false);
			} else {
				setShowNotify(true);
			}
		} catch (Throwable t) {

		}
	}

	private SharedPreferences preferences;
	private Context ctxt;
}
