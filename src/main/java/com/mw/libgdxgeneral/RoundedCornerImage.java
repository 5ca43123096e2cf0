/*
 * Builds a square widget that shows a picture clipped by a mask drawable, with a frame drawable
 * laid over it. initialize picks a picture size and a larger or equal texture size, then scales
 * picture, mask and frame to the picture size. It converts them to Pixmaps, copies picture pixels
 * only where the mask is white, draws the frame on top and posts texture creation to the render
 * thread. draw shows nothing until that runnable has run. dispose and setBitmap free the texture
 * and its pixmap, and setBitmap then rebuilds at the current size.
 */
package com.mw.libgdxgeneral;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.zalveren.multiplayerlib.R;
import com.zalveren.tambola.PokerGame;
import com.zalveren.tambola.utils.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RoundedCornerImage extends Widget {

	/**
	 * Texture side lengths; initialize uses the smallest of these that holds the requested picture
	 * size.
	 */
	private final static int MAX_TOTAL_FRAME_SIZE = 256;
	private final static int MEDIUM_FRAME_SIZE = 128;
	private final static int SMALL_FRAME_SIZE = 64;
	/**
	 * Requested sizes below this are raised to it.
	 */
	private final static int MINIMUM_IMAGE_SIZE = 40;
	
	/**
	 * Side of the square picture area; it is also the preferred, max and current size, since
	 * setWidth and setHeight overwrite it.
	 */
	private int usefullImageSize;
	/**
	 * Side of the square RGBA8888 pixmap behind the texture; applyMask only writes its top-left
	 * usefullImageSize square.
	 */
	private int textureTotalSize;

	private Texture texture;
	private TextureRegion textureRegion;
	private static int count = 0;
	
	private PokerGame game;
	
	/**
	 * The caller keeps ownership of fbPicture, which is not recycled here except for a scaled
	 * copy; any failure leaves textureRegion null, so draw renders nothing.
	 */
	public RoundedCornerImage(PokerGame game, int requiredImageSize, Bitmap fbPicture) {
		++count;
		this.game = game; 
		try {
			initialize(requiredImageSize,fbPicture);
		} catch (Exception e) {
		}
		
	}
	
	public RoundedCornerImage(PokerGame game, int requiredImageSize) {
		count++;
		this.game = game; 
		try {
			// Falls back to a bundled placeholder picture, recycled afterwards because initialize
			// has already copied its pixels into pixmaps.
			Bitmap temp = BitmapFactory.decodeResource(game.platFormSpecific.getKnownActivity().getResources(),R.drawable.fbtmp);
			initialize(requiredImageSize,temp);
			temp.recycle();
		} catch (Exception e) {
		}
		
	}
	


	private void initialize(int requiredImageSize, Bitmap fbPicture) {
		try {
			// Example: 30 becomes 40 on a 64 texture, 50 stays 50 on 64, 100 uses 128, 200 uses
			// 256, and 300 is clamped to 256 on 256.
			if(requiredImageSize<MINIMUM_IMAGE_SIZE){
				usefullImageSize = MINIMUM_IMAGE_SIZE;
				textureTotalSize = SMALL_FRAME_SIZE;
			}else if (requiredImageSize <= SMALL_FRAME_SIZE && requiredImageSize >= MINIMUM_IMAGE_SIZE){
				usefullImageSize = requiredImageSize;
				textureTotalSize = SMALL_FRAME_SIZE;
			}
			else if(requiredImageSize > SMALL_FRAME_SIZE  && requiredImageSize <= MEDIUM_FRAME_SIZE){
				usefullImageSize = requiredImageSize;
				textureTotalSize = MEDIUM_FRAME_SIZE;
			}
			else if(requiredImageSize > MEDIUM_FRAME_SIZE && requiredImageSize <= MAX_TOTAL_FRAME_SIZE){
				usefullImageSize = requiredImageSize;
				textureTotalSize = MAX_TOTAL_FRAME_SIZE;
			}else{
				usefullImageSize = MAX_TOTAL_FRAME_SIZE;
				textureTotalSize = MAX_TOTAL_FRAME_SIZE;
			}
			
			Bitmap rawMascBitmap = BitmapFactory.decodeResource(
					game.platFormSpecific.getKnownActivity().getResources(),
					com.mw.activity.R.drawable.mask);
			Bitmap rawFrameBitmap = BitmapFactory.decodeResource(
					game.platFormSpecific.getKnownActivity().getResources(),
					com.mw.activity.R.drawable.frame);
			
			// creating a bitmap from the chosen image and then resizing it
			Bitmap bitmap = Bitmap.createScaledBitmap(fbPicture,
					usefullImageSize, usefullImageSize, true);
			Bitmap mascBitmap = Bitmap.createScaledBitmap(rawMascBitmap,
					usefullImageSize, usefullImageSize, true);
			Bitmap frameBitmap = Bitmap.createScaledBitmap(rawFrameBitmap,
					usefullImageSize, usefullImageSize, true);
			rawMascBitmap.recycle();
			rawFrameBitmap.recycle();
			
			Pixmap map = bitmapToPixmap(bitmap);
			Pixmap frameMap = bitmapToPixmap(frameBitmap);
			Pixmap mascMap = bitmapToPixmap(mascBitmap);
			// createScaledBitmap can hand back the source itself when no scaling is needed, so
			// only a new copy is recycled and the caller's bitmap is left alone.
			if (bitmap != fbPicture)
				bitmap.recycle();
			mascBitmap.recycle();
			frameBitmap.recycle();
			
			final Pixmap texturePixmap = new Pixmap(textureTotalSize, textureTotalSize, Pixmap.Format.RGBA8888);
			// Mask first, then the frame drawn with the restored blending over the masked picture.
			applyMask(mascMap, map, texturePixmap);
			texturePixmap.drawPixmap(frameMap, 0, 0);
			
			map.dispose();
			frameMap.dispose();
			mascMap.dispose();
			
			final CustomPixmapTextureData textureData = new CustomPixmapTextureData(texturePixmap);
			// Creating a Texture needs the GL context, so it is posted to the render thread; the
			// region covers the top-left usefullImageSize square, read when the runnable runs.
			Gdx.app.postRunnable(new Runnable() {
				
				public void run() {
					texture =  new Texture(textureData);
					textureRegion = new TextureRegion(texture,usefullImageSize,usefullImageSize);
				}
			});
			
			setWidth(usefullImageSize);
			setHeight(usefullImageSize);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	public void layout() {
		try {
			setWidth(getPrefWidth());
			setHeight(getPrefHeight());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Goes through PNG bytes because Pixmap is built from encoded image data; PNG is lossless, so
	 * the quality argument has no effect. The buffer starts at twice the pixel count (8192 bytes
	 * for 64x64) and grows by half each time compress reports failure.
	 */
	public static Pixmap bitmapToPixmap(Bitmap bitmap) {
	    int size = bitmap.getWidth() * bitmap.getHeight() * 2;
	    
	    ByteArrayOutputStream outStream;
	    while (true) {
	        outStream = new ByteArrayOutputStream(size);
	        if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream))
	            break;
	        size = size * 3 / 2;
	    }
	    byte img[] = outStream.toByteArray();
	    try {
	        outStream.close();
	    } catch (IOException ioexception) {
	        ErrorHandler.handleException(ioexception);
	    }
	    return new Pixmap(img, 0, img.length);
	}

	/**
	 * The loops span the mask's size, so map and dest must be at least that large. Blending is
	 * switched off so drawPixel replaces instead of blends, and the previous global setting is
	 * restored afterwards.
	 */
	public static void applyMask(Pixmap mask, Pixmap map, Pixmap dest) {
		Pixmap.Blending bl = Pixmap.getBlending();
		Pixmap.setBlending(Pixmap.Blending.None);
		for (int i = 0; i < mask.getWidth(); i++) {
			for (int j = 0; j < mask.getHeight(); j++) {
				// Only red, green and blue are tested and alpha is ignored: 0xFFFFFF80 keeps the
				// picture pixel, 0xFEFFFFFF writes 0, a fully transparent pixel.
				if (((mask.getPixel(i, j) & 0xFFFFFF00) != 0xFFFFFF00)) {
					dest.drawPixel(i, j, 0);

				} else
					dest.drawPixel(i, j, map.getPixel(i, j));
			}
		}
		Pixmap.setBlending(bl);
	}
	
	public void draw(SpriteBatch batch, float parentAlpha) {
		try {
			if(textureRegion!=null)
				batch.draw(textureRegion, getX(), getY());
		} catch (Exception e) {
		}

	}
	
	/**
	 * Width and height share one square size, so after a non-square resize the preferred size
	 * follows whichever was set last.
	 */
	public void setWidth (float width) {
		this.usefullImageSize = (int)width;
		super.setWidth(width);
	}
	
	public void setHeight(float height) {
		this.usefullImageSize = (int)height;
		super.setHeight(height);
	}

	public float getMaxHeight() {
		return usefullImageSize;
	}

	public float getMaxWidth() {
		return usefullImageSize;
	}

	public float getPrefHeight() {
		return usefullImageSize;
	}

	public float getPrefWidth() {
		return usefullImageSize;
	}

	public void dispose() {
		if(texture!=null)
		{
			try {
				textureRegion = null;
				// The region is cleared first so draw stops using it; the pixmap was built with
				// disposePixmap false, so the texture does not free it and it is freed here.
				texture.dispose();
				((PixmapTextureData) texture.getTextureData()).consumePixmap().dispose();
				texture = null;
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * Rebuilds at the current usefullImageSize, which re-derives the texture tier; textureRegion
	 * stays until the posted runnable replaces it.
	 */
	public void setBitmap(Bitmap fbPicture) {
		if(texture!=null)
		{
			try {
				texture.dispose();
				((PixmapTextureData) texture.getTextureData()).consumePixmap().dispose();
				texture = null;
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
		initialize(usefullImageSize, fbPicture);
	}
	
	/**
	 * Reports itself managed so the texture can be rebuilt from this data after a context loss,
	 * which needs the pixmap kept alive until dispose.
	 */
	private class CustomPixmapTextureData extends PixmapTextureData{

		public CustomPixmapTextureData(Pixmap pixmap) {
			super(pixmap, null, false, false);
		}

		public boolean isManaged() {
			return true;
		}
		
		@Override
		public boolean isPrepared() {
			return super.isPrepared();
		}
		
		@Override
		public Pixmap consumePixmap() {
			return super.consumePixmap();
		}
		
	}
	

}
