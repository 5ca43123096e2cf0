/*
 * Plays a libGDX Animation once as a scene2d actor. act adds each frame's delta to the elapsed
 * time, and draw shows the key frame for that time, stretched to the actor's bounds and rotation.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalveren.tambola.utils.ErrorHandler;

public class AnimActor extends Actor {
	private float stateTime = 0;
	
	Animation anim;
	public AnimActor(Animation anim) {
		this.anim = anim;
	}

	public void act(float delta) {
		super.act(delta);
		stateTime += delta;
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		try {
			
			TextureRegion currentFrame = anim.getKeyFrame(stateTime, false);
			// Non-looping playback: once the elapsed time passes the animation's length, the actor
			// removes itself from its stage instead of drawing.
			if(anim.isAnimationFinished(stateTime)) {
				remove();
			}
			else {
				batch.draw(currentFrame, getX(), getY(), 0, 0, getWidth(), getHeight(), 1, 1, getRotation());
			}
		}
		catch(Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	
}
