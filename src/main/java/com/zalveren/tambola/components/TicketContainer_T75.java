/*
 * Builds one 75-ball ticket card. A background image is sized around the ticket, which is stacked
 * above a claim button, and a hidden alert overlay holds a message and a CONTINUE button. The
 * claim listener reads the grid-wide firstClaimClick flag and the screen evaluator's BINGO check.
 * The first claim on a ticket that fails BINGO only shows the alert and clears the flag; any later
 * claim removes the alert, disables the claim button and passes storedIndex to the screen. All
 * size getters return the background's size, so layout treats the card as exactly as big as bg.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.utils.ErrorHandler;

public class TicketContainer_T75 extends TicketContainer {
	
	
	private TextButton continueButton;
	private Table alertTable;
	private Label alertLabel; 
	public static String alertText="Whoops!\nIf you click the BINGO\n button before you have\n a bingo. Your card will\n be disqualified. This time\n we will let it go.";
	
	public TicketContainer_T75(PlayingScreen s, GameTable g, TicketsGrid gr) {
		super(s, g, gr);
		// The background is chosen by how many tickets the game table already holds, modulo the
		// number of backgrounds. For example, with 3 backgrounds and 4 tickets already added,
		// index 1 is used. The grid adds each ticket only after building its container, so
		// successive cards rotate through the backgrounds.
		bg = new Image(Assets.ticketcontainerbgs.get(g.tickets.size()%Assets.ticketcontainerbgs.size));
		addActor(bg);
		
		
		ticket = Ticket.generateTicket(this,g.type, g.ctable, gameTable, true, 0);
		
		
		claimButton = new Button(Assets.claim,Assets.claim_clicked,null);
		Utils.resize1(claimButton, "claim_btn_t75");
		add(ticket).width(ticket.getWidth()).height(ticket.getHeight());
		row();
		add(claimButton).width(claimButton.getWidth()).height(claimButton.getHeight());
		
		// The background is the ticket width plus an adjusted 6, and the ticket height plus the
		// button height plus an adjusted 8. Since getWidth/getHeight return bg's size, this must
		// run before the grid sizes the card's cell.
		bg.setSize(ticket.getWidth()+Utils.adjustWid1(6), ticket.getHeight()+claimButton.getHeight()+Utils.adjustHgt1(8));
		
		// listener is a field initializer, so Java has already set it once super() returned and
		// before this constructor body ran.
		claimButton.addListener(listener); 
		
		
		// configuiring the alert dialog
		alertTable = new Table(); 
		TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(Assets.dialogbtn,Assets.dialogbtnclick,null, null);
		tbs.font = Assets.font1;
		tbs.fontColor=Color.WHITE;
		continueButton = new TextButton("CONTINUE", tbs);
		// The scale is the target over twice the height of "M", so a scaled M is half the adjusted
		// 35. For example, an M height of 20 gives 35/40 = 0.875.
		continueButton.getLabel().setFontScale(Utils.adjustWid1(35)/(continueButton.getLabel().getStyle().font.getBounds("M").height*2));
		continueButton.pack();
		continueButton.setWidth(continueButton.getWidth()+Utils.adjustWid1(20));
		continueButton.getLabel().setAlignment(1);
		// The button starts hidden and untouchable; showAlert turns both on.
		continueButton.setVisible(false);
		continueButton.setTouchable(Touchable.disabled);
		continueButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				try{alertTable.remove();}
				catch(Throwable e){ErrorHandler.handleException(e);}
			}
			
		});
		Label.LabelStyle ls  = new Label.LabelStyle(Assets.font1, Color.BLACK);
		alertLabel = new Label(alertText, ls);
		alertLabel.setFontScale(Utils.adjustWid1(28)/(alertLabel.getStyle().font.getBounds("M").height*2));
		// The label gets the ticket height minus the button height, so label and button together
		// fit the ticket area.
		alertLabel.setSize(ticket.getWidth(), ticket.getHeight()-continueButton.getHeight());
		alertLabel.setVisible(false);
		alertLabel.setAlignment(1);
		alertLabel.setTouchable(Touchable.disabled);
		
		alertTable.add(alertLabel).width(alertLabel.getWidth()).height(alertLabel.getHeight());
		alertTable.row(); 
		alertTable.add(continueButton).width(continueButton.getWidth()).height(continueButton.getHeight()).padBottom(Utils.adjustHgt1(30));
		alertTable.setBackground(new NinePatchDrawable(Assets.pattern_popup_bg));
		alertTable.setSize(ticket.getWidth(), ticket.getHeight());
		alertTable.setPosition(0, 0);
		alertTable.setVisible(false);
		// The overlay is added as a free child rather than a layout cell, and after the ticket, so
		// it draws on top of the ticket without taking a table slot.
		addActor(alertTable);
		
		// Align value 1 is center.
		align(1);
	}
	
	

	
	
	
	protected ClickListener listener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if(event.getListenerActor().equals(claimButton)) {
				// The alert path runs only while the grid's shared flag is still true and the
				// ticket does not satisfy BINGO. Clearing the flag means the warning appears at
				// most once for all cards in the grid.
				if(parentGrid.firstClaimClick && !screen.pokerTable.evaluator.evalRule(ChannelCommunicator.BINGO, ticket))
				{
					// show alert dialog
					parentGrid.firstClaimClick=false;
					showAlert();
					
				}
				else
				{
					// Every claim click outside the alert path first detaches any alert overlay.
					removeAlert();
					// The claim is sent only while the button still accepts touches, and
					// disableClaim runs before the claim goes to the screen.
					if(claimButton.getTouchable() == Touchable.enabled) {

						disableClaim();
						screen.anims.playSound(Assets.s_button_pressed);
						screen.claimBingo(storedIndex,false);
					}
				}
			}
		}
	};





	public void showAlert() {
		// The overlay is moved onto the ticket's current position, then it, its label and its
		// button are made visible, and the button becomes touchable.
		alertTable.setPosition(ticket.getX(),ticket.getY()); 
		alertTable.setVisible(true);
		alertLabel.setVisible(true);
		continueButton.setVisible(true);
		continueButton.setTouchable(Touchable.enabled);
	}
	
	public void removeAlert() {
		try{
			if(alertTable !=null)
				alertTable.remove();
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	@Override
	public void scrollGridToTicket(final int ticketNo) {
		// The scroll is posted to run on the render thread. ticketNo is 1-based: ticket 3 on
		// 200-wide cards gives scrollX 400.
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				try{
				parentGrid.scroll.setScrollX((ticketNo-1)*getWidth());
				}catch(Throwable t){ErrorHandler.handleException(t);}
			}
		});
	}
	
	/**
	 * All four size getters report the background, which sets the card's footprint.
	 */
	@Override
	public float getWidth() {
		return bg.getWidth();
	}
	
	@Override
	public float getHeight() {
		return bg.getHeight();
	}
	
	@Override
	public float getPrefWidth() {
		return bg.getPrefWidth();
	}
	
	@Override
	public float getPrefHeight() {
		return bg.getPrefHeight();
	}

}
