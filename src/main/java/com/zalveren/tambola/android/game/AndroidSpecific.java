/*
 * Bridges the platform-neutral game to Android: it plays sounds through MediaPlayer, shows a busy
 * dialog, and forwards purchase, ad, score, share and friend requests to MainGameActivity. Most
 * forwarded calls are posted to the UI thread and catch their own errors, so a failure in one
 * feature does not reach the game loop. Sound state is split three ways: soundsLoadedMap holds
 * number-call players prepared ahead by loadDownloadedSound and used by playDownloadedNumberSound,
 * soundEffectPlayers is a six-slot ring of effect players from playSound, and one static timer
 * holds the single pending delayed sound. Completion and error listeners release each player and
 * drop it from whichever structure holds it.
 */
package com.zalveren.tambola.android.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.mw.libgdxgeneral.PlatFormSpecific;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.AppUtilsCallBack;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.HelpActivity;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.android.data.ShopData;
import com.zalveren.tambola.android.server.NotificationManager;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.server.FriendsRdsIdSender;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.GameMessage;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Android implementation of the PlatFormSpecific interface.
 */
public class AndroidSpecific implements PlatFormSpecific {

    /**
     * Activity that every call is forwarded to; it also supplies the resources, package name and
     * ticket type used to find sound files.
     */
    private MainGameActivity mainGameActivity;

    /**
     * Maps a game sound name from Assets to its raw resource id; playSound looks names up here, so
     * a name missing from initSoundsMap cannot be played.
     */
    private HashMap<String, Integer> soundsMap = new HashMap<String, Integer>();

    /**
     * Players already prepared by loadDownloadedSound, keyed by the caller's key; each is removed
     * by its own listener when it finishes or fails, or all at once by cleanAllLoadedSounds.
     */
    private HashMap<String, MediaPlayer> soundsLoadedMap = new HashMap<String, MediaPlayer>();

    /**
     * Current busy dialog; showBusyDialog replaces it with a new instance each time, and the
     * visibility check and hide act on whatever instance is stored here.
     */
    public ProgressDialog busyDialog;

    public AndroidSpecific(MainGameActivity mainGame) {

        this.mainGameActivity = mainGame;
        // The name-to-resource table must be filled before any playSound call, so it is built in
        // the constructor.
        initSoundsMap();
    }

    private void initSoundsMap() {

        soundsMap.put(Assets.s_button_pressed, R.raw.button_pressed);
        soundsMap.put(Assets.s_daub, R.raw.daub);
        soundsMap.put(Assets.s_removedaub, R.raw.removedaub);
        soundsMap.put(Assets.s_stamp, R.raw.stamp);
        soundsMap.put(Assets.s_bad_bingo, R.raw.bad_bingo);
        soundsMap.put(Assets.s_blast, R.raw.blast_sound);
        soundsMap.put(Assets.s_stick_powerup, R.raw.power_up_stick_on_ticket);
        soundsMap.put(Assets.s_go, R.raw.countdown_go);
        soundsMap.put(Assets.s_goldAnim, R.raw.goldanim);
        soundsMap.put(Assets.s_bingos_running_out, R.raw.bingos_running_out);
        soundsMap.put(Assets.s_knock_off, R.raw.knock_off);
        soundsMap.put(Assets.s_win, R.raw.win);
        soundsMap.put(Assets.s_win_bingo, R.raw.win_bingo);
        soundsMap.put(Assets.s_win_earlyfive, R.raw.win_earlyfive);
        soundsMap.put(Assets.s_win_fourcorners, R.raw.win_fourcorners);
        soundsMap.put(Assets.s_win_topline, R.raw.win_topline);
        soundsMap.put(Assets.s_win_middleline, R.raw.win_middleline);
        soundsMap.put(Assets.s_win_bottomline, R.raw.win_bottomline);
        soundsMap.put(Assets.s_win_fullhouse, R.raw.win_fullhouse);

    }

    /**
     * Kept as a field, so an intent built by one launchActivity call stays set for later calls.
     */
    Intent myIntent = null;

    @Override
    public void launchActivity(int ACTIVITY) {
        // Only HELP_ACTIVITY creates an intent here.
        if (ACTIVITY == Assets.HELP_ACTIVITY)
            myIntent = new Intent(mainGameActivity, HelpActivity.class);

        if (myIntent != null)
            mainGameActivity.startActivity(myIntent);

    }

