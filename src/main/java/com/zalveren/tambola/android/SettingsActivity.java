/*
 * Shows the settings screen: sound effects, game music and notification switches plus a male or
 * female sounds choice, each kept in the Settingsdata from GameApplication and mirrored into its
 * checkbox. An ad view is placed at the bottom right of gameActivityAdContainer by adHandler,
 * which reposts itself every 30 seconds while the activity is resumed; onResume starts that loop
 * and onPause ends it through the stopped flag. The sounds choice opens a dialog from
 * buildSoundsSelectionDialog, whose buttons rely on it being stored in sdialog.
 */
package com.zalveren.tambola.android;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mw.commonutils.PAdwhirlLayout;
import com.zalveren.tambola.android.data.Settingsdata;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.utils.ErrorHandler;

public class SettingsActivity extends AbstractMasterActivity implements View.OnClickListener {
    private Settingsdata settingsData;

    private CheckBox soundEffectsCheckBox;
    private View soundEffectsToggle;

    private CheckBox gameMusicCheckBox;
    private View gameMusicToggle;

    private View showNotifications;
    private CheckBox showNotificationsCheckBox;

    /**
     * The ad view currently placed in the layout; null means the next handler message fetches a
     * new one from adMgr.
     */
    public View nextAdView = null;

    /**
     * Set in onPause and cleared in onResume; the handler checks it before placing an ad and again
     * before reposting.
     */
    boolean stopped = false;

    /**
     * The ad container, found at the end of onCreate; the handler adds ads to it.
     */
    RelativeLayout layout = null;


    /**
     * The open sounds dialog; its button listeners dismiss it through this field and then clear
     * it.
     */
    private Dialog sdialog;


