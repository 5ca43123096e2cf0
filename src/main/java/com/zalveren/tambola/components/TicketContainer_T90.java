/*
 * Builds one 90-ball ticket card with the claim button beside the ticket and a border image over
 * the whole card that marks it as selected. Clicking the claim button toggles that border.
 * Selecting clears other cards' borders, scrolls the grid to this card, records storedIndex as the
 * screen's active ticket, and opens the claim panel unless another card's border was already
 * showing. Deselecting closes the panel, as does a click on the card itself.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.utils.ErrorHandler;

public class TicketContainer_T90 extends TicketContainer {
	
	public TicketContainer_T90(PlayingScreen s, GameTable g, TicketsGrid gr) {
		super(s, g, gr);
		bg = new Image(Assets.ticketcontainerbgs.get(g.tickets.size()%Assets.ticketcontainerbgs.size));
		addActor(bg);
		
		ticket = Ticket.generateTicket(this,g.type, g.ctable, gameTable, true, 0);
		
		claimButton = new Button(Assets.claim,Assets.claim_clicked,null);
		Utils.resize1(claimButton, "claim_btn_t90");
		// bg must be sized here because the border below reads getWidth/getHeight, which return
		// bg's size.
		bg.setSize(ticket.getWidth()+claimButton.getWidth()+Utils.adjustWid1(8), ticket.getHeight()+Utils.adjustHgt1(8));
		add(ticket).width(ticket.getWidth()).height(ticket.getHeight());
		add(claimButton).width(claimButton.getWidth()).height(claimButton.getHeight()).padBottom(Utils.adjustHgt(2));
		
		claimButtonBorder = new Image(Assets.claimbuttonborder);
		// The border covers the full card, and it is untouchable so clicks reach the card and
		// button beneath it.
		claimButtonBorder.setSize(getWidth(), getHeight());
		claimButtonBorder.setOrigin(claimButtonBorder.getWidth()/2, claimButtonBorder.getHeight()/2);
		claimButtonBorder.setPosition(0, 0);
		addActor(claimButtonBorder);
		claimButtonBorder.setTouchable(Touchable.disabled);
		claimButtonBorder.setVisible(false);
		
		
		claimButton.addListener(listener);
		
		bg.setPosition(0, 0);
		align(1);
		// The same listener is attached to the button and to the card, and clicked tells them
		// apart by the listener actor.
		addListener(listener);
	}

	protected ClickListener listener = new ClickListener(){
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if(event.getListenerActor().equals(claimButton)) {
				screen.anims.playSound(Assets.s_button_pressed);
				// flag is true when another card's border was visible. In that case the claim
				// panel is not reopened.
				boolean flag = parentGrid.clearBordersExceptMine(TicketContainer_T90.this);
				if(!claimButtonBorder.isVisible()) {
					scrollParentGrid(false);
					claimButtonBorder.setVisible(true);
					screen.ticketActive = storedIndex;
					if(!flag) {
						Assets.claimPanel.setVisible(true);
						screen.anims.openClaimPanel();
					}
				}
				else {
					// For the last ticket, the grid scrolls back; for example, index 4 with height
					// 180 gives scrollY 3*180+10 = 550.
					if(storedIndex==gameTable.tickets.size()-1)
						scrollParentGrid(true);
					claimButtonBorder.setVisible(false);
					screen.anims.closeClaimPanel();
					
					
				}
				
			}
			else if(event.getListenerActor().equals(TicketContainer_T90.this)) {
				parentGrid.clearBordersExceptMine(TicketContainer_T90.this);
				if(claimButtonBorder.isVisible())
					claimButtonBorder.setVisible(false);
				if(storedIndex==gameTable.tickets.size()-1)
					scrollParentGrid(true);
				screen.anims.closeClaimPanel();
			}
		}
	};
	
	
	public void scrollParentGrid(final boolean back) {
		// The scroll is posted to the render thread. Forward puts this card at storedIndex
		// heights, so index 2 at height 180 gives 360. Back uses one card earlier plus a
		// eighteenth of a card.
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				try{
					if(back)
						parentGrid.scroll.setScrollY((storedIndex-1)*getHeight()+getHeight()/18);
					else
						parentGrid.scroll.setScrollY(storedIndex*getHeight());
				}catch(Throwable t){ErrorHandler.handleException(t);}
			}
		});
	}
	
	@Override
	public void scrollGridToTicket(final int ticketNo) {
		// This scrolls vertically, with 1-based ticketNo: ticket 1 gives scrollY 0.
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				try{
				parentGrid.scroll.setScrollY((ticketNo-1)*getHeight());
				}catch(Throwable t){ErrorHandler.handleException(t);}
			}
		});
	}
	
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