    @Override
    public void launchPurchaseActivity(final boolean fromGame, final String src) {
        // The activity call is posted to the UI thread; a Throwable from it is reported to
        // ErrorHandler rather than rethrown.
        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainGameActivity.launchPurchaseActivity(fromGame, src);
                } catch (Throwable e) {
                    ErrorHandler.handleException(e);
                }

            }
        });

    }

    @Override
    public void cleanAllLoadedSounds() {
        // Releases every preloaded number-call player and empties the map; the inner try lets one
        // failing release leave the others to be released.
        try {
            Set<String> keys = soundsLoadedMap.keySet();
            for (String key : keys) {
                MediaPlayer p = soundsLoadedMap.get(key);
                if (p != null)
                    try {
                        p.release();
                    } catch (Throwable e) {
                        ErrorHandler.handleException(e);
                    }
            }
            // Cleared only after the loop, so the keySet being iterated is not changed while it is
            // walked.
            soundsLoadedMap.clear();
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }

    }

    /**
     * Completion listener for a preloaded player; it remembers the key it was stored under so it
     * can remove that entry.
     */
    public class MyCompleListener implements OnCompletionListener {

        private String key;

        public MyCompleListener(String key) {
            this.key = key;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                // Removes the entry only if it still holds this same player, so a newer player
                // loaded under the same key is left in place.
                if (soundsLoadedMap != null && soundsLoadedMap.get(key) == mp)
                    soundsLoadedMap.remove(key);
                mp.release();
            } catch (Exception e) {
                ErrorHandler.handleException(e);
            }

        }

    }

    /**
     * Error counterpart of MyCompleListener: drops the entry if it still maps to this player, then
     * releases it.
     */
    public class MyErrorListener implements OnErrorListener {

        private String key;

        public MyErrorListener(String key) {
            this.key = key;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {

                if (soundsLoadedMap != null && soundsLoadedMap.get(key) == mp)
                    soundsLoadedMap.remove(key);
                mp.release();
            } catch (Exception e) {
            }
            // Returning true tells MediaPlayer the error was handled, so the completion listener
            // is not also called and the player is not released twice.
            return true;
        }

    }

    /**
     * Prepares a number-call player without starting it and stores it under key, so
     * playDownloadedNumberSound can start it at once later.
     */
    @Override
    public void loadDownloadedSound(boolean downlaoded, boolean female,
                                    int index, String key) {

        try {
            String soundPath = "";
            MediaPlayer mp = null;
            mp = new MediaPlayer();

            // Downloaded files are read from the folder named by the assets_path_n config value;
            // otherwise the clip is a raw resource in the app package.
            if (downlaoded) {
                // 30-ball and 75-ball games share the same _75 voice files, so both branches build
                // the same path.
                if (mainGameActivity.ticketType == TicketType.Bingo_30_RANDOM) {
                    if (female) {
                        soundPath = MWDeviceGlobals.config
                                .getString("assets_path_n")
                                + "female_75/bingo_number_female_"
                                + index
                                + ".mp3";

                    } else {
                        soundPath = MWDeviceGlobals.config
                                .getString("assets_path_n")
                                + "male_75/bingo_number_"
                                + index
                                + ".mp3";

                    }

                }
                else if (mainGameActivity.ticketType == TicketType.Bingo_75_RANDOM) {
                    if (female) {
                        soundPath = MWDeviceGlobals.config
                                .getString("assets_path_n")
                                + "female_75/bingo_number_female_"
                                + index
                                + ".mp3";

                    } else {
                        soundPath = MWDeviceGlobals.config
                                .getString("assets_path_n")
                                + "male_75/bingo_number_"
                                + index
                                + ".mp3";

                    }

                } else if (mainGameActivity.ticketType == TicketType.Bingo_90_RANDOM) {
                    // Example: a 90-ball game, female voice, index 17 gives the assets_path_n
                    // value followed by female_90/number_female_17.mp3.
                    if (female) {

                        soundPath = MWDeviceGlobals.config
                                .getString("assets_path_n")
                                + "female_90/number_female_"
                                + index
                                + ".mp3";

                    } else {
                        soundPath = MWDeviceGlobals.config
                                .getString("assets_path_n")
                                + "male_90/number_"
                                + index
                                + ".mp3";

                    }
                }
                // For a ticket type other than the three above the path stays empty, so opening it
                // throws and the catch reports it with nothing stored.
                FileInputStream fis = new FileInputStream(soundPath);
                // The player is given the open file descriptor rather than a path.
                mp.setDataSource(fis.getFD());
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                if (mainGameActivity.ticketType == TicketType.Bingo_30_RANDOM) {
                    if (female) {

                        soundPath = "android.resource://"
                                + mainGameActivity.getPackageName()
                                + "/raw/bingo_number_female_" + index;

                    } else {
                        soundPath = "android.resource://"
                                + mainGameActivity.getPackageName()
                                + "/raw/bingo_number_" + index;

                    }
                } else if (mainGameActivity.ticketType == TicketType.Bingo_75_RANDOM) {
                    if (female) {

                        soundPath = "android.resource://"
                                + mainGameActivity.getPackageName()
                                + "/raw/bingo_number_female_" + index;

                    } else {
                        soundPath = "android.resource://"
                                + mainGameActivity.getPackageName()
                                + "/raw/bingo_number_" + index;

                    }
                } else if (mainGameActivity.ticketType == TicketType.Bingo_90_RANDOM) {
                    if (female) {
                        soundPath = "android.resource://"
                                + mainGameActivity.getPackageName()
                                + "/raw/number_female_" + index;

                    } else {
                        soundPath = "android.resource://"
                                + mainGameActivity.getPackageName() + "/raw/"
                                + "number_" + +index;

                    }
                }

                mp.setDataSource(mainGameActivity, Uri.parse(soundPath));
            }
            // Prepared synchronously so the stored player can be started without waiting.
            mp.prepare();
            // Each player gets listeners bound to its key so that finishing or failing removes
            // this exact entry from soundsLoadedMap.
            mp.setOnCompletionListener(new MyCompleListener(key));
            mp.setOnErrorListener(new MyErrorListener(key));

            // A later load with the same key replaces the mapping.
            soundsLoadedMap.put(key, mp);

        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

    }

    /**
     * Starts the number call for key and returns its duration in milliseconds, or 0 if anything
     * fails; a preloaded player from soundsLoadedMap is used when present, otherwise one is built
     * here the same way loadDownloadedSound builds it.
     */
    @Override
    public int playDownloadedNumberSound(boolean downlaoded, boolean female,
                                         int index, String key) {
        try {
            MediaPlayer mp = null;

            if (soundsLoadedMap.get(key) != null) {
                // A preloaded player stays in the map while it plays; MyCompleListener removes and
                // releases it when it ends.
                mp = soundsLoadedMap.get(key);
            } else {
                // Fallback path: the player built here is never stored in soundsLoadedMap.
                String soundPath = "";
                mp = new MediaPlayer();
                // Same path rules as loadDownloadedSound: 30-ball and 75-ball use the _75 voice
                // files, and 90-ball uses the _90 files.
                if (downlaoded) {
                    if (mainGameActivity.ticketType == TicketType.Bingo_30_RANDOM) {
                        if (female) {
                            soundPath = MWDeviceGlobals.config
                                    .getString("assets_path_n")
                                    + "female_75/bingo_number_female_"
                                    + index
                                    + ".mp3";

                        } else {
                            soundPath = MWDeviceGlobals.config
                                    .getString("assets_path_n")
                                    + "male_75/bingo_number_"
                                    + index
                                    + ".mp3";

                        }
                    }
                    else if (mainGameActivity.ticketType == TicketType.Bingo_75_RANDOM) {
                        if (female) {
                            soundPath = MWDeviceGlobals.config
                                    .getString("assets_path_n")
                                    + "female_75/bingo_number_female_"
                                    + index
                                    + ".mp3";

                        } else {
                            soundPath = MWDeviceGlobals.config
                                    .getString("assets_path_n")
                                    + "male_75/bingo_number_"
                                    + index
                                    + ".mp3";

                        }
                    } else if (mainGameActivity.ticketType == TicketType.Bingo_90_RANDOM) {
                        if (female) {

                            soundPath = MWDeviceGlobals.config
                                    .getString("assets_path_n")
                                    + "female_90/number_female_"
                                    + index
                                    + ".mp3";

                        } else {
                            soundPath = MWDeviceGlobals.config
                                    .getString("assets_path_n")
                                    + "male_90/number_" + index + ".mp3";

                        }
                    }
                    FileInputStream fis = new FileInputStream(soundPath);
                    mp.setDataSource(fis.getFD());
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } else {
                    if (mainGameActivity.ticketType == TicketType.Bingo_30_RANDOM) {
                        if (female) {

                            soundPath = "android.resource://"
                                    + mainGameActivity.getPackageName()
                                    + "/raw/bingo_number_female_" + index;

                        } else {
                            soundPath = "android.resource://"
                                    + mainGameActivity.getPackageName()
                                    + "/raw/bingo_number_" + index;

                        }
                    } else if (mainGameActivity.ticketType == TicketType.Bingo_75_RANDOM) {
                        if (female) {

                            soundPath = "android.resource://"
                                    + mainGameActivity.getPackageName()
                                    + "/raw/bingo_number_female_" + index;

                        } else {
                            soundPath = "android.resource://"
                                    + mainGameActivity.getPackageName()
                                    + "/raw/bingo_number_" + index;

                        }
                    } else if (mainGameActivity.ticketType == TicketType.Bingo_90_RANDOM) {
                        if (female) {
                            soundPath = "android.resource://"
                                    + mainGameActivity.getPackageName()
                                    + "/raw/number_female_" + index;

                        } else {
                            soundPath = "android.resource://"
                                    + mainGameActivity.getPackageName()
                                    + "/raw/" + "number_" + +index;

                        }
                    }

                    mp.setDataSource(mainGameActivity, Uri.parse(soundPath));
                }
                // Synchronous prepare, so start and getDuration below work straight away.
                mp.prepare();
                // These shared listeners only release the player, since it has no map entry to
                // remove.
                mp.setOnCompletionListener(completeListener);
                mp.setOnErrorListener(errorListener);
            }
            if (mp != null) {
                mp.start();
                // The duration lets the caller time the next step of the game around the call.
                return mp.getDuration();
            } else
                return 0;

        } catch (Exception e) {
        }

        // Reached only when an exception was thrown; it is swallowed and the caller sees a zero
        // duration.
        return 0;
    }

    /**
     * Starts a short effect by name without blocking: the resource is opened, the player is
     * prepared asynchronously and preparedListener_n starts it.
     */
    @Override
    public int playSound(String soundName) {
        try {

            // An unknown name gives null from the map, which throws on unboxing; the catch
            // swallows it and 1000 is still returned.
            int soundID = soundsMap.get(soundName);
            MediaPlayer mp = new MediaPlayer();

            AssetFileDescriptor afd = mainGameActivity.getResources()
                    .openRawResourceFd(soundID);
            // A null descriptor returns 0, which playSound(String, String) then uses as its delay.
            if (afd == null)
                return 0;
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The descriptor is closed right after setDataSource, which has already taken the file
            // region.
            afd.close();

            mp.setOnPreparedListener(preparedListener_n);
            mp.setOnCompletionListener(completeListener_n);
            mp.setOnErrorListener(errorListener_n);
            mp.prepareAsync();
            // Six-slot ring of players from playSound: each new player overwrites the oldest slot,
            // e.g. the 8th call (soundEffectCount 7) lands in slot 7 % 6 = 1. Slots are cleared when a
            // player completes or fails.
            soundEffectPlayers[soundEffectCount % soundEffectPlayers.length] = mp;
            soundEffectCount++;
        } catch (Throwable e) {
        }
        // A fixed estimate of 1000 ms is returned instead of the clip's real length, since the
        // async player has no duration yet.
        return 1000;
    }

    /**
     * Plays one sound, then queues a second. Example: playSound gives 1000, the second sound is
     * scheduled at 1000 - 1000/8 = 875 ms, and 2000 is returned as the length of the pair.
     */
    @Override
    public int playSound(String soundName, String delayedSoundName) {
        int delay = playSound(soundName);
        playSoundDelayed(delayedSoundName, delay);
        return delay * 2;
    }

    @Override
    public void playSoundDelayed(final String soundName, long delay) {

        // Any pending delayed sound is cancelled first, so at most one delayed sound waits at a
        // time.
        cancelSoundTimer();

        // The task calls playSound on the timer thread, not on the UI thread.
        SoundTimerTask = new TimerTask() {
            public void run() {
                try {
                    playSound(soundName);
                } catch (Throwable e) {
                }
            }
        };

        // With a delay of 0 or less the task is built but never scheduled, so the sound does not
        // play.
        if (delay > 0) {
            SoundTimer = new Timer();
            // Fires one eighth early so the two sounds overlap slightly; e.g. delay 800 schedules
            // at 700 ms.
            SoundTimer.schedule(SoundTimerTask, delay - delay / 8);
        }
    }

    /**
     * Static, so one pending delayed sound is shared by every AndroidSpecific instance.
     */
    private static TimerTask SoundTimerTask = null;

    /**
     * A new Timer, with its own thread, is made for each delayed sound; cancelling it ends that
     * thread.
     */
    private static Timer SoundTimer = null;

    /**
     * Cancels the pending task and then its timer, nulling each; the two separate try blocks let a
     * failure in the first still allow the second.
     */
    public void cancelSoundTimer() {
        try {
            if (SoundTimerTask != null) {
                SoundTimerTask.cancel();
                SoundTimerTask = null;
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        try {
            if (SoundTimer != null) {
                SoundTimer.cancel();
                SoundTimer = null;
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    public void onResume() {
        // Drops any delayed sound queued before the activity went into the background.
        cancelSoundTimer();
    }

    @Override
    public boolean busyDialogVisible() {

        // Reads the dialog on the calling thread, so a show still queued on the UI thread reports
        // false.
        if (busyDialog != null && busyDialog.isShowing())
            return true;

        return false;
    }

    @Override
    public void showBusyDialog() {

        // A dialog already showing is dismissed on the calling thread before a new one is built.
        if (busyDialog != null && busyDialog.isShowing()) {

            try {
                busyDialog.dismiss();
            } catch (Exception e) {

            }
        }

        mainGameActivity.runOnUiThread(new Runnable() {

            public void run() {

                try {
                    // Built and shown on the UI thread, as dialogs require.
                    busyDialog = buildBusyDialog("Loading...");
                    busyDialog.show();
                    // The custom layout is set after show(), replacing the plain message view with
                    // the my_progress_bar layout.
                    busyDialog.setContentView(R.layout.my_progress_bar);
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void hideBusyDialog() {

        // Posted to the UI thread so it runs after any show task already queued there.
        mainGameActivity.runOnUiThread(new Runnable() {

            public void run() {

                // Checked inside the runnable so it sees the dialog that the show task stored.
                if (busyDialog != null && busyDialog.isShowing()) {

                    try {
                        busyDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    // Builds the progress dialog shown while busy
    private ProgressDialog buildBusyDialog(String message) {
        // Uses the NewDialog style; the message is replaced by the custom layout once
        // showBusyDialog sets it.
        ProgressDialog progressDialog = new ProgressDialog(mainGameActivity,
                R.style.NewDialog);
        progressDialog.setMessage(message);

        return progressDialog;
    }

    @Override
    public Activity getActivity() {
        return mainGameActivity;
    }

    @Override
    public Activity getKnownActivity() {
        // Forwards to the activity, whose getKnownActivity decides which activity is returned.
        return mainGameActivity.getKnownActivity();
    }

    @Override
    public void commitData() {
        // Runs on the caller's thread, unlike most forwards here.
        mainGameActivity.commitData();
    }

    @Override
    public void uploadScoreToMW() {
        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainGameActivity.uploadScore();
                } catch (Throwable e) {
                    ErrorHandler.handleException(e);
                }
            }
        });
    }

    @Override
    public void showAd() {
        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainGameActivity.showAd();
                } catch (Throwable e) {
                    ErrorHandler.handleException(e);
                }
            }
        });
    }

    @Override
    public void resumeSendingBuddyRequest() {
        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Schedules the activity's friend-id sender runnable to run again 1000 ms
                    // later on gameServerHandler.
                    mainGameActivity.gameServerHandler.postDelayed(mainGameActivity.sendFriendsRDSIdsRunnable,
                            1000);
                } catch (Throwable e) {

                }
            }
        });
    }

    @Override
    public void startSendingBuddyRequest(final String frndrdsid) {
        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Message id is the current time in milliseconds followed by a random double
                    // as text.
                    String msgid = String.valueOf(System.currentTimeMillis())
                            + String.valueOf(Math.random());
                    GameMessage gameMessage = new GameMessage();
                    gameMessage.setTitle("MSG");
                    // The message names the current user and asks the friend to tap to accept.
                    gameMessage.setMessage("\"" + GameApplication.getInstance().getGameData().getUser().getDisplayName()
                            + "\" added you as a friend. Tap to accept.");
                    gameMessage.setImageUrl("");
                    gameMessage.setMsgId(msgid);
                    // Sends the message as JSON to the friend identified by the given rds id;
                    // failures here are ignored so that the sender below still starts.
                    NotificationManager.sendNotificationUsingRdsId(mainGameActivity, frndrdsid,
                            gameMessage.toJsonString());
                } catch (Throwable e) {
                }
                try {
                    // Starts the shared sender with the game bank and the user's own rds id,
                    // passing 0.
                    FriendsRdsIdSender.getInstance(
                            GameApplication.getInstance().getGameData().getGameBank(),
                            GameApplication.getInstance().getGameData().getUser().getRdsId())
                            .start(0);
                } catch (Throwable e) {
                    ErrorHandler.handleException(e);
                }
            }
        });
    }

    @Override
    public void imagesDownloaded() {
        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void vibrateDevice() {

        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainGameActivity.vibrateDevice();
                } catch (Throwable e) {
                    ErrorHandler.handleException(e);
                }
            }
        });
    }

    @Override
    public ShopData getShopData() {
        // Read from the application's game data, not from the activity.
        return GameApplication.getInstance().getGameData().getShopData();
    }

    @Override
    public void shareOnFB() {

        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // SHARE, where postOnFB asks for INVITE.
                    mainGameActivity
                            .launchNewShareActivity(AppUtilsCallBack.SHARE);
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public void postOnFB() {
        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainGameActivity
                            .launchNewShareActivity(AppUtilsCallBack.INVITE);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Posts a room-join query for the user's rds id and the activity's channel name to the profile
     * server; the result is not used.
     */
    @Override
    public void sendChannelNameToProfileServer() {
        mainGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String channelName = mainGameActivity.params.channelName;

                    // No channel name means nothing to register, so no request is made.
                    if (channelName == null || channelName.length() <= 0)
                        return;

                    String request = AccountManager
                            .getInstance()
                            .getTableAddRoomQuery(
                                    mainGameActivity.gameData.getUser().getRdsId(),
                                    channelName);

                    // An empty query from AccountManager also ends the call early.
                    if (request == null || request.length() <= 0)
                        return;

                    MWHttpConnection conn = new MWHttpConnection(request,
                            new MWHttpCallback() {

                                // All three callbacks are empty, so success and failure are
                                // treated alike.
                                @Override
                                public void connectionSuccessful(
                                        MWHttpConnection conn, String data) {

                                }

                                @Override
                                public void connectionSuccessful(
                                        MWHttpConnection conn, byte[] arr, int size) {

                                }

                                @Override
                                public void connectionFailed(
                                        MWHttpConnection conn, int code, String data) {

                                }

                            });
                    conn.fetch();
                } catch (Throwable e) {
                    ErrorHandler.handleException(e);
                }
            }
        });

    }

    /**
     * Starts an effect player once its asynchronous prepare from playSound finishes.
     */
    public MediaPlayer.OnPreparedListener preparedListener_n = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                mp.start();
            } catch (Throwable e) {
            }
        }
    };
    /**
     * Clears every ring slot that holds this finished player, then releases it, so playSound never
     * finds a released player in the ring.
     */
    public MediaPlayer.OnCompletionListener completeListener_n = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                for (int i = 0; i < soundEffectPlayers.length; i++) {
                    if (soundEffectPlayers[i] == mp)
                        soundEffectPlayers[i] = null;
                }
                mp.release();
            } catch (Throwable e) {
            }
        }
    };
    /**
     * Same cleanup on error; returning true keeps the completion listener from also running.
     */
    public MediaPlayer.OnErrorListener errorListener_n = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                for (int i = 0; i < soundEffectPlayers.length; i++) {
                    if (soundEffectPlayers[i] == mp)
                        soundEffectPlayers[i] = null;
                }
                mp.release();
            } catch (Throwable e) {
            }
            return true;
        }
    };
    /**
     * Six-slot ring of live effect players; a slot is overwritten by a newer player or set to null
     * when its player ends.
     */
    MediaPlayer[] soundEffectPlayers = new MediaPlayer[6];
    /**
     * Counts every effect player put in the ring; the slot used is this count modulo six.
     */
    int soundEffectCount = 0;

    /**
     * For number-call players that playDownloadedNumberSound builds on the fly; they have no map
     * entry, so release is all that is needed.
     */
    public android.media.MediaPlayer.OnCompletionListener completeListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                mp.release();
            } catch (Exception e) {
                ErrorHandler.handleException(e);
            }

        }
    };

    /**
     * Error counterpart for the on-the-fly number players; returning true keeps the completion
     * listener from releasing the player a second time.
     */
    public android.media.MediaPlayer.OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                mp.release();
            } catch (Exception e) {
            }
            return true;
        }
    };
}
