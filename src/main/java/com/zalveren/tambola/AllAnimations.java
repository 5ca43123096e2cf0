/*
 * Drives the game screen's scene2d animations through a tween engine. The constructor registers
 * actor and button accessors and takes the screen's shared TweenManager, and each method starts
 * tweens or timelines on it. Completion work runs through TweenCallback fields. tweenCallback
 * expects a UserData carrying a message code and objects, while bingoDialogCallBack,
 * minmaxCallBack and minmaxCallBackOver expect the Actor itself as user data. Dialog backgrounds,
 * the dim panel and the claim panel are shared Assets actors, shown and hidden by paired methods.
 * Sound calls are forwarded to the game only when Assets.sfx is on.
 */
package com.zalveren.tambola;

import android.graphics.Bitmap;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Expo;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mw.libgdxgeneral.ActorAccessor;
import com.mw.libgdxgeneral.ButtonAccessor;
import com.mw.libgdxgeneral.GiftImageDer;
import com.mw.libgdxgeneral.MyImage;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;

public abstract class AllAnimations {

    /**
     * Message codes carried in UserData; only DIALOGBG, TOUCHABLEBG and REMOVEACTOR are acted on
     * by tweenCallback(int, UserData).
     */
    public static int DIALOGBG = 21;
    public static int TOUCHABLEBG = 22;
    public static int REMOVECHATBUBBLE=35;
    public static int REMOVEDEALERCHATBUBBLE=44;
    public static int REMOVELASTCHIP=47;
    public static int REMOVEACTOR=48;
    TweenManager manager;

    PlayingScreen playingscreen;
    PokerGame maingame;

    public AllAnimations(PlayingScreen playingScreen) {
        // Accessor registration and the waypoint limit are static Tween settings, so every
        // instance writes the same global state.
        Tween.registerAccessor(Actor.class, new ActorAccessor());
        Tween.registerAccessor(Button.class, new ButtonAccessor());
        Tween.setWaypointsLimit(3);

        // At construction this field is the same object as PlayingScreen.manager, which is why
        // methods use either one for starting tweens.
        manager =PlayingScreen.manager;
        playingscreen=playingScreen;
        maingame=playingScreen.game;

    }

    /**
     * Dispatches on tween event and message code. BEGIN events do nothing. On COMPLETE a dialog
     * background is hidden and detached, or for REMOVEACTOR the first object is removed from its
     * parent. Any other event type or code is ignored.
     */
    public void tweenCallback(int type, UserData userData) {

        if (type == TweenCallback.BEGIN){
            if (userData.getMessage() == DIALOGBG) {
                ;
            } else if (userData.getMessage() == TOUCHABLEBG) {

            }
        }
        else if (type == TweenCallback.COMPLETE) {

            if (userData.getMessage() == DIALOGBG) {

                Assets.dialogBg.setVisible(false);
                Assets.dialogBg.remove();
            } else if (userData.getMessage() == TOUCHABLEBG) {

                Assets.touchabledialogBg.setVisible(false);
                Assets.touchabledialogBg.remove();
            } else if (userData.getMessage() == REMOVEACTOR) {
                try {
                    // A null or empty object array throws here; the catch reports it to
                    // ErrorHandler instead of failing the tween update.
                    Actor img=  ((Actor) userData.getObjects()[0]);
                    img.remove();
                }catch (Throwable e){
                    ErrorHandler.handleException(e);
                }
            }
        }
    }

