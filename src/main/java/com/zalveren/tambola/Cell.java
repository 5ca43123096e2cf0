/*
 * Base for a fixed-size number cell in a table grid. Its reported width, height and preferred
 * sizes always come from the constructor, not from layout. Scale calls are redirected to the
 * marked image and the label's font, so scale tweens on a cell resize those children instead of
 * the Table's own transform. Subclasses supply mark and unmark.
 */
package com.zalveren.tambola;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zalveren.tambola.components.MyTextButton;
import com.zalveren.tambola.utils.ErrorHandler;

public abstract class Cell extends Table {
	protected float cellWidth, cellHeight;
	protected MyTextButton number_label;
	protected Image markedImage;
	public boolean marked = false;
	public boolean markedAtLeastOnce = false;
	/**
	 * Starts at -1; setLabelText shows this value as decimal text, so -1 appears until a number is
	 * assigned.
	 */
	public int number_text = -1;
	/**
	 * Base font scale, multiplied by every scale passed in: 0.8 at scale 1.25 gives font scale
	 * 1.0.
	 */
	public float fontscale = 1f;

	public Cell(float wid, float hgt) {
		this.cellWidth = wid;
		this.cellHeight = hgt;
	}
	
	@Override
	public void draw(SpriteBatch arg0, float arg1) {
		super.draw(arg0, arg1);
	}

	public void setLabelText() {
		number_label.setText("" + number_text);
	}

	/**
	 * Does not call super, so the Table's own scale is never changed by this path.
	 */
	@Override
	public void setScaleX(float scale) {
		try {
			if (markedImage != null) {
				markedImage.setScaleX(scale);
			}
			if (number_label != null) {
				number_label.getLabel().setFontScaleX(fontscale * scale);
			}
		}catch (Throwable e){
          ErrorHandler.handleException(e);
		}

	}

	@Override
	public void setScaleY(float scale) {
		try {
			if (markedImage != null) {
				markedImage.setScaleY(scale);
			}
			if (number_label != null) {
				number_label.getLabel().setFontScaleY(fontscale * scale);
			}
		}catch (Throwable e){
			ErrorHandler.handleException(e);
		}

	}

	@Override
	public float getScaleX() {
		try {
			// The cell's scale is read from markedImage, or reported as 1 when there is none.
			return markedImage != null ? markedImage.getScaleX() : 1f;
		}catch (Throwable e){
			ErrorHandler.handleException(e);
		}
		return 1f;
	}

	@Override
	public float getScaleY() {
		try {
			return markedImage != null ? markedImage.getScaleY() : 1f;
		}catch (Throwable e){
			ErrorHandler.handleException(e);
		}
		return 1f;
	}



	/**
	 * Fixed size makes layout and centring use the constructor values even when the children
	 * change.
	 */
	@Override
	public float getWidth() {
		return cellWidth;
	}

	@Override
	public float getHeight() {
		return cellHeight;
	}

	@Override
	public float getPrefWidth() {
		return cellWidth;
	}

	@Override
	public float getPrefHeight() {
		return cellHeight;
	}

	public abstract void mark() ;

	public abstract void unmark() ;

}
