/*
 * Wraps a MyImage as a scene2d widget. layout sizes the widget to the image's preferred size, and
 * draw renders the image's texture region at the position stored here. Each size query returns the
 * image's value, or 0 once dispose has cleared the reference.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class MyImageDer extends Widget {

	/**
	 * Position lives in these fields instead of in Widget, because the accessors below override
	 * getX, getY, setX and setY to read and write them.
	 */
	float x, y;
	public MyImage img = null;

	public MyImageDer(MyImage img) {
		this.img = img;
	}

	public void layout() {
		try {
			setWidth(img.getPrefWidth());
			setHeight(img.getPrefHeight());
		} catch (Exception e) {
		}
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		try {
			if (img != null && img.valid && img.textureRegion != null)
				batch.draw(img.textureRegion, getX(), getY());
		} catch (Exception e) {
		}

	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setPosition(float x, float y) {
		setX(x);
		setY(y);
	}

	public float getMaxHeight() {
		return (img != null ? img.getMaxHeight() : 0);
	}

	public float getMaxWidth() {
		return (img != null ? img.getMaxWidth() : 0);
	}

	public float getPrefHeight() {
		return (img != null ? img.getPrefHeight() : 0);
	}

	public float getPrefWidth() {
		return (img != null ? img.getPrefWidth() : 0);
	}

	public void dispose() {
		img = null;
	}

}
