/*
 * Builds a centred popup of thirteen pattern images in a grid with a close button. show and hide
 * attach it to or detach it from PlayingScreen.stageButtons. The constructor lays everything out
 * once, and show and hide only move the same table, so it can be shown again after hiding. The
 * close button calls screen.removePatternsPanel rather than hide.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.utils.ErrorHandler;

public class PatternsPanel {
	
	Table panel;
	
	PlayingScreen screen;
	
	public PatternsPanel(PlayingScreen screen) {
		this.screen = screen;
		
		this.panel = new Table();
		
		buildPanel();
		
	}
	
	/**
	 * The grid holds three rows of 5, 5 and 3 images under the header.
	 */
	public void buildPanel() {
		panel.align(1);
		
		Button close = new Button(Assets.cancel, Assets.canceltouch);
		Utils.resize1(close, "cancel");
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
                try{
					screen.removePatternsPanel();
    			}catch (Throwable e) {
    				ErrorHandler.handleException(e);
    			}
			}
		});
		// Added with addActor rather than as a cell, so the layout ignores it and it is positioned
		// by hand after the panel is packed.
		panel.addActor(close);
		
		Image header = new Image(Assets.pattern_panel_header);
		Utils.resize1(header, "pattern_popup_header");
		panel.add(header).width(header.getWidth()).height(header.getHeight());
		panel.row();
		
		Table imgsTable = new Table();
		imgsTable.align(1);
		Image pattern1 = new Image(Assets.pattern1);
		Utils.resize1(pattern1, "pattern1");
		// The outer cells of each full row get 25 of padding on their outer side; neighbouring
		// cells are 9 apart.
		imgsTable.add(pattern1).width(pattern1.getWidth())
		.height(pattern1.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(6f))
		.padLeft(Utils.adjustWid(25f));
		Image pattern2 = new Image(Assets.pattern2);
		// Every pattern image is sized with the same "pattern1" key.
		Utils.resize1(pattern2, "pattern1");
		imgsTable.add(pattern2).width(pattern2.getWidth())
		.height(pattern2.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(6f));
		Image pattern3 = new Image(Assets.pattern3);
		Utils.resize1(pattern3, "pattern1");
		imgsTable.add(pattern3).width(pattern3.getWidth())
		.height(pattern3.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(6f));
		Image pattern4 = new Image(Assets.pattern4);
		Utils.resize1(pattern4, "pattern1");
		imgsTable.add(pattern4).width(pattern4.getWidth())
		.height(pattern4.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(6f));
		Image pattern5 = new Image(Assets.pattern5);
		Utils.resize1(pattern5, "pattern1");
		imgsTable.add(pattern5).width(pattern5.getWidth())
		.height(pattern5.getHeight()).padBottom(Utils.adjustHgt(6f)).padRight(Utils.adjustWid(25f));
		imgsTable.row();
		
		Image pattern6 = new Image(Assets.pattern6);
		Utils.resize1(pattern6, "pattern1");
		imgsTable.add(pattern6).width(pattern6.getWidth())
		.height(pattern6.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(6f))
		.padLeft(Utils.adjustWid(25f));
		Image pattern7 = new Image(Assets.pattern7);
		Utils.resize1(pattern7, "pattern1");
		imgsTable.add(pattern7).width(pattern7.getWidth())
		.height(pattern7.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(6f));
		Image pattern8 = new Image(Assets.pattern8);
		Utils.resize1(pattern8, "pattern1");
		imgsTable.add(pattern8).width(pattern8.getWidth())
		.height(pattern8.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(6f));
		Image pattern9 = new Image(Assets.pattern9);
		Utils.resize1(pattern9, "pattern1");
		imgsTable.add(pattern9).width(pattern9.getWidth())
		.height(pattern9.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(6f));
		Image pattern10 = new Image(Assets.pattern10);
		Utils.resize1(pattern10, "pattern1");
		imgsTable.add(pattern10).width(pattern10.getWidth())
		.height(pattern10.getHeight()).padBottom(Utils.adjustHgt(6f)).padRight(Utils.adjustWid(25f));
		imgsTable.row();
		
		Image pattern11 = new Image(Assets.pattern11);
		Utils.resize1(pattern11, "pattern1");
		// In the third row, pattern11 and pattern13 each span two columns, so three images fill
		// the five columns. Right and left alignment pull them in toward pattern12 in the middle.
		imgsTable.add(pattern11).width(pattern11.getWidth())
		.height(pattern11.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(25f))
		.colspan(2).right();
		Image pattern12 = new Image(Assets.pattern12);
		Utils.resize1(pattern12, "pattern1");
		imgsTable.add(pattern12).width(pattern12.getWidth())
		.height(pattern12.getHeight()).padRight(Utils.adjustWid(9f)).padBottom(Utils.adjustHgt(25f));
		Image pattern13 = new Image(Assets.pattern13);
		Utils.resize1(pattern13, "pattern1");
		imgsTable.add(pattern13).width(pattern13.getWidth())
		.height(pattern13.getHeight()).padBottom(Utils.adjustHgt(25f)).colspan(2).left();
		
		panel.add(imgsTable);
		
		// pack measures the content first; the centring and close-button placement below depend on
		// those sizes.
		panel.pack();
		panel.setSize(panel.getWidth(), panel.getHeight());
		panel.setBackground(new NinePatchDrawable(Assets.pattern_popup_bg));

		// Centres the panel on the camera; e.g. with a width of 800 and a panel of 600, x = 400 -
		// 300 = 100.
		panel.setPosition(Assets.CAMERA_WIDTH / 2 - panel.getWidth() / 2,
                Assets.CAMERA_HEIGHT / 2 - panel.getHeight()/2);
		
		// The close button's x is the panel width minus half the button's width, so the button
		// hangs half outside the right edge with its top flush with the panel's top.
		close.setPosition(panel.getWidth() - close.getWidth() / 2, panel.getHeight() - close.getHeight());
		
		// Enabled makes the panel itself a touch target, so taps on its empty areas stop at the
		// panel instead of reaching actors beneath it.
		panel.setTouchable(Touchable.enabled);
	}
	
	public void show() {
		// Adds the table built by the constructor; nothing is rebuilt.
		PlayingScreen.stageButtons.addActor(panel);
	}
	
	public void hide() {
		try{
			panel.remove();
		}catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
}