    /**
     * Each message places the ad. A missing nextAdView is fetched from adMgr, and
     * adMgr.adwhirlLayout is detached from any parent before adding; an existing view is detached
     * from its old parent and added again, since a view can have only one parent.
     */
    private Handler adHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!stopped) {
                try {
                    if (nextAdView == null) {
                        nextAdView = adMgr.getAd(SettingsActivity.this);

                        // Get the screen's density scale
                        final float scale = getResources().getDisplayMetrics().density;

                        // Convert the dps to pixels, based on density scale
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (320 * scale + 0.5f), (int) (50 * scale + 0.5f));
                        // The box is 320 by 50 dp turned into pixels with rounding; at density 2.0
                        // that is 640 by 100 pixels, pinned to the bottom right corner.
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        try {
                            ViewGroup it = (ViewGroup) adMgr.adwhirlLayout.getParent();
                            if (it != null) {
                                it.removeView(adMgr.adwhirlLayout);
                            }
                        } catch (Exception e) {
                        }

                        layout.addView(nextAdView, lp);
                        layout.invalidate();
                    } else {
                        // Get the screen's density scale
                        final float scale = getResources().getDisplayMetrics().density;

                        // Convert the dps to pixels, based on density scale
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (320 * scale + 0.5f), (int) (50 * scale + 0.5f));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        try {
                            ViewGroup it = (ViewGroup) nextAdView.getParent();
                            if (it != null)
                                it.removeView(nextAdView);
                        } catch (Exception e) {
                        }
                        layout.addView(nextAdView, lp);
                        layout.invalidate();
                    }
                } catch (Exception e) {
                }
                // Reposting only while not stopped makes this a 30 second refresh loop that
                // onPause ends; a message already queued when onPause runs finds stopped set and
                // does nothing.
                if (!stopped) {
                    Message m = new Message();

                    adHandler.sendMessageDelayed(m, 30000);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the view on start and stop makes the first message after a restart fetch a new
        // ad rather than reuse the old one.
        nextAdView = null;
    }

    @Override
    protected void onStop() {
        super.onStop();

        nextAdView = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.setting_screen1);

            soundEffectsCheckBox = (CheckBox) findViewById(R.id.soundEffectsCheckBox);
            // Each checkbox and its surrounding row share this activity as listener, and onClick
            // treats both ids alike.
            soundEffectsCheckBox.setOnClickListener(this);
            soundEffectsToggle = findViewById(R.id.soundEffectsToggle);
            soundEffectsToggle.setOnClickListener(this);
            gameMusicCheckBox = (CheckBox) findViewById(R.id.gameMusicCheckBox);
            gameMusicCheckBox.setOnClickListener(this);
            gameMusicToggle = findViewById(R.id.gameMusicToggle);
            gameMusicToggle.setOnClickListener(this);
            showNotificationsCheckBox = (CheckBox) findViewById(R.id.showNotificationsCheckBox);
            showNotificationsCheckBox.setOnClickListener(this);
            showNotifications = findViewById(R.id.allownotifications);
            showNotifications.setOnClickListener(this);
            findViewById(R.id.soundsgender).setOnClickListener(this);
            settingsData = GameApplication.getInstance().getSettingsData();
            // Called after settingsData is read so the checkboxes start from the stored values.
            applyPreferences();

            layout = (RelativeLayout) findViewById(R.id.gameActivityAdContainer);

        } catch (Exception e) {
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        // An immediate message places the ad now and starts the refresh loop.
        Message m = new Message();
        adHandler.sendMessage(m);
        try {
            ((PAdwhirlLayout) adMgr.adwhirlLayout).startAds();
        } catch (Throwable t) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        stopped = true;
        try {
            // Only when an ad was placed is it removed and the ad layout stopped.
            if (nextAdView != null) {
                layout.removeView(nextAdView);
                ((PAdwhirlLayout) adMgr.adwhirlLayout).stopAds();

            }

        } catch (Exception e) {
        }


    }


    /**
     * Copies stored settings into the three checkboxes and the sounds label; does nothing while
     * settingsData is null.
     */
    private void applyPreferences() {
        try {
            if (settingsData != null) {
                soundEffectsCheckBox.setChecked(settingsData.isSoundEffectsOn());
                gameMusicCheckBox.setChecked(settingsData.isGameMusicOn());
                showNotificationsCheckBox.setChecked(settingsData.isShowNotifyOn());
                updateSoundsTextView();
            }
        } catch (Throwable t2) {
            ErrorHandler.handleException(t2);
        }
    }

    // Redefined View.OnClickListener's onClick().
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Clicking either the row or the checkbox toggles the stored value, and the
                // checkbox is then set from that value, so a tap on the checkbox itself, which
                // flips it on its own, still ends up matching the settings.
                case R.id.soundEffectsToggle:
                case R.id.soundEffectsCheckBox:
                    settingsData.toggleSoundEffects();
                    soundEffectsCheckBox.setChecked(settingsData.isSoundEffectsOn());

                    break;
                case R.id.gameMusicToggle:
                case R.id.gameMusicCheckBox:
                    settingsData.toggleGameMusic();
                    // Music also switches the menu music playback right away.
                    toggleMenuMusic();
                    gameMusicCheckBox.setChecked(settingsData.isGameMusicOn());

                    break;
                case R.id.allownotifications:
                case R.id.showNotificationsCheckBox:
                    settingsData.toggleNotifications();
                    showNotificationsCheckBox.setChecked(settingsData.isShowNotifyOn());
                    break;
                case R.id.soundsgender:
                    // The dialog is stored in sdialog before it is shown, because its button
                    // listeners dismiss it through that field; a null from a failed build shows
                    // nothing.
                    sdialog = buildSoundsSelectionDialog();
                    if (sdialog != null) {
                        sdialog.show();
                    }
                    break;
            }

        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }
    }

    /**
     * Builds, but does not show, the sounds dialog at three quarters of the screen width, so 900
     * pixels on a 1200 pixel display. Returns null if any step throws, after passing the error to
     * ErrorHandler.
     */
    public Dialog buildSoundsSelectionDialog() {
        try {
            Dialog dialog = new Dialog(SettingsActivity.this, R.style.Theme_Dialog_Translucent);
            dialog.setContentView(R.layout.soundsselection_dialoglayout);
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            ViewGroup view = (ViewGroup) dialog.findViewById(R.id.retrydialogParent);
            if (view != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = (6 * width) / 8;
            }
            ViewGroup dialogSoundsMale = (ViewGroup) dialog.findViewById(R.id.gender_male);

            dialogSoundsMale.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        settingsData.setSoundsGenderMale(true);
                        updateSoundsTextView();

                        // If dismissing fails, cancel and then hide are tried in turn; sdialog is
                        // cleared afterwards in every case.
                        sdialog.dismiss();
                    } catch (Throwable t2) {
                        try {
                            sdialog.cancel();
                        } catch (Throwable t) {

                            try {
                                sdialog.hide();
                            } catch (Throwable t3) {

                            }
                        }
                    }
                    sdialog = null;
                }
            });

            ViewGroup dialogSoundsFemale = (ViewGroup) dialog.findViewById(R.id.gender_female);
            dialogSoundsFemale.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        settingsData.setSoundsGenderMale(false);
                        updateSoundsTextView();

                        sdialog.dismiss();
                    } catch (Throwable t2) {
                        try {
                            sdialog.cancel();
                        } catch (Throwable t) {

                            try {
                                sdialog.hide();
                            } catch (Throwable t3) {

                            }
                        }
                    }
                    sdialog = null;
                }
            });

            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Cancel keeps the stored gender and only refreshes the label before
                        // closing.
                        updateSoundsTextView();
                        sdialog.dismiss();
                    } catch (Throwable t2) {
                        try {
                            sdialog.cancel();
                        } catch (Throwable t) {

                            try {
                                sdialog.hide();
                            } catch (Throwable t3) {

                            }
                        }
                    }
                    sdialog = null;
                }
            });

            ViewGroup dilogParent = (ViewGroup) dialog.findViewById(R.id.retrydialogParent);
            // The game font is applied through the dialog's root view group before it is returned.
            TextUtils.applyGameScreenFont(this, dilogParent);
            return dialog;
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }
        return null;
    }


    /**
     * The label reads "Sounds: Male" or "Sounds: Female" from the stored setting.
     */
    public void updateSoundsTextView() {
        try {
            ((TextView) findViewById(R.id.soundsgender_textview)).setText("Sounds: " + (settingsData.isSoundsGenderMale() ? "Male" : "Female"));
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }
    }

}
