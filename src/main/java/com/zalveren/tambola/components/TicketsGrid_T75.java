/*
 * Lays out the 75-ball tickets in one horizontal row inside a scroll pane. For each ticket it
 * builds a card, sets its index and registers the ticket with the game table. A single ticket gets
 * a same-sized blank image beside it. The pane is then placed from the table's grid positions and
 * added to the screen's button stage.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;

public class TicketsGrid_T75 extends TicketsGrid {
	
	public TicketsGrid_T75(PlayingScreen s, GameTable t, int numT) {
		super(s, t, numT);
	}
	
	
	@Override
	public void prepareGrid(){
		Table grid = new Table(); 
		grid.align(1);
		scroll = new ScrollPane(grid);
		
		for(int i=0; i<numTickets; i++) {
			TicketContainer_T75 tic = new TicketContainer_T75(screen, gameTable, this);
			tic.storedIndex = i;
			ticketContainers.add(tic);
			// The ticket is added after the card is built, which is what makes each card's
			// background index equal its position.
			gameTable.tickets.add(tic.getTicket());
			grid.add(tic).width(tic.getWidth()).height(tic.getHeight()).padLeft(Utils.adjustWid(3)).padRight(Utils.adjustWid(3));
		}
		// With one ticket, a filler of the same size fills the second slot in the row.
		if(numTickets==1){
			invisibleTicket=new Image(Assets.invisibleTicket);
			invisibleTicket.setSize(ticketContainers.get(0).getWidth(), ticketContainers.get(0).getHeight());
			invisibleTicket.setOrigin(invisibleTicket.getWidth()/2,invisibleTicket.getHeight()/2);
			grid.add(invisibleTicket).width(invisibleTicket.getWidth()).height(invisibleTicket.getHeight()).padLeft(Utils.adjustWid(3)).padRight(Utils.adjustWid(3));
		}
		scroll.setPosition(Utils.adjustX(gridPos.startx),Utils.adjustY(gridPos.starty));
		scroll.setSize(Utils.adjustWid(gridPos.width), Utils.adjustHgt(gridPos.height));
			scroll.setScrollingDisabled(false, false);
		// Overscroll uses an adjusted 20 of distance, with 30 and 200 as speed limits.
		scroll.setupOverscroll(Utils.adjustWid(20), 30,200);
		PlayingScreen.stageButtons.addActor(scroll);
		
	}

}
