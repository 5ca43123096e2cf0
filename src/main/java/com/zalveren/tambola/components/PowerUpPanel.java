/*
 * Shows a power-up meter and, once it is full, a pulsing power-up icon the player can tap to apply
 * it to a ticket. fillPowerUpMeter adds 20 points per call, and scalePowerUpMeterProgress redraws
 * the bar. At 100 it calls showPowerUp, which draws a power-up from the screen's PowerUpManager.
 * The click listener applies the loaded power-up to a random eligible ticket, then removes it so
 * the meter can charge again.
 */
package com.zalveren.tambola.components;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Expo;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.TicketCell;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import com.mw.libgdxgeneral.ActorAccessor;

public class PowerUpPanel {
	private float POWER_UP_METER_LENGTH = 127f;
	/**
	 * Meter level from 0 to 100; it becomes a bar width as a fraction of POWER_UP_METER_LENGTH.
	 */
	private float powerUpMeter = 0f;

	private Image powerUpImage = null;
	private PowerUP currentPowerUp = null;

	public boolean showPowerUps = true;

	private PlayingScreen screen;
	private GameTable gameTable;
	private PosParams positions;
	private Table powerupsPanel;
	private Image powerMeterProgress;

	public PowerUpPanel(final PlayingScreen screen, final GameTable gameTable, PosParams pos) {
		this.screen = screen;
		this.gameTable = gameTable;
		this.positions = pos;
		showPowerUps = true;

		// The full bar length is scaled once here, so later widths are computed from the adjusted
		// length.
		POWER_UP_METER_LENGTH = Utils.adjustWid1(POWER_UP_METER_LENGTH);

		powerupsPanel = new Table();
		powerupsPanel.setBackground(Assets.blackbg);

		Image bg = new Image(Assets.powerup_bg);

		Utils.resize1(bg, "powerUpLoading");
		bg.setPosition(Utils.adjustX(pos.startx), Utils.adjustY(pos.starty));
		powerupsPanel.addActor(bg);
		
		powerupsPanel.align(Align.center);

		powerMeterProgress = new Image(Assets.powerMeterProgress);
		Utils.resize1(powerMeterProgress, "loading");
		powerMeterProgress.setPosition(Utils.adjustX(755f), Utils.adjustY(515f));
		powerMeterProgress.setWidth(Utils.adjustWid1(1f));
		powerupsPanel.addActor(powerMeterProgress);
	}

	/**
	 * Besides clearing the loaded power-up, this sets showPowerUps to false and leaves the icon on
	 * the panel, unscaled and no longer touchable.
	 */
	public void stopAnimAndDisable() {
		if (powerUpImage != null) {
			PlayingScreen.manager.killTarget(powerUpImage);
			powerUpImage.setScale(1f);
			powerUpImage.setTouchable(Touchable.disabled);
		}
		powerUpImage = null;
		currentPowerUp = null;
		showPowerUps = false;
	}

	// Remove the currently loaded powerup
	public void removeCurrentPowerUp() {
		// The tween stop is attempted even when no image is loaded, and any error from it is
		// ignored. The image is removed and the power-up cleared only when both are present.
		try {
			PlayingScreen.manager.killTarget(powerUpImage);
		} catch (Throwable t) {}
		if (currentPowerUp != null) {
			if (powerUpImage != null) {
				currentPowerUp = null;
				powerUpImage.remove();
			}
		}
	}

	public boolean isPowerUpReady() {
		return (currentPowerUp != null);
	}

