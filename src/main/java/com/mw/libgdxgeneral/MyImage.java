/*
 * A widget that turns an Android Bitmap into a libgdx texture. The bitmap is encoded to PNG and
 * decoded into a Pixmap on the calling thread, and the Texture and TextureRegion are then created
 * later on the GL thread through Gdx.app.postRunnable. Until that runnable has run, textureRegion
 * is null: draw skips the image, while the size getters throw. dispose frees the texture and
 * clears valid, and setBitmap disposes and then rebuilds from a new bitmap.
 */
package com.mw.libgdxgeneral;

import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.zalveren.tambola.utils.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MyImage extends Widget {
	private Texture texture;
    public boolean valid = true;

    /**
     * Failures are swallowed here, leaving a widget with no texture.
     */
    public MyImage(Bitmap bmp) {
        try {
            this.initialize(bmp);
        } catch (Exception e) {}
    }

    public TextureRegion textureRegion;

    /**
     * Width and height are set at once from the bitmap, but the texture and region are built only
     * when the posted runnable runs. The runnable keeps a reference to the bitmap for its region
     * size.
     */
    private void initialize(final Bitmap bitmap) {
        try {
            final Pixmap sourcePixelMap = bitmapToPixmap(bitmap);

            final CustomPixmapTextureData textureData = new CustomPixmapTextureData(sourcePixelMap);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // do stuff with GL since we are on the GL thread
                    texture = new Texture(textureData);
                    textureRegion = new TextureRegion(texture, bitmap.getWidth(), bitmap.getHeight());
                }
            });
            setWidth(bitmap.getWidth());
            setHeight(bitmap.getHeight());
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }

    }

    public void layout() {
        try{
            setWidth(getPrefWidth());
            setHeight(getPrefHeight());
        }catch (Exception e) {}
    }

    /**
     * Encodes the bitmap as PNG and decodes it into a Pixmap.
     */
    public static Pixmap bitmapToPixmap(Bitmap bmp){
        int w = bmp.getWidth();
        int h = bmp.getHeight();;
        // Starts the stream at two bytes per pixel, so a 100×50 bitmap starts at 10,000. The
        // stream still grows past that while writing.
        int sizeEstimate =  w * h * 2;
        while(true){
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream(sizeEstimate);
            // On failure the loop retries with a capacity 1.5 times larger (10,000, then 15,000,
            // and so on), repeating until compress succeeds.
            boolean success =  bmp.compress(Bitmap.CompressFormat.PNG, 0, byteArrayBitmapStream);
            if(success){
                byte[] imgBytes = byteArrayBitmapStream.toByteArray();
                try {
                    byteArrayBitmapStream.close();
                } catch (IOException e) {
                    ErrorHandler.handleException(e);
                }
                return new Pixmap(imgBytes, 0, imgBytes.length);
            }
            sizeEstimate = sizeEstimate * 3/2;
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        try{
            // Draws at the natural region size, unlike GiftImageDer, which stretches the region.
            if (textureRegion!=null) {
                batch.draw(textureRegion, getX(),getY());
            }
        } catch (Exception e) {}
    }

    /**
     * These four getters dereference textureRegion directly, so callers must wait for the GL
     * runnable or catch the exception, as layout does.
     */
    public float getMaxHeight(){
        return this.textureRegion.getRegionHeight();
    }

    public float getMaxWidth(){
        return this.textureRegion.getRegionWidth();
    }

    public float getPrefHeight(){
        return this.textureRegion.getRegionHeight();
    }

    public float getPrefWidth(){
        return this.textureRegion.getRegionWidth();
    }

    /**
     * valid is cleared first, so GiftImageDer stops drawing even if freeing the texture fails.
     * Afterwards texture is null, so a second call does nothing.
     */
    public void dispose() {
        this.valid = false;
        if (this.texture!=null) {
            try {
                this.texture.dispose();
                ((PixmapTextureData) this.texture.getTextureData()).consumePixmap().dispose();
                this.texture = null;
            }
            catch (Exception e) {
                ErrorHandler.handleException(e);
            }
        }
    }

    /**
     * Frees the current texture before building the new one. The old region field stays in place
     * until the new runnable replaces it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.dispose();
        this.initialize(bitmap);
    }

    /**
     * Wraps the decoded Pixmap with no format override, no mipmaps and no auto-disposal. It
     * reports itself as managed.
     */
    private class CustomPixmapTextureData extends PixmapTextureData {

        public CustomPixmapTextureData(Pixmap pixmap) {
            super(pixmap, null, false, false);
        }

        @Override
        public boolean isPrepared () {
            return super.isPrepared();
        }

        @Override
        public Pixmap consumePixmap () {
            return super.consumePixmap();
        }

        @Override
        public boolean isManaged () {
            return true;
        }

    }
}
