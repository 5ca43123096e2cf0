/*
 * A modal-style dialog built from a scene2d Table with a nine-patch background, a title label, a
 * message and up to three buttons. The constructor builds every widget but adds only the title and
 * message to the panel. Callers then add buttons with addOkButton, addCancelButton or
 * addBuyButton, and call show(), which sizes and centres the panel and attaches it to
 * PlayingScreen.stageButtons. Subclasses receive clicks through clickOk, clickCancel and
 * clickinApp.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;

public abstract class LibgdxDialog{

	Table panel;
	TextButton btn_ok, btn_cancel, btn_buy;
	Label btn_title;
	TextButton btn_message;
	public boolean allowPopout = true;
	
	public LibgdxDialog(String title, String message){
		this(title, message, false);
	}
	
	/**
	 * Uses the dialog background's full nine-patch size as the starting width and height.
	 */
	public LibgdxDialog(String title, String message, boolean buybut){
		this(title, message, Assets.dialogbg.getTotalWidth(), Assets.dialogbg.getTotalHeight(), buybut);
	}
	
	public LibgdxDialog(String title, String message, float width, float height, boolean buybut){
		panel = new Table();
		
		panel.setBackground(new NinePatchDrawable(Assets.dialogbg));
		
				
		panel.setWidth(Utils.adjustWid1(width));
		panel.setHeight(Utils.adjustHgt1(height));
		
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(Assets.dialogbtn, Assets.dialogbtnclick, null, null);
		style.font = Assets.font1;
		style.fontColor = Color.WHITE;
		
		btn_ok = new TextButton("OK", style);
		// Scales the font so that twice the height of "M" matches the adjusted size of 25. For
		// example, a glyph 20 high gives 25/40 = 0.625.
		btn_ok.getLabel().setFontScale((Utils.adjustWid1(25)/(btn_ok.getLabel().getStyle().font.getBounds("M").height*2)));
		btn_ok.pack();
		btn_ok.getLabel().setAlignment(1);
		
		btn_cancel = new TextButton("CANCEL", style);
		btn_cancel.getLabel().setFontScale((Utils.adjustWid1(25)/(btn_cancel.getLabel().getStyle().font.getBounds("M").height*2)));
		btn_cancel.pack();
		btn_cancel.getLabel().setAlignment(1);
		
		if(buybut){
			btn_buy = new TextButton("Get Chips", style);
			// Unlike the other buttons, this scale uses the single glyph height against an
			// adjusted size of 15. The buy button exists only when buybut is true, and that null
			// check is how show and rePosButtons detect it.
			btn_buy.getLabel().setFontScale(Utils.adjustHgt1(15)/(btn_ok.getLabel().getStyle().font.getBounds("M").height));
			btn_buy.getLabel().pack();
			btn_buy.getLabel().setAlignment(1);
			btn_buy.addListener(clickListener);
		}
		
		// clickListener is a field initializer, so it is already set here: instance initializers
		// run before the constructor body.
		btn_ok.addListener(clickListener);
		btn_cancel.addListener(clickListener);
		
		Label.LabelStyle style1 = new Label.LabelStyle();
		style1.font = Assets.font1;
	    style1.fontColor = Color.BLACK;
	    style1.background = Assets.dialogtitle;
		
		btn_title = new Label(title, style1);
		btn_title.setFontScale(Utils.adjustWid1(35)/(btn_title.getStyle().font.getBounds("M").height*2));
		btn_title.pack();
		
		btn_title.setAlignment(1);
		
		Utils.resize1(btn_title, "libgdxdialogtitlebg");
		Utils.resize1(panel, "libgdxdialogbg");
		// The panel is trimmed to 90% of its resized height before the title and message are
		// placed against it.
		panel.setSize(panel.getWidth(), panel.getHeight()*0.9f);
		
		TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle(null, null, null, null);
		style2.font = Assets.font1;
		style2.fontColor = Color.BLACK;
		
		// A TextButton with no drawables serves as the message text. It is disabled below so that
		// it never reacts as a button.
		btn_message = new TextButton(""+message, style2);
		btn_message.getLabel().setFontScale(Utils.adjustWid1(25)/(btn_message.getLabel().getStyle().font.getBounds("M").height*2));
		
		btn_message.pack();
		
		btn_title.setPosition((panel.getWidth()/2)-(btn_title.getWidth()/2), panel.getHeight()-btn_title.getHeight());
		btn_message.setDisabled(true);
		btn_message.setPosition((panel.getWidth()/2)-(btn_message.getPrefWidth()/2), btn_title.getY()-(btn_message.getPrefHeight())-(Utils.adjustHgt1(10)));
		
		panel.addActor(btn_title);
		panel.addActor(btn_message);
	}
	
	ClickListener clickListener = new ClickListener(){
		public void clicked(InputEvent event, float x, float y){
			// The cast assumes the listener is attached only to Buttons. Disabled buttons are
			// ignored, and the actor is matched by identity to pick the abstract callback.
			if(!((Button)(event.getListenerActor())).isDisabled()){
				if(event.getListenerActor().equals(btn_ok)){
					clickOk();
				}else if(event.getListenerActor().equals(btn_cancel)){
					clickCancel();
				}else if(event.getListenerActor().equals(btn_buy)){
					clickinApp();
				}
			}
		}
	};
	
	/**
	 * Must be called after the buttons are added, because hasParent on the cancel button decides
	 * the layout, and before remove(), which nulls the panel.
	 */
	public void show(){
		
		float width1 = btn_ok.getWidth();
		float width2 = btn_message.getWidth();
		
		if(btn_cancel.hasParent()){
			width1 = btn_cancel.getWidth()+btn_ok.getWidth();
		}
		
		if(btn_buy!=null){
			width1 += (btn_buy.getWidth()+Utils.adjustWid1(10));
		}
		
		// Takes the wider of the button row and the message. For example, OK 100 plus CANCEL 120
		// gives 220, which beats a 180-wide message, and the panel then becomes 1.25 times (220
		// plus padding).
		float finalWidth = width2;
		if(width1>width2)
			finalWidth = width1;
		finalWidth += Utils.adjustWid1(10);
		
		float height1 = btn_ok.getHeight()+btn_title.getHeight()+btn_message.getHeight()+Utils.adjustHgt1(10);
		
		panel.setSize(finalWidth*1.25f, height1*1.5f);
		
		btn_title.setWidth(panel.getWidth());
		
		// Centres the panel on the camera's dimensions.
		panel.setPosition((Assets.CAMERA_WIDTH/2)-(panel.getWidth()/2), (Assets.CAMERA_HEIGHT/2)-(panel.getHeight()/2));
		
		btn_title.setPosition(0, panel.getHeight()-btn_title.getHeight());
		btn_message.setPosition((panel.getWidth()/2)-(btn_message.getPrefWidth()/2), (panel.getHeight()/2)-(btn_message.getPrefHeight()/2)+(Utils.adjustHgt1(10)));

		btn_ok.getLabel().pack();
		btn_ok.getLabel().setAlignment(1);
		
		btn_ok.setPosition((panel.getWidth()/2)-(btn_ok.getWidth()/2), Utils.adjustWid1(10));
		
		if(btn_cancel.hasParent()){
			btn_ok.setPosition((panel.getWidth()/2)-(btn_ok.getWidth())-(Utils.adjustWid1(5)), Utils.adjustHgt1(10));
			
			btn_cancel.getLabel().pack();
			btn_cancel.getLabel().setAlignment(1);
			
			btn_cancel.setPosition((panel.getWidth()/2)+(Utils.adjustWid1(5)), Utils.adjustHgt1(10));
		}
		
		// With a buy button present, the two-button placement above is replaced by the general
		// layout in rePosButtons.
		if(btn_buy!=null){
			btn_buy.getLabel().pack();
			btn_buy.getLabel().setAlignment(1);
			rePosButtons();
		}
		
		PlayingScreen.stageButtons.addActor(panel);
		
	}
	
	/**
	 * Builds a mask with bit 1 for OK, bit 2 for CANCEL and bit 4 for BUY, counts the buttons, and
	 * picks a layout by the count.
	 */
	public void rePosButtons(){
		int buttonMask = 1;
		int totalbuts = 1;
		
		if(btn_cancel.hasParent()){
			// << binds tighter than |, so this is 2 | buttonMask.
			buttonMask = 1 << 1 | buttonMask;
			totalbuts++;
		}
		
		if(btn_buy!=null){
			buttonMask = 1 << 2 | buttonMask;
			totalbuts++;
		}
		
		switch(totalbuts){
		case 1:
			btn_ok.setPosition((panel.getWidth()/2)-(btn_ok.getWidth()/2), Utils.adjustWid1(10));
			break;
		case 2:
			// With two buttons, only the BUY bit is tested: if it is set, BUY sits left of centre
			// and OK right, otherwise OK sits left and CANCEL right.
			if((buttonMask & 1 << 2) == 1<<2){
				btn_buy.setPosition((panel.getWidth()/2)-(btn_buy.getWidth())-(Utils.adjustWid1(5)), Utils.adjustHgt1(10));
				btn_ok.setPosition((panel.getWidth()/2)+(Utils.adjustWid1(5)), Utils.adjustHgt1(10));
			}else{
				btn_ok.setPosition((panel.getWidth()/2)-(btn_ok.getWidth())-(Utils.adjustWid1(5)), Utils.adjustHgt1(10));
				btn_cancel.setPosition((panel.getWidth()/2)+(Utils.adjustWid1(5)), Utils.adjustHgt1(10));
			}
			break;
		case 3:
			// Three buttons: BUY ends just left of the one-third mark, OK is centred, and CANCEL
			// starts just past two thirds.
			btn_buy.setPosition((panel.getWidth()/3)-(btn_buy.getWidth())-(Utils.adjustWid1(5)), Utils.adjustHgt1(10));
			btn_ok.setPosition((panel.getWidth()/2)-(btn_ok.getWidth()/2), Utils.adjustHgt1(10));
			btn_cancel.setPosition((panel.getWidth()*2/3)+(Utils.adjustWid1(5)), Utils.adjustHgt1(10));
			break;
		}
	}
	
	/**
	 * Each step is guarded separately so a failure in clear still lets remove run. Afterwards
	 * panel is null and the dialog cannot be shown again.
	 */
	public void remove(){
		if(panel!=null){
			try{
			panel.clear();
			}catch (Throwable e) {}
			try{
			panel.remove();
			}catch (Throwable e) {}
		}
		panel = null;
	}

	/**
	 * Must be called for the OK button to appear; the constructor never adds it to the panel.
	 */
	public void addOkButton(String text){
		btn_ok.setText(text);
		Utils.resize1(btn_ok, "libgdxdialogbtn");
		btn_ok.setPosition((panel.getWidth()/2)-(btn_ok.getWidth()/2), 10);
		panel.addActor(btn_ok);
	}
	
	/**
	 * Adding CANCEL gives it a parent, which show and rePosButtons read as the switch to the
	 * side-by-side layout.
	 */
	public void addCancelButton(String text){
		btn_ok.setPosition((panel.getWidth()/2)-(btn_ok.getWidth())-5, 10);
		btn_cancel.setPosition((panel.getWidth()/2)+5, 10);
		btn_cancel.setText(text);
		Utils.resize1(btn_cancel, "libgdxdialogbtn");
		panel.addActor(btn_cancel);
	}
	
	/**
	 * Needs the dialog built with buybut true, because btn_buy is null otherwise.
	 */
	public void addBuyButton(String text){
		btn_buy.setText(text);
		Utils.resize1(btn_buy, "libgdxdialogbtn");
		panel.addActor(btn_buy);
	}
	
	public abstract void clickCancel();
	
	public abstract void clickOk();
	
	public abstract void clickinApp();
}
