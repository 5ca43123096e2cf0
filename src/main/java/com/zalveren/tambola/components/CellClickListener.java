/*
 * Handles taps on one ticket cell by comparing it with the entry of the same number in the
 * screen's pokerTable.ctable cells array. Tapping an unmarked cell animates and marks it, using up
 * its power-up if that entry is marked. Tapping a marked cell unmarks it only while that entry is
 * unmarked.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.TicketCell;
import com.zalveren.tambola.utils.ErrorHandler;

public class CellClickListener extends ClickListener{
	private TicketCell cell;
	private PlayingScreen screen;
	
	public CellClickListener(PlayingScreen screen, TicketCell cell) {
		this.cell = cell;
		this.screen = screen;
	}
	
	public void clicked(InputEvent e, float x, float y) {
		try {
			// Numbers start at 1 and index number minus one, so number 1 reads cells[0]; a cell
			// numbered below 1 ignores taps.
			if(cell.number_text >=1) {
				// Set the first time the cell is tapped while its table entry is marked; nothing
				// here clears it.
				if(screen.pokerTable.ctable.cells[cell.number_text - 1].marked && cell.markedAtLeastOnce == false)
					cell.markedAtLeastOnce = true;
				
				if(cell.marked) {
					if(!screen.pokerTable.ctable.cells[cell.number_text - 1].marked) {
						cell.unmark();
						screen.anims.playSound(Assets.s_removedaub);
					}
				}
				else {
					screen.anims.animateCell(cell);
					// A power-up plays its animation and is removed only when the table entry is
					// marked; otherwise the plain daub sound plays. Both paths then mark the cell.
					if(cell.powerUp!=null && screen.pokerTable.ctable.cells[cell.number_text - 1].marked) {
						cell.playPowerUpAnim();
						cell.removePowerUp();
						screen.winAmount += 0;
					}
					else
						screen.anims.playSound(Assets.s_daub);
					cell.mark();
					
				}
			}
		}
		catch(Exception ex) {
			ErrorHandler.handleException(ex);
		}
	}
}
