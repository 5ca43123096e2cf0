/*
 * Shows up to MAX_IMAGES player pictures in a scene2d Table, laid out MAX_IMAGES_IN_A_ROW per row,
 * and opens the players info panel when the table is clicked. updatePlayers adds a picture for
 * each table player not yet in playerImagesMap. buildImage builds each picture either from a
 * numbered bundled avatar or from a bitmap held by the screen's image downloader, and can cache it
 * in the game table's imgsMap. Removing a player disposes its image, recycles any bitmap the
 * holder owns, rebuilds the layout and starts a tween whose end re-runs updatePlayers to fill the
 * freed slot. updateImages later swaps in downloaded bitmaps that were not ready at build time.
 */
package com.zalveren.tambola.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mw.activity.MWBitmap;
import com.mw.activity.R;
import com.mw.libgdxgeneral.RoundedCornerImage;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.HashMap;
import java.util.Set;
import com.mw.libgdxgeneral.ActorAccessor;

public class PlayerImagesPanel {

    private PlayingScreen screen;
    private GameTable gameTable;
    private Table playersPanel;

    /**
     * Keys are the players whose images have been placed in the panel; each value holds that
     * player's image and bitmap.
     */
    private HashMap<Player,ImageHolder> playerImagesMap;

    public static int MAX_IMAGES=6;

    public static int MAX_IMAGES_IN_A_ROW=3;

    /**
     * Counts the images placed in the table since the last reArrangeImages; it drives the row
     * breaks and the MAX_IMAGES cap.
     */
    private int numImages = 0;

    /**
     * Invisible image used only as a tween target, so a tween on it acts as a timer for
     * updatePlayersDelayed.
     */
    public Image refreshTimerTarget;


    public PlayerImagesPanel(PlayingScreen screen, GameTable gameTable, PosParams pos){
        this.screen=screen;
        this.gameTable=gameTable;
        playersPanel=new Table();
        playersPanel.setPosition(Utils.adjustX(pos.startx),Utils.adjustY(pos.starty));
        playersPanel.setWidth(Utils.adjustWid(pos.width));
        playersPanel.setHeight(Utils.adjustHgt(pos.height));
        playerImagesMap=new HashMap<Player,ImageHolder>();
        // A click anywhere on the panel opens the players info panel.
        playersPanel.addListener(clickListener);
        refreshTimerTarget=new Image(Assets.blackbg);
        refreshTimerTarget.setVisible(false);
    }


    public Table getPanel(){
        return  playersPanel;
    }

    public void cleanUp(){

        if(playersPanel!=null){

           removeAllPlayers();

            try {
                playersPanel.clear();
            }catch(Throwable e){
                ErrorHandler.handleException(e);
            }
             try {
                playersPanel.remove();
            }catch(Throwable e){
                ErrorHandler.handleException(e);
            }

            playersPanel=null;
        }
    }



