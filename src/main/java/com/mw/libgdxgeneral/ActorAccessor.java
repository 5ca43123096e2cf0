/*
 * Lets the Universal Tween Engine animate any scene2d Actor. The engine calls getValues to read
 * the current numbers for a tween type and setValues on each step to write interpolated numbers
 * back. Both methods switch on the same six int codes, so each type must fill and read its slots
 * in the same order in both.
 */
package com.mw.libgdxgeneral;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorAccessor implements TweenAccessor<Actor> {
    public static final int OPACITY=5, TINT=6;

    public static final int POS_XY = 1, CPOS_XY = 2, SCALE_XY = 3, ROTATION = 4;
    
    /**
     * Returns how many slots were filled (1, 2 or 3), and the engine uses that as the tween's
     * value count. An unknown type returns -1 and trips the assertion when assertions are enabled.
     */
    public int getValues(Actor target, int tweenType, float[] returnValues) {
            switch (tweenType) {
            case POS_XY:
                    returnValues[0] = target.getX();
                    returnValues[1] = target.getY();                
                    return 2;
            case CPOS_XY:
                // Reads the actor's centre: an actor at x=10 with width 40 reports 30.
                returnValues[0] = target.getX()+(target.getWidth()/2);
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

    public void setValues(Actor target, int tweenType, float[] newValues) {
            switch (tweenType) {
            case POS_XY:
                    target.setPosition(newValues[0], newValues[1]);                
                    break;
            case CPOS_XY:
                // Inverts the centre read: writing 30 for that same actor puts its left edge back
                // at x=10. Width and height must therefore be current while the tween runs.
                target.setPosition(newValues[0]-(target.getWidth()/2), newValues[1]-(target.getHeight()/2));                
                break;
            case SCALE_XY:
                    target.setScale(newValues[0], newValues[1]);                
                    break;
            case ROTATION:
                    target.setRotation(newValues[0]);
                    break;
            case OPACITY:
                // Edits the actor's own Color in place and keeps the RGB channels, so opacity and
                // tint tweens can run on one actor together.
                Color c = target.getColor();
                c.set(c.r, c.g, c.b, newValues[0]);
                target.setColor(c);
                break;
            case TINT:
                c = target.getColor();
                c.set(newValues[0], newValues[1], newValues[2], c.a) ;
                target.setColor(c);
                break;
            default: assert false; break;
            }
    }
}
