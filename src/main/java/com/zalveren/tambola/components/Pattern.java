/*
 * Actor that loops Assets.patternAnim, advancing its own clock in act and drawing the current
 * frame within its bounds.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.utils.ErrorHandler;

public class Pattern extends Actor {

	private float stateTime = 0;
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		stateTime += delta;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		try{
			// Looping key frame, drawn with origin 0,0, so rotation turns about the bottom-left
			// corner.
			TextureRegion typeAnimRegion = Assets.patternAnim.getKeyFrame(stateTime, true);
			batch.draw(
					typeAnimRegion,
					getX(),
					getY(),
					0,
					0,
					getWidth(),
					getHeight(),
					1f,
					1f,
					getRotation());
		}catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
}
