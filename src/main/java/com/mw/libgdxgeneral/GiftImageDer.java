/*
 * A widget that draws a MyImage's texture region stretched to the widget's own width and height.
 * Its preferred and maximum sizes come from that image, and each is 0 when no image is set.
 * Position is held in its own x and y fields, which draw reads through getX and getY.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class GiftImageDer extends Widget{

	float x,y;
	public MyImage img = null;
	
	public GiftImageDer(MyImage img) {        
        this.img = img;
    }
	
	 /**
	  * The image's size getters dereference its texture region, which does not exist until the GL
	  * runnable has run. Until then the catch leaves the size unchanged.
	  */
	 public void layout() {
	        try{
	            setWidth(img.getPrefWidth());
	            setHeight(img.getPrefHeight());
	        }catch (Exception e) {}         
	    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        try{
            // Drawing is skipped after the image's dispose has cleared valid, and also before its
            // region exists.
            if (img!=null && img.valid) {
                if(img.textureRegion!=null) {
                    batch.draw(img.textureRegion, getX(), getY(), getWidth(), getHeight());
                }
            }
        } catch (Exception e) {}
    }

	@Override
    public float getX() {
        return x;
    }
    
    @Override
    public void setX(float x) {
        this.x = x;
    }
    
    @Override
    public float getY() {
        return y;
    }
    
    @Override
    public void setY(float y) {
        this.y = y;
    }
    
    @Override
    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }
    
    public float getMaxHeight(){
        return img!=null? img.getMaxHeight() : 0; 
    }
    
    public float getMaxWidth(){
        return img!=null? img.getMaxWidth() : 0; 
    }
    
    public float getPrefHeight(){
        return img!=null? img.getPrefHeight() : 0; 
    }
    
    public float getPrefWidth(){
        return img!=null? img.getPrefWidth() : 0; 
    }
    
    /**
     * Only drops the reference; it does not dispose the MyImage or its texture.
     */
    public void dispose() {
        this.img = null;
    }
	
}