	// Display the powerup on the panel
	public void showPowerUp() {
		currentPowerUp = screen.powerUpManager.getPowerUp();
		powerUpImage = new Image(PowerUpManager.getPowerUpImage(currentPowerUp));
		Utils.resize1(powerUpImage, "powerUpLoading");

		// Animate powerup image (tween type 3: scale x/y)
		Timeline.createSequence()
				.push(Timeline.createParallel()
						.push(Tween.to(powerUpImage, ActorAccessor.SCALE_XY, 0.3f).target(1.1f, 1.1f).ease(Expo.OUT))
						.push(Tween.to(powerUpImage, ActorAccessor.SCALE_XY, 0.3f).delay(0.3f).target(1f, 1f)
								.ease(Expo.OUT)))
				.repeat(Tween.INFINITY, 0f).start(PlayingScreen.manager);

		powerMeterProgress.setOriginX(0f);
		powerUpImage.setPosition(Utils.adjustX(positions.startx), Utils.adjustY(positions.starty));

		/* Add action listener used when powerup is clicked */

		powerupsPanel.addActor(powerUpImage);
		powerUpImage.addListener(clicklistener);
	}

	// Scale the poweruup meter according to the meter value
	public void scalePowerUpMeterProgress() {
		try {
			// Any running tween on the bar is stopped before its width is set; for example, a
			// meter of 40 gives 0.4 of the full length.
			PlayingScreen.manager.killTarget(powerMeterProgress);
			float scalePercent = powerUpMeter / 100f;
			powerMeterProgress.setWidth(scalePercent * POWER_UP_METER_LENGTH);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
			return;
		}
		try {
			// A full meter empties the bar, resets the level and loads a new power-up, so the
			// fifth fill from empty yields one power-up.
			if (powerUpMeter >= 100){
				zeroPowerUpMeter();
				powerUpMeter = 0f;
				showPowerUp();				
			}
		} catch (Throwable t) {}
	}

	// Drain the power bar to 0
	public void zeroPowerUpMeter() {
		powerMeterProgress.setWidth(0f);
	}

	// Add to the power bar level
	public void fillPowerUpMeter() {
			// Fills are ignored while a power-up is waiting to be used, so the meter cannot charge
			// while one is loaded.
			if(currentPowerUp == null){
				powerUpMeter += 20f;
				if (powerUpMeter > 100) {
					powerUpMeter = 100;
				}
				scalePowerUpMeterProgress();
			}
	}

	// Use Current power up. This is on click
	ClickListener clicklistener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			screen.powerUpManager.totalPowerUpsUsed++;

			ArrayList<Integer> arr = new ArrayList<Integer>();
			// Ticket indices are shuffled so the power-up lands on a random ticket rather than on
			// the first eligible one.
			for(int i=0;i<screen.pokerTable.tickets.size();i++) {
				arr.add(i);
			}
			Collections.shuffle(arr);

			// Give the powerup daub to a randomticket available

			while (arr.size() > 0) {
				int ticketNo = arr.remove(0);
				Ticket ticket = screen.pokerTable.tickets.get(ticketNo);
				// Tickets already showing bingo or busted, or with no cell that can take a
				// power-up, are skipped.
				if (ticket.bingo.isVisible() || ticket.busted.isVisible()) {
					continue;
				}
				TicketCell c = ticket.getCellForPowerUp();
				if (c == null) {
					continue;
				} else {
					ticket.container.scrollGridToTicket(ticketNo + 1);
					// The ticket index is stored on the power-up before the ticket applies it.
					currentPowerUp.setTicket(ticketNo);
					ticket.usePowerUp(currentPowerUp);
					removeCurrentPowerUp();
					screen.pokerTable.switchPanel();
					return;
				}
			}
			// When no ticket is eligible, the power-up is discarded and the panel still switches,
			// though the use was already counted.
			removeCurrentPowerUp();
			screen.pokerTable.switchPanel();

		}

	};

	public Table getPanel() {
		return powerupsPanel;
	}

	/**
	 * The panel is cleared and detached, with errors reported rather than thrown; afterwards
	 * getPanel returns null.
	 */
	public void cleanUp() {
		if (powerupsPanel != null) {
			try {
				powerupsPanel.clear();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				powerupsPanel.remove();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			powerupsPanel = null;
		}
	}

}
