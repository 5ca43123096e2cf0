/*
 * Draws a coloured rectangle outline of fixed size by pausing the scene2d sprite batch and drawing
 * lines with a shared ShapeRenderer in the same coordinate space.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mw.libgdxgeneral.Utils;

public class CustomBorder extends Actor{
	// One renderer serves every border of a game screen. Each game screen has its own GL context,
	// so a new one gets its own renderer.
	static ShapeRenderer renderer;
	static Application rendererApp;
	float wid;
	float hgt;
	Color color;
	public CustomBorder(float wid,float hgt,Color color){
		this.wid=wid;
		this.hgt=hgt;
		this.color=color;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Gdx.app is compared by identity, so the renderer is made on the first draw and replaced
		// only when the application instance changes.
		if (rendererApp != Gdx.app) {
			renderer = new ShapeRenderer();
			rendererApp = Gdx.app;
		}
		// The batch is ended before the ShapeRenderer draws and begun again after, so the two
		// never draw at the same time.
		batch.end();
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		renderer.translate(getX(), getY(), 0);
		Gdx.gl.glLineWidth(Utils.adjustWid(5));
		renderer.begin(ShapeRenderer.ShapeType.Line);
		renderer.setColor(color);
		// The outline spans from the 3-unit inset to the full size: with wid 100 and adjustWid(3)
		// giving 3, x runs from 3 to 100.
		renderer.rect(Utils.adjustWid(3), Utils.adjustHgt(3), wid-Utils.adjustWid(3), hgt-Utils.adjustHgt(3));
		renderer.end();
		batch.begin();
	}
	
	/**
	 * Reports the constructor size, so setSize does not change what layouts see.
	 */
	@Override
	public float getWidth() {
		return wid;
	}
	@Override
	public float getHeight() {
		return hgt;
	}
}
