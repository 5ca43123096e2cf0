/*
 * Text button whose label font scale follows every scale change, so its text grows and shrinks
 * with the button.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class MyTextButton extends TextButton {

	public MyTextButton(String text, TextButtonStyle style) {
		super(text, style);
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		getLabel().setFontScale(scale);
	}
	
	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		getLabel().setFontScale(scaleX);
	}
	
	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		getLabel().setFontScale(scaleX);
	}

	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		getLabel().setFontScale(scaleY);
	}
}
