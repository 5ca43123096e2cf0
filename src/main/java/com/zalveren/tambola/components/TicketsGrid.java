/*
 * Base for the scrollable list of ticket cards on the playing screen. It holds the scroll pane,
 * the card list, an optional filler image, and the firstClaimClick flag that all of a grid's cards
 * share. Subclasses build and place the pane in prepareGrid, and getTicketsGrid picks the subclass
 * from the game type.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;

public abstract class TicketsGrid {
	public ScrollPane scroll;
	protected int numTickets=0; 
	protected Image invisibleTicket=null;
	public boolean firstClaimClick = true; 
	
	protected PlayingScreen screen; 
	protected GameTable gameTable;
	protected PosParams gridPos;
	public ArrayList<TicketContainer> ticketContainers;
	
	public TicketsGrid(PlayingScreen s, GameTable t, int numT) {
		screen = s;
		gameTable = t;
		numTickets = numT; 
		gridPos = t.getTicketGridPositions(); 
		
		ticketContainers = new ArrayList<TicketContainer>();
	}
	
	public abstract void prepareGrid();
	
	public void cleanUp(){
		try{
		// Each card is cleared and removed inside its own try, so one failure does not stop the
		// rest. The list is then nulled, so later clearBordersExceptMine calls fail inside their
		// try and return false.
		for(TicketContainer tc:ticketContainers){
			try{
				tc.clear();
				tc.remove();
			}catch(Throwable t){ErrorHandler.handleException(t);}
		}
		ticketContainers.clear(); 
		ticketContainers = null;
		if(invisibleTicket!=null)
			invisibleTicket.remove();
		}catch(Throwable t){ErrorHandler.handleException(t);}
	}
	
	/**
	 * This hides the border on every other card and returns true if any of them had been visible.
	 * Cards without a border, such as 75-ball cards, are skipped.
	 */
	public boolean clearBordersExceptMine(TicketContainer tc){
		boolean flag = false;
		try{
		for(TicketContainer tci:ticketContainers) {
			if(!tci.equals(tc)) {
				if(tci.claimButtonBorder!=null){
					if(tci.claimButtonBorder.isVisible()) {
						flag = true;
					}
					tci.claimButtonBorder.setVisible(false);
				}
			}
		}
		}catch(Throwable t){ErrorHandler.handleException(t);}
		return flag;
	}
	
	public static TicketsGrid getTicketsGrid(TambolaGameType type, PlayingScreen s, GameTable gt , int numT) {
		TicketsGrid tg = null;
		// Any type outside these two cases leaves tg null.
		switch(type) {
		case TAMBOLA_75 : 
			tg = (new TicketsGrid_T75(s, gt, numT));
			break;
		case TAMBOLA_90 :
			tg = (new TicketsGrid_T90(s, gt, numT));
			break;	
		}
		return tg;
	}
}
