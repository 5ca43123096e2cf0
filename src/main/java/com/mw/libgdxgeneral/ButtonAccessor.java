/*
 * Tween Engine accessor for scene2d Buttons, with the same six type codes and slot layouts as
 * ActorAccessor. getValues reports the current position, centre, scale, rotation, alpha or RGB.
 * setValues writes interpolated values back on each engine step.
 */
package com.mw.libgdxgeneral;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class ButtonAccessor implements TweenAccessor<Button> {
    public static final int OPACITY=5, TINT=6;
    
    public static final int POS_XY = 1, CPOS_XY = 2, SCALE_XY = 3, ROTATION = 4;
    
    /**
     * The returned count (1, 2 or 3) tells the engine how many slots of returnValues are in use.
     * Any other code asserts and returns -1.
     */
    public int getValues(Button target, int tweenType, float[] returnValues) {
            switch (tweenType) {
            case POS_XY:
                    returnValues[0] = target.getX();
                    returnValues[1] = target.getY();                
                    return 2;
            case CPOS_XY:
                returnValues[0] = target.getX()+(target.getWidth()/2);
                // The centre is the corner plus half the size: a button at y=100 with height 60
                // reports 130.
                returnValues[1] = target.getY()+(target.getHeight()/2);
            return 2;
            case SCALE_XY:
                    returnValues[0] = target.getScaleX();
                    returnValues[1] = target.getScaleY();       
                    return 2;           
            case ROTATION:
                    returnValues[0] = target.getRotation();
                    return 1;
            case OPACITY:
                returnValues[0] = target.getColor().a;
                return 1;
            case TINT:
                returnValues[0] = target.getColor().r;
                returnValues[1] = target.getColor().g;
                returnValues[2] = target.getColor().b;
                return 3;
            default: assert false; return -1;
            }
    }

    public void setValues(Button target, int tweenType, float[] newValues) {
            switch (tweenType) {
            case POS_XY:
                    target.setPosition(newValues[0], newValues[1]);                
                    break;
            case CPOS_XY:
                // Subtracts half the current size, so centre 130 and height 60 put the button's
                // bottom at y=100.
                target.setPosition(newValues[0]-(target.getWidth()/2), newValues[1]-(target.getHeight()/2));                
                break;
            case SCALE_XY:
                    target.setScale(newValues[0], newValues[1]);                
                    break;
            case ROTATION:
                    target.setRotation(newValues[0]);
                    break;
            case OPACITY:
                Color c = target.getColor();
                c.set(c.r, c.g, c.b, newValues[0]);
                target.setColor(c);
                break;
            case TINT:
                c = target.getColor();
                // Keeps the existing alpha while writing RGB, just as OPACITY keeps RGB while
                // writing alpha.
                c.set(newValues[0], newValues[1], newValues[2], c.a) ;
                target.setColor(c);
                break;
            default: assert false; break;
            }
    }
}
