package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zalveren.tambola.PlayingScreen;

/**
 * Base class for a Table that wraps one Ticket, its background and its claim button, and links
 * them to the screen, game table and parent TicketsGrid. Subclasses build these parts and scroll
 * the grid to a ticket.
 */
public abstract class TicketContainer extends Table {

    protected final PlayingScreen screen;
    protected TicketsGrid parentGrid;
    protected Ticket ticket;
    protected Image bg;
    protected Image claimButtonBorder;
    protected Button claimButton;
    protected int storedIndex;
    protected GameTable gameTable;

    public TicketContainer(PlayingScreen screen, GameTable gameTable, TicketsGrid parentGrid) {

        this.screen = screen;
        this.gameTable = gameTable;
        this.parentGrid = parentGrid;
    }

    public Ticket getTicket() {

        return ticket;
    }

    public void disableClaim()
    {
        // This only blocks touch input; Ticket.bingo and busted grey the button themselves before
        // calling this.
        claimButton.setTouchable(Touchable.disabled);
    }

    public abstract void scrollGridToTicket(int ticketIndex);
}
