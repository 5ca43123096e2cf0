/*
 * Stacks the 90-ball tickets in one column inside a scroll pane. For each ticket it builds a card,
 * sets its index and registers the ticket with the game table. A single ticket gets a same-sized
 * blank image below it. The pane is placed from the table's grid positions and added to the
 * screen's button stage.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;

public class TicketsGrid_T90 extends TicketsGrid { 

	public TicketsGrid_T90(PlayingScreen s, GameTable t, int numT) {
		super(s, t, numT);
	}
	
	@Override
	public void prepareGrid() {
		Table table = new Table(); 
		table.align(1);
		scroll = new ScrollPane(table);
		
		
		
		for(int i=0;i<numTickets;i++) {
			TicketContainer_T90 tic = new TicketContainer_T90(screen, gameTable, this);
			tic.storedIndex = i;
			ticketContainers.add(tic);
			gameTable.tickets.add(tic.getTicket());
			// With more than one ticket, the last card gets half a card of bottom padding instead
			// of an adjusted 5. This leaves room below it when the grid scrolls to it.
			if(numTickets>1&&i==numTickets-1)
				table.add(tic).width(tic.getWidth()).height(tic.getHeight()).padBottom(tic.getHeight()/2);
			else
				table.add(tic).width(tic.getWidth()).height(tic.getHeight()).padBottom(Utils.adjustHgt1(5));
			// The row break after each card is what makes the layout a single column.
			table.row();
		}
		// With one ticket, a same-sized filler occupies the next row.
		if(numTickets==1){
			invisibleTicket=new Image(Assets.invisibleTicket);
			invisibleTicket.setSize(ticketContainers.get(0).getWidth(), ticketContainers.get(0).getHeight());
			invisibleTicket.setOrigin(invisibleTicket.getWidth()/2,invisibleTicket.getHeight()/2);
			table.add(invisibleTicket).width(invisibleTicket.getWidth()).height(invisibleTicket.getHeight());
		}
			
		scroll.setPosition(Utils.adjustX(gridPos.startx),Utils.adjustY(gridPos.starty));
		scroll.setSize(Utils.adjustWid(gridPos.width), Utils.adjustHgt(gridPos.height));
		scroll.setScrollingDisabled(false, false);
		scroll.setupOverscroll(Utils.adjustWid(20), 30,200);
		PlayingScreen.stageButtons.addActor(scroll);
		
	}
}
