/*
 * Splash screen: onCreate sets the layout and starts two text slide animations, then onStart
 * schedules the splash image and music at once and the home screen four seconds later on one
 * Handler. onStop removes every pending callback, so leaving early launches nothing. Music on
 * resume stays blocked until the first scheduled step allows it. The HTTP callbacks are empty.
 */
package com.zalveren.tambola.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.android.utils.AndroidUtils;
import com.zalveren.tambola.utils.ErrorHandler;

/**
 * Splash screen activity: plays the logo animations and then launches the
 * home screen.
 */
public class MainActivity extends AbstractMasterActivity implements MWHttpCallback{

  // main thread handler
    private final Handler delayedHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWDeviceGlobals.FLURRY_ID = "YOUR_FLURRY_API_KEY";
        setContentView(R.layout.splashlayout);
        // Keeps music from starting on resume until launchSecondSplashDelayed enables it.
        setAllowMusicOnResume(false);
        loadSplashAnimations2();
    }

    boolean isAdded = false;


    private void loadSplashAnimations2(){
        final View mwTxt = findViewById(R.id.splash_a_textmywavia);
        final View mwStudioTxt = findViewById(R.id.splash_a_textstudios);
        try{
            final Animation slipLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.splashlogo_slipleft);
            // Each animation starts 400 ms after it is applied and sits in its own try, so a
            // failure in one still lets the other run.
            slipLeftAnimation.setStartOffset(400);
            mwTxt.startAnimation(slipLeftAnimation);
        }catch (final Exception ex){}
        try{
        final Animation slipRightAnimation = AnimationUtils.loadAnimation(this, R.anim.splashlogo_slipright);
        slipRightAnimation.setStartOffset(400);
        mwStudioTxt.startAnimation(slipRightAnimation);
        }catch (final Exception ex){}
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; since onStop clears the queue, returning to the screen restarts the
        // four-second countdown from zero.
        launchSecondSplashDelayed(0);
        launchHomeScreenDelayed(4000);
    }

    @Override
    protected void onStop() {
        // A null token removes all pending runnables and messages on this handler, so neither
        // scheduled step runs after the activity stops.
        delayedHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    
    /**
     * Show the splash image and start the music after the given delay.
     */
    private void launchSecondSplashDelayed(long delay) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                  final ImageView splashMWBBLogo = (ImageView) findViewById(R.id.splashimageview);
                    // Music is allowed on resume and started here, once the splash image step
                    // runs.
                    setAllowMusicOnResume(true);
                    startMusic(true);
                    AndroidUtils.adjustBackgroundView(MainActivity.this, splashMWBBLogo);
                } catch(Exception ex) {
                    ErrorHandler.handleException(ex);
                }
            }
        };
        delayedHandler.postDelayed(runnable, delay);
    }

    /**
     * Launch the home screen after the given delay.
     */
    private void launchHomeScreenDelayed(long delay) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                launchHome();
            }
        };
        delayedHandler.postDelayed(runnable, delay);
    }
    
    private void launchHome(){
        final Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivity(homeIntent);
        // Finishing removes the splash from the back stack, so back from the home screen does not
        // return to it.
        finish();
    }

    @Override
    public void connectionSuccessful(final MWHttpConnection conn, final String response) {
    }

    @Override
    public void connectionFailed(final MWHttpConnection conn, final int code, final String msg) {
    }

    @Override
    public void connectionSuccessful(final MWHttpConnection conn, final byte[] response, final int contentLength) {
    }
}
