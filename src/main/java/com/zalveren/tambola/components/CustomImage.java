/*
 * Builds a picture cell: a caption label stacked above a rounded image with a red border drawn
 * over it. Images are cached in the game table's imgsMap by key, so a key seen before reuses its
 * RoundedCornerImage instead of building a new one. The caption starts hidden until showWinLabel
 * reveals it.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.mw.libgdxgeneral.RoundedCornerImage;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;

public class CustomImage extends Table{
	public RoundedCornerImage img;
	public Label winLabel;
	public CustomBorder border;
	public CustomImage(final PlayingScreen screen, final GameTable gameTable,final String key, ImageHolder1 imgs, int width, Label.LabelStyle labelStyle){
		if(key == null || gameTable.imgsMap.get(key) == null){
			if(imgs.bitmap!=null){
				// The image side is width times Assets.RATIO, truncated; with width 100 and RATIO
				// 1.5 it is 150.
				img=new RoundedCornerImage(screen.game, (int)(width*Assets.RATIO), imgs.bitmap);
			}else{
				img=new RoundedCornerImage(screen.game, (int)(width*Assets.RATIO));
			}
			gameTable.imgsMap.put(key, img);
		}else{
			img=gameTable.imgsMap.get(key);
		}

		// Three spaces give the label a non-empty size after pack, so its row counts even before
		// real text arrives.
		winLabel = new Label("   ",labelStyle);
		// Scales the font so that twice the height of an M equals adjustWid1(22); an M 20 units
		// tall with a target of 22 gives a scale of 0.55.
		winLabel.setFontScale(Utils.adjustWid1(22)/(winLabel.getStyle().font.getBounds("M").height*2f));
		
		winLabel.pack();
		winLabel.setVisible(false);
		
		border = new CustomBorder(img.getWidth(), img.getHeight(), Color.RED);
		
		Group grp=new Group();
		grp.setSize(img.getWidth(),img.getHeight());
		grp.addActor(img);
		img.setPosition(0,0);
		// Added after the image, so the border paints on top of it.
		grp.addActor(border);
		border.setPosition(0, 0);
		
		add(winLabel);
		row();
		add(grp);
		
		align(Align.center);
	}

	public void showWinLabel(String text) {
		winLabel.setVisible(true);
		// A null text shows the label with its current text unchanged.
		if(text != null)
		winLabel.setText(text);
	}
	
	@Override
	public float getWidth() {
		// Width is the wider of image and caption; height stacks both, counting the caption even
		// while it is hidden.
		return img.getWidth()>winLabel.getWidth()?img.getWidth():winLabel.getWidth();
	}
	@Override
	public float getHeight() {
		return img.getHeight()+winLabel.getHeight();
	}
	
	
	@Override
	public float getPrefWidth() {
		return img.getPrefWidth()>winLabel.getPrefWidth()?img.getPrefWidth():winLabel.getPrefWidth();
	}
	@Override
	public float getPrefHeight() {
		// Adds the caption's current height, not its preferred height.
		return img.getPrefHeight()+winLabel.getHeight();
	}
	
}
