/*
 * Entry point of the libGDX game. create resets PlayingScreen's static state, sizes the cameras,
 * loads the splash and shows a LoadingScreen. beginMultiPlayerGame later sets startGame, shows a
 * busy dialog and, when a LoadingScreen is current, starts the game on it. The other methods
 * mostly forward unchanged to the PlatFormSpecific layer given at construction.
 */
package com.zalveren.tambola;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.mw.libgdxgeneral.PlatFormSpecific;

public class PokerGame extends Game {

    public GameParams gameParameters;
    public final PlatFormSpecific platFormSpecific;
    public boolean startGame = false;

    public PokerGame(GameParams gameParameters, PlatFormSpecific platformSpecifc) {
        this.gameParameters = gameParameters;
        this.platFormSpecific = platformSpecifc;
    }

    @Override
    public void create() {
        // PlayingScreen's gameState and stateTime are static and outlive any screen, so each
        // create resets them before the first screen is shown.
        startGame = false;
        PlayingScreen.gameState = -1;
        PlayingScreen.stateTime = 0f;
        // Camera sizes come from the current window and are recomputed in resize.
        Assets.initCameraSizes(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Assets.loadSplashScreen();
        setScreen(new LoadingScreen(this));
    }

    /**
     * The listener lives in the shared GameParams, so setting it changes it for every holder of
     * those parameters.
     */
    public ScoreListener getScoreListener() {
        return gameParameters.scoreListener;
    }

    public void setScoreListener(ScoreListener scoreListener) {
        this.gameParameters.scoreListener = scoreListener;
    }
    
    /**
     * This method and the sound, sharing and buddy methods below pass their arguments unchanged to
     * the platform layer.
     */
    public void launchActivity(int ACTIVITY) {
        platFormSpecific.launchActivity(ACTIVITY);
    }

    public void playDownloadedNumberSound(boolean downloaded, boolean female, int number, String key) {
        platFormSpecific.playDownloadedNumberSound(downloaded, female, number, key);
    }

    public void playSound(String soundName) {
        platFormSpecific.playSound(soundName);
    }
    
    public void cleanAllDownloadedSounds(){
        platFormSpecific.cleanAllLoadedSounds();
    }
    
    public void loadDownloadedSound(boolean downloaded, boolean female, int number, String key) {
        platFormSpecific.loadDownloadedSound(downloaded, female, number, key);
    }

    public void playSoundDelayed(String soundName, long delay) {
        platFormSpecific.playSoundDelayed(soundName, delay);
    }

    public void playSound(String soundName, String delayedSoundName) {
        platFormSpecific.playSound(soundName, delayedSoundName);
    }

    /**
     * startGame is set even when another screen is showing; only a current LoadingScreen is told
     * to begin at once.
     */
    public void beginMultiPlayerGame() {
        startGame = true;
        platFormSpecific.showBusyDialog();
        if (getScreen() instanceof LoadingScreen) {
            ((LoadingScreen) getScreen()).beginGame();
        }
    }

    @Override
    public void dispose() {
        // libGDX's Game.dispose only hides the current screen, so the screen is disposed
        // explicitly afterwards.
        super.dispose();
        if (getScreen() != null) {
            getScreen().dispose();
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        Assets.initCameraSizes(width, height);
    }

    public void sendChannelNameToProfileServer() {
        platFormSpecific.sendChannelNameToProfileServer();
    }

    public void resumeSendingBuddyRequest() {
        platFormSpecific.resumeSendingBuddyRequest();
    }

    public void startSendingBuddyRequest(final String frndrdsid) {
        platFormSpecific.startSendingBuddyRequest(frndrdsid);
    }

    public void imagesDownloaded() {
        platFormSpecific.imagesDownloaded();
    }

    public void shareOnFB() {
        platFormSpecific.shareOnFB();
    }

    public void postOnFB() {
        platFormSpecific.postOnFB();
    }

}