    ClickListener clickListener=new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            try {
                screen.launchPlayersInfoPanel();
            }catch(Throwable th){
                ErrorHandler.handleException(th);
            }
        }
    };

    /**
     * Only upgrades holders that are not yet using a downloaded image. If the downloader now has a
     * live, unrecycled bitmap for the URL, that bitmap replaces the placeholder. recycle is
     * cleared because the downloader, not this panel, holds that bitmap.
     */
    public void updateImages(){
        Set<Player> keyset=playerImagesMap.keySet();

        for(Player player:keyset){
            ImageHolder holder=playerImagesMap.get(player);
            if(player!=null){
                try {
                    if (player.playerImageURL != null) {
                        MWBitmap mw_bitmap = null;
                        mw_bitmap = PlayingScreen.imageDownloader.getBitmap(player.playerImageURL);

                        if (mw_bitmap != null && mw_bitmap.bitmap != null && !mw_bitmap.bitmap.isRecycled() && !holder.usingDownloadedImage) {
                            holder.img.setBitmap(mw_bitmap.bitmap);
                            holder.usingDownloadedImage = true;
                            holder.recycle = false;
                        }
                    }
                }catch(Exception e){
                    ErrorHandler.handleException(e);
                }
            }
        }
    }

    public void updatePlayers(){
        ImageHolder imgHolder;

        // Players already shown are skipped. Once the panel holds MAX_IMAGES, the loop stops at
        // the first new player, so later players wait for a free slot.
        for(Player p:screen.pokerTable.getPlayers()){
            if(playerImagesMap.containsKey(p)){

            }else{
                if(numImages>=MAX_IMAGES) break;

                // Images built here use size 44 and skip the imgsMap cache (fromRepo false), so
                // each one is a fresh image that this panel disposes on removal.
                imgHolder=buildImage(p,screen,gameTable,44,false);
                playerImagesMap.put(p,imgHolder);
                addImageToTable(imgHolder);
            }
        }
    }

    /**
     * Runs updatePlayers once the tween's duration of 2 on the invisible target has elapsed, which
     * lets a removal settle before freed slots are refilled.
     */
    public void updatePlayersDelayed(){
        // callback trigger 4: fires when the tween ends
        Tween.to(refreshTimerTarget,ActorAccessor.CPOS_XY,2).setCallback(updateImagesCallback).setCallbackTriggers(4).start(PlayingScreen.manager);
    }


    public TweenCallback updateImagesCallback=new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {

            try {
                updatePlayers();
            }catch(Throwable e){
                ErrorHandler.handleException(e);
            }

        }
    };


    /**
     * Places images in row-major order. numImages is incremented first; a count divisible by
     * MAX_IMAGES_IN_A_ROW ends the row without right padding, and images whose
     * (numImages-1)/MAX_IMAGES_IN_A_ROW equals 1 get bottom padding. With 3 per row, images 1 and
     * 2 get right padding and image 3 ends row one. Images 4 and 5 get bottom and right padding,
     * and image 6 gets bottom padding and ends row two. Calls beyond MAX_IMAGES are ignored.
     */
    public void addImageToTable(ImageHolder imgHolder){

        if(numImages<MAX_IMAGES){

            numImages++;

            if(numImages%MAX_IMAGES_IN_A_ROW==0){

                if((numImages-1)/MAX_IMAGES_IN_A_ROW==1) {
                    playersPanel.add(imgHolder.img).padBottom(Utils.adjustHgt(2));
                }else{
                    playersPanel.add(imgHolder.img);
                }

                playersPanel.row();

            }else {

                if(( (numImages-1)/MAX_IMAGES_IN_A_ROW)==1) {
                    playersPanel.add(imgHolder.img).padBottom(Utils.adjustHgt(2)).padRight(Utils.adjustWid(2));
                }else{
                    playersPanel.add(imgHolder.img).padRight(Utils.adjustWid(2));
                }

            }
        }
    }

    /**
     * Passes rearrange false so entries stay in the map while its key set is being iterated; the
     * map is cleared only after the loop ends.
     */
    public void removeAllPlayers(){
        Set<Player> keyset=playerImagesMap.keySet();

         for(Player player:keyset){
             removePlayer(player,false);
        }

         playerImagesMap.clear();


    }


    public void removePlayer(Player p){
        removePlayer(p,true);
    }

    /**
     * Disposes the image, and recycles the bitmap only when the holder owns it (recycle true, as
     * for a decoded avatar). With rearrange true, the entry is dropped, the remaining images are
     * laid out again and a delayed updatePlayers can fill the slot. With false, the map and layout
     * are left to the caller.
     */
    public void removePlayer(Player p,boolean rearrage){

        ImageHolder imgHolder;

        if(playerImagesMap.containsKey(p)){
            imgHolder=playerImagesMap.get(p);
            playersPanel.removeActor(imgHolder.img);

            if(imgHolder.img!=null){
                imgHolder.img.dispose();
                imgHolder.img=null;
            }

            if(imgHolder.recycle && imgHolder.bitmap!=null){
                imgHolder.bitmap.recycle();
                imgHolder.bitmap=null;
            }

            if(rearrage) {
                playerImagesMap.remove(p);
                reArrangeImages();
            }

        }

        if(rearrage){
            playerImagesMap.remove(p);
            updatePlayersDelayed();
        }


    }

    public void reArrangeImages(){
        // reset clears all cells, so every remaining image is re-added starting from slot one; the
        // order follows HashMap iteration, not the order players joined.
        playersPanel.reset();
        numImages=0;

        Set<Player> keyset=playerImagesMap.keySet();

        for(Player player:keyset){
            addImageToTable(playerImagesMap.get(player));
        }
    }


    /**
     * Gets a cache key, and possibly a bitmap, from buildPlayerImage. When fromRepo is false the
     * key is discarded, so the image is always new and uncached. When fromRepo is true, a null key
     * becomes a per-player no-image key, and the image is looked up in or stored into
     * gameTable.imgsMap. The side length is size scaled by Assets.RATIO; with no bitmap, the
     * bitmap-less RoundedCornerImage constructor is used.
     */
    public static ImageHolder buildImage(Player p,PlayingScreen screen,GameTable gameTable,int size,boolean fromRepo){

        ImageHolder holder=new ImageHolder();

        try{
            String key=buildPlayerImage(p,holder,screen);

            if(!fromRepo){
                key=null;
            }else if(key==null){
                key="NO_IMAGE_FROM_SERVER"+p.player_rds_id ;
            }

            if(key!=null && gameTable.imgsMap.get(key)!=null){
                holder.img=gameTable.imgsMap.get(key);
            }else{

                if(holder.bitmap!=null){
                    holder.img=new RoundedCornerImage(screen.game,(int)(size*Assets.RATIO),holder.bitmap);
                }else{
                    holder.img=new RoundedCornerImage(screen.game,(int)(size*Assets.RATIO));
                }

                if(fromRepo){
                    gameTable.imgsMap.put(key,holder.img);
                }
            }
        }catch(Exception e){
            ErrorHandler.handleException(e);
        }

        return holder;

    }

    /**
     * Returns null without changes if the holder already has a bitmap. Otherwise playerImageURL is
     * tried as an integer: a number selects a bundled avatar. Anything else, such as a URL or
     * null, fails to parse, leaves avatarID at -1 and is treated as a download URL. The key joins
     * that value with player_rds_id; for example, avatar 3 for id r7 gives 3r7.
     */
    public static String buildPlayerImage(Player p,BaseImageHolder holder,PlayingScreen screen){
        String retkey=null;

        try {

            if( holder.bitmap!=null ){
                retkey=null;
            }else{


                // The holder is assumed to own its bitmap until a downloader bitmap is taken
                // below.
                holder.recycle=true;
                holder.usingDownloadedImage=false;

                int avatarID = -1;

                try {
                    avatarID = Integer.parseInt(p.playerImageURL);
                }catch(Exception e){
                    ErrorHandler.handleException(e);
                }

                if (avatarID < 0) { // Set the profile image normally
                    MWBitmap mw_bitmap = null;
                    mw_bitmap = PlayingScreen.imageDownloader.getBitmap(p.playerImageURL);

                    retkey=p.playerImageURL+p.player_rds_id;

                    // If the download is not ready, holder.bitmap stays null but the key is still
                    // returned, and updateImages can swap the picture in later.
                    if (mw_bitmap != null && mw_bitmap.bitmap != null && !mw_bitmap.bitmap.isRecycled()) {
                        holder.bitmap =  mw_bitmap.bitmap;
                        holder.recycle=false;
                        holder.usingDownloadedImage=true;

                    }
                } else {// Set the avatar image.
                    holder.bitmap = getAvatarBitmap(avatarID,screen);
                    retkey = String.valueOf(avatarID)+p.player_rds_id;

                }

            }
        }catch(Exception e){
            ErrorHandler.handleException(e);
        }

        return retkey;
    }

    /**
     * Maps indexes 0 to 8 onto avatar_1 to avatar_9; any other value, negatives included, falls
     * back to avatar_1. A decode failure is swallowed, and the method then returns null.
     */
    public static Bitmap getAvatarBitmap(int avatarId,PlayingScreen screen){
        int id=R.drawable.avatar_1;

        switch (avatarId){
            case 0:id=R.drawable.avatar_1;break;
            case 1:id=R.drawable.avatar_2;break;
            case 2:id=R.drawable.avatar_3;break;
            case 3:id=R.drawable.avatar_4;break;
            case 4:id=R.drawable.avatar_5;break;
            case 5:id=R.drawable.avatar_6;break;
            case 6:id=R.drawable.avatar_7;break;
            case 7:id=R.drawable.avatar_8;break;
            case 8:id=R.drawable.avatar_9;break;
            default:id=R.drawable.avatar_1;break;

        }

        Bitmap bitmap=null;

        try {
            bitmap= BitmapFactory.decodeResource(screen.game.platFormSpecific.getKnownActivity().getResources(),id);
        }catch(Throwable th){

        }

        return bitmap;

    }




}