    public TweenCallback tweenCallback=new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // Casts the tween's user data to UserData, so every tween given this callback must set
            // a UserData.
            tweenCallback(type,(UserData)source.getUserData());

        }
    };



    /**
     * Reuses the cached MyImage when giftidref marks the gift and the slot is filled. Otherwise it
     * fills loadedMyImages[giftId] with a 128x128 MyImage. Any Throwable, including an
     * out-of-range giftId, yields a GiftImageDer wrapping null.
     */
    public GiftImageDer getDrawable(int giftId) {
        GiftImageDer drawable;
        try {
            if(playingscreen.giftidref[giftId]>0&&playingscreen.loadedMyImages[giftId]!=null){
                drawable=new GiftImageDer(playingscreen.loadedMyImages[giftId]);
            }else {
                Bitmap bitmap=null;
                Bitmap b1=Bitmap.createScaledBitmap(bitmap, 128, 128, true);
                playingscreen.loadedMyImages[giftId]=new MyImage(b1);
                b1.recycle();
                bitmap.recycle();
               drawable=new GiftImageDer(playingscreen.loadedMyImages[giftId]);
            }
        }catch (Throwable e){
             drawable=new GiftImageDer(null);
        }
        return drawable;
    }


    TweenCallback lastChipTimeOver=new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {

            UserData us=(UserData)source.getUserData();
            // Chip comes from index 0 of the UserData objects set in removeLastChip.
            Chip c=(Chip)us.getObjects()[0];
            c.remove();
        }
    };


    public void removeLastChip(Chip chip) {
       // Resetting to full size first makes the shrink always run from 1 to 0, whatever scale an
       // earlier tween left.
       chip.setScale(1,1);
        Object[] obj = {chip};
        Tween.to(chip, ActorAccessor.SCALE_XY, 0.3f).target(0,0).ease(Expo.OUT)
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .setUserData(new UserData(REMOVELASTCHIP, obj))
                .setCallback(lastChipTimeOver).start(PlayingScreen.manager);
    }

    /**
     * Parks each chip at scale 0.72 and kills its running tweens. A Throwable ends the loop, so
     * later chips keep their current tweens.
     */
    public void stopAnims(ArrayList<Chip> chipslist) {
        try {
            for (Chip entry : chipslist) {
                entry.setScale(0.72f);
                manager.killTarget(entry);

            }
        }catch (Throwable e){
            ErrorHandler.handleException(e);
        }
    }

    public void animateFirstChip(Chip chip) {
        try {

            chip.setScale(2, 2);
            // The chip pops from double size back to normal over 0.6 seconds.
            Tween.to(chip, ActorAccessor.SCALE_XY, 0.6f).target(1,1)
                    .ease(Expo.OUT).start(PlayingScreen.manager);
        }catch (Throwable e){
            ErrorHandler.handleException(e);
        }
    }

    public void animateChips(ArrayList<Chip> chipslist) {
        // An empty list throws IndexOutOfBoundsException here. Chip i moves to chipsPos[i], so
        // chipsPos needs at least as many entries as the list.
        animateFirstChip(chipslist.get(0));
        for (int i=1;i< chipslist.size();i++) {

            Chip entry=chipslist.get(i);
            float targetx=playingscreen.pokerTable.ctable.chipsPos[i].x;
            float targety=playingscreen.pokerTable.ctable.chipsPos[i].y;
            // Only the chip at index 1 also shrinks to 0.8 while it moves; the others just slide.
            if(i==1){
                Timeline.createParallel()
                        .push(Tween.to(entry, ActorAccessor.SCALE_XY, 0.3f).target(0.8f,0.8f).ease(Expo.OUT))
                        .push(Tween.to(entry, ActorAccessor.CPOS_XY, 0.3f).target(targetx,targety).ease(Linear.INOUT)).start(manager);
            }else {
                Tween.to(entry, ActorAccessor.CPOS_XY, 0.3f).target(targetx,targety).ease(Linear.INOUT).start(manager);
            }
        }

    }

    public void animateCell(Cell cell) {

        try {
            // Killing the cell's running tweens first keeps a new mark from competing with an
            // unfinished bounce.
            manager.killTarget(cell);
        }catch (Throwable e){
         ErrorHandler.handleException(e);
        }
        try {
            cell.setScale(0.75f, 0.75f);
            // The second tween waits 0.15 s inside the parallel group, so the cell goes 0.75 to
            // 1.25 to 1 over 0.3 s.
            Timeline.createSequence()
                    .push(Timeline.createParallel()
                            .push(Tween.to(cell, ActorAccessor.SCALE_XY, 0.15f).target(1.25f, 1.25f).ease(Expo.OUT))
                            .push(Tween.to(cell, ActorAccessor.SCALE_XY, 0.15f)
                                    .delay(0.15f).target(1f, 1f).ease(Expo.OUT))).start(manager);
        }catch (Throwable e){
         ErrorHandler.handleException(e);
        }
    }
    public void animateTopBarItem(Image image) {

        try {
            // Same bounce pattern: up to 1.8 in 0.2 s, then back to 1 after a 0.2 s delay.
            Timeline.createSequence()
                    .push(Timeline.createParallel()
                            .push(Tween.to(image, ActorAccessor.SCALE_XY, 0.2f).target(1.8f, 1.8f).ease(Expo.OUT))
                            .push(Tween.to(image, ActorAccessor.SCALE_XY, 0.2f)
                                    .delay(0.2f).target(1f, 1f).ease(Expo.OUT))).start(manager);
        }catch (Throwable e){
         ErrorHandler.handleException(e);
        }
    }

    public void scaleOutImage(Image image) {
        try {
            Object[] obj={image};
            // Scales to 3 in 0.15 s while opacity tweens to 1 over 2 s after a 0.1 s delay. When
            // the timeline completes, about 2.1 s in, REMOVEACTOR detaches the image.
            Timeline.createSequence()
                    .push(Timeline.createParallel()
                            .push(Tween.to(image, ActorAccessor.SCALE_XY, 0.15f).target(3f, 3f).ease(Expo.OUT))
                            .push(Tween.to(image, ActorAccessor.OPACITY, 2f)
                                    .delay(0.1f).target(1f, 1f).ease(Expo.OUT)))
                    .setUserData(new UserData(REMOVEACTOR, obj))
                    .setCallbackTriggers(TweenCallback.COMPLETE)
                    .setCallback(tweenCallback)
                    .start(manager);
        }catch (Throwable e){
          ErrorHandler.handleException(e);
        }
    }

    public void animateBusted(Image markedimage) {
        try {

            // Starts oversized at 3, drops to 0.75 in 0.2 s, then settles at 1.
            markedimage.setScale(3, 3);
            Timeline.createSequence()
                    .push(Timeline.createParallel()
                            .push(Tween.to(markedimage, ActorAccessor.SCALE_XY, 0.2f).target(0.75f, 0.75f).ease(Expo.OUT))
                            .push(Tween.to(markedimage, ActorAccessor.SCALE_XY, 0.2f)
                                    .delay(0.2f).target(1f, 1f).ease(Expo.OUT))).start(manager);
        }catch (Throwable e){
          ErrorHandler.handleException(e);
        }
    }

    public void showDialogBg(float f) {

        // Remove then re-add puts the background last among stageButtons' children, so it draws
        // above them.
        Assets.dialogBg.remove();
        Assets.dialogBg.setVisible(true);
        // Kills a pending fade-out, whose COMPLETE callback would otherwise hide the background
        // just shown.
        manager.killTarget(Assets.dialogBg);
        PlayingScreen.stageButtons.addActor(Assets.dialogBg);
        // Alpha is reset to 0 so the fade-in after delay f always starts from transparent.
        Assets.dialogBg.setColor(Assets.dialogBg.getColor().r, Assets.dialogBg.getColor().g, Assets.dialogBg.getColor().b, 0);
        Tween.to(Assets.dialogBg, ActorAccessor.OPACITY, 0.3f).delay(f).target(1f).start(manager);
    }

    public void removeDialogBg() {
        // With ANY_FORWARD the callback fires on several events, but tweenCallback acts only on
        // COMPLETE, when the background is hidden and detached.
        Tween.to(Assets.dialogBg, ActorAccessor.OPACITY, 0.3f).target(0.0f)
                .setCallback(tweenCallback).setUserData(new UserData(DIALOGBG, null))
                .setCallbackTriggers(TweenCallback.ANY_FORWARD).start(PlayingScreen.manager);
    }


    /**
     * Same sequence as showDialogBg, applied to the touchable background.
     */
    void showtouchableDialogBg(float f) {

        Assets.touchabledialogBg.remove();
        Assets.touchabledialogBg.setVisible(true);
        manager.killTarget(Assets.touchabledialogBg);
        PlayingScreen.stageButtons.addActor(Assets.touchabledialogBg);
        Assets.touchabledialogBg.setColor(Assets.touchabledialogBg.getColor().r, Assets.touchabledialogBg.getColor().g, Assets.touchabledialogBg.getColor().b, 0);
        Tween.to(Assets.touchabledialogBg, ActorAccessor.OPACITY, 0.3f).delay(f).target(1f).start(manager);
    }

    void removetouchableDialogBg() {

        Tween.to(Assets.touchabledialogBg, ActorAccessor.OPACITY, 0.3f).target(0.0f)
                .setCallback(tweenCallback).setUserData(new UserData(TOUCHABLEBG, null))
                .setCallbackTriggers(TweenCallback.ANY_FORWARD).start(PlayingScreen.manager);
    }

    /**
     * Starts transparent and fades in over 0.7 s. hidedimPanel hides it at once without a tween.
     */
    public static void showdimPanel() {
        Assets.dimPanel.setColor(Assets.dimPanel.getColor().r, Assets.dimPanel.getColor().g, Assets.dimPanel.getColor().b, 0);
        Assets.dimPanel.setVisible(true);
        Tween.to(Assets.dimPanel, ActorAccessor.OPACITY, 0.7f).target(1f).start(PlayingScreen.manager);
    }
    public static void hidedimPanel() {
        Assets.dimPanel.setVisible(false);
    }

    public void closeClaimPanel() {
        try {
            try {
                manager.killTarget(Assets.claimPanel);

            }catch (Throwable e){
             ErrorHandler.handleException(e);
            }

            Assets.claimPanel.setVisible(false);
            // Parks the panel just below the screen at the x that openClaimPanel uses, so the next
            // slide starts from there.
            Assets.claimPanel.setPosition(Utils.adjustX(351), -Assets.claimPanel.getHeight());
        }catch (Exception e){
           ErrorHandler.handleException(e);
        }
    }

    public void openClaimPanel() {
        // Only animates when the panel is already visible; a caller must set it visible first. It
        // slides from below the screen to y 0 in 0.3 s.
        if(Assets.claimPanel.isVisible()){
            Assets.claimPanel.setPosition(Utils.adjustX(351), -Assets.claimPanel.getHeight());
            Tween.to(Assets.claimPanel, ActorAccessor.POS_XY, 0.3f)
                    .target(Utils.adjustX(351), 0)
                    .ease(Linear.INOUT).start(manager);
        }
    }

    TweenCallback bingoDialogCallBack=new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {

            // User data here is the Actor itself, not a UserData.
            Actor img=(Actor) source.getUserData();
            img.remove();
        }
    };


    public void showBingoDialog(String rule, Image toptext,Image bottomtext, Image img) {
        showtouchableDialogBg(0f);
        // img is centred on the camera, and its y is later used to place both text bars.
        img.setPosition(Assets.CAMERA_WIDTH / 2 - img.getWidth() / 2, Assets.CAMERA_HEIGHT / 2 - img.getHeight() / 2);
        img.remove();
        PlayingScreen.stageButtons.addActor(img);
        img.setScale(3,3);

        // After the 0.3 s pop from scale 3, minmaxCallBack holds the image for 2 s, fades it,
        // removes it and fades out the touchable background.
        Tween.to(img, ActorAccessor.SCALE_XY, 0.3f).target(1,1).delay(0f).ease(Expo.OUT)
                .setCallback(minmaxCallBack).setCallbackTriggers(TweenCallback.COMPLETE).setUserData(img)
                .start(PlayingScreen.manager);



        float toptextposx=Assets.CAMERA_WIDTH / 2 - toptext.getWidth() / 2;
        float toptextposy=img.getY();

        float bottomtextposx=Assets.CAMERA_WIDTH / 2 - bottomtext.getWidth() / 2;
        // The bottom bar sits one top-bar height below the image's y.
        float bottomtextposy=img.getY()-toptext.getHeight();

        // The bars start off screen on opposite sides, left for the top bar and right for the
        // bottom bar.
        toptext.setPosition(-toptext.getWidth(), toptextposy);
        bottomtext.setPosition(Assets.CAMERA_WIDTH+bottomtext.getWidth(), bottomtextposy);
        PlayingScreen.stageButtons.addActor(toptext);
        PlayingScreen.stageButtons.addActor(bottomtext);

        try {
            Timeline.createSequence()
                    .push(Timeline.createParallel()
                            .push(Tween.to(toptext, ActorAccessor.POS_XY, 0.3f).target(toptextposx,toptextposy).ease(Linear.INOUT))
                            .push(Tween.to(toptext, ActorAccessor.POS_XY, 0.3f).target(-toptext.getWidth(), toptextposy).delay(2.2f)
                                    .ease( Linear.INOUT )
                            ))
                    .setCallback(bingoDialogCallBack)
                    .setCallbackTriggers(TweenCallback.COMPLETE)
                    .setUserData(toptext)
                    .start(manager);
        }catch (Throwable e){
          ErrorHandler.handleException(e);
        }

        try {
            Timeline.createSequence()
                    .push(Timeline.createParallel()
                            .push(Tween.to(bottomtext, ActorAccessor.POS_XY, 0.3f).target(bottomtextposx, bottomtextposy).ease(Linear.INOUT))
                            .push(Tween.to(bottomtext, ActorAccessor.POS_XY, 0.3f)
                                    .target(Assets.CAMERA_WIDTH+bottomtext.getWidth(), bottomtextposy).delay(2.2f)
                                    .ease( Linear.INOUT )
                            ))
                    .setCallback(bingoDialogCallBack)
                    .setCallbackTriggers(TweenCallback.COMPLETE)
                    .setUserData(bottomtext)
                    .start(manager);
        }catch (Throwable e){
         ErrorHandler.handleException(e);
        }
    }


    TweenCallback minmaxCallBack=new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {

            // Chains a 0.2 s fade-out after a 2 s hold on the same actor, passing the actor on to
            // minmaxCallBackOver.
            Tween.to((Actor)source.getUserData(), ActorAccessor.OPACITY, 0.2f).target(0f).delay(2f).setCallback(minmaxCallBackOver).setCallbackTriggers(TweenCallback.COMPLETE).setUserData((Actor)source.getUserData()).start(manager);
        }
    };

    TweenCallback minmaxCallBackOver=new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {

            ((Actor)source.getUserData()).remove();
            // Fading the touchable background lets it be hidden on completion, which in turn
            // allows showMessageDialog to run again.
            removetouchableDialogBg();
        }
    };
    public void showMessageDialog(String intializing, float delay) {
        // Stays visible until removetouchableDialogBg completes, so a second message cannot stack
        // on one still showing.
        if(!Assets.touchabledialogBg.isVisible()){
            showtouchableDialogBg(delay);
            Table minmaxPanel = new Table();
            minmaxPanel.setBackground(Assets.blackbg);
            Label txt_min = new Label(intializing, new Label.LabelStyle(Assets.font1, Color.valueOf("cccccc")));
            minmaxPanel.add(txt_min);
            minmaxPanel.pack();
            minmaxPanel.setPosition(Assets.CAMERA_WIDTH / 2 - minmaxPanel.getWidth() / 2, Assets.CAMERA_HEIGHT / 2 - minmaxPanel.getHeight() / 2);
            minmaxPanel.remove();
            PlayingScreen.stageButtons.addActor(minmaxPanel);
            minmaxPanel.setColor(minmaxPanel.getColor().r, minmaxPanel.getColor().g, minmaxPanel.getColor().b, 0);
            // Timing: fully visible at 2 s, held until 4 s, faded out by 4.2 s, then removed along
            // with the background.
            Tween.to(minmaxPanel, ActorAccessor.OPACITY, 1f).target(1f).delay(1f).setCallback(minmaxCallBack).setCallbackTriggers(TweenCallback.COMPLETE).setUserData(minmaxPanel).start(manager);
        }
    }

    public void loadDownloadedSound(boolean downloaded,boolean female,int number,String key) {
        // Each sound method forwards to the game only while Assets.sfx is on; otherwise the call
        // does nothing.
        if (Assets.sfx)
        maingame.loadDownloadedSound(downloaded,female,number,key);
    }
    public void playDownloadedNumberSound(boolean downloaded,boolean female,int number,String key) {
        if (Assets.sfx)
        maingame.playDownloadedNumberSound(downloaded,female,number,key);
    }

    public void playSound(String filename) {
        if (Assets.sfx)
        maingame.playSound(filename);
    }

    public void playSoundDelayed(String filename,long delay) {
        if (Assets.sfx)
        maingame.playSoundDelayed(filename,delay);
    }

    public void playSound(String key, String delayedSoundName) {
        if (Assets.sfx)
        maingame.playSound(key,delayedSoundName);
    }

}
