/*
 * Picks which power-up a player gets by a weighted random draw, and maps power-up types and gift
 * numbers to their drawables. The constructor fills a reserve with five types. Each draw from
 * getPowerUp removes the chosen type from that reserve, so those types come up at most once per
 * manager, while gift squares stay available on every draw.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.TicketType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PowerUpManager {
	public static final int MAX_POWERUPS = 3;
	public int totalPowerUpsUsed = 0;
	/**
	 * Types still allowed in a draw; GIFT_SQUARE is never added, so removing it in getPowerUp
	 * changes nothing.
	 */
	ArrayList<PowerUP> reservepowerups = new ArrayList<PowerUP>();
	Random random = null;
	int temp = -1;
	private PlayingScreen screen;
	public PowerUpManager(PlayingScreen s) {
		screen = s;
		random = new Random();
		reservepowerups.add(PowerUP.DOUBLE_WIN);
		reservepowerups.add(PowerUP.SINGLE_DAUB);
		reservepowerups.add(PowerUP.DOUBLE_DAUB);
		reservepowerups.add(PowerUP.INSTANT_WIN);
		reservepowerups.add(PowerUP.COIN_SQUARE);
	}

	/**
	 * Builds a list where each type appears as many times as its weight, shuffles it and takes the
	 * first entry. With a full reserve and a ticket type other than Bingo_90_RANDOM, the list
	 * holds 4+7+5+3+3+2 = 24 entries, so a gift square comes out with chance 7/24. The seven gift
	 * entries keep the list from ever being empty, even once the reserve is spent.
	 */
	public PowerUP getPowerUp() {
		ArrayList<PowerUP> arr = new ArrayList<PowerUP>();
		int i = 0;
		for(i=0;i<4 && reservepowerups.contains(PowerUP.COIN_SQUARE);i++) {
			arr.add(PowerUP.COIN_SQUARE);
		}
		for(i=0;i<7;i++) {
			arr.add(PowerUP.GIFT_SQUARE);
		}
		for(i=0;i<5 && reservepowerups.contains(PowerUP.SINGLE_DAUB);i++) {
			arr.add(PowerUP.SINGLE_DAUB);
		}
		
		for(i=0;i<3 && reservepowerups.contains(PowerUP.DOUBLE_DAUB);i++) {
			arr.add(PowerUP.DOUBLE_DAUB);
		}
		for (i = 0; i < 3 && reservepowerups.contains(PowerUP.DOUBLE_WIN); i++) {
			arr.add(PowerUP.DOUBLE_WIN);
		}

		// Instant win is left out entirely for Bingo_90_RANDOM tickets, even while it is still in
		// the reserve.
		for (i = 0; i < 2 && reservepowerups.contains(PowerUP.INSTANT_WIN) && !screen.game.gameParameters.ticketType.equals(TicketType.Bingo_90_RANDOM); i++) {
			arr.add(PowerUP.INSTANT_WIN);
		}
		
		Collections.shuffle(arr);		
		PowerUP chosen = arr.get(0);
		if(chosen.equals(PowerUP.GIFT_SQUARE)) {
			chosen.id = getGiftId();
		}
		reservepowerups.remove(chosen);
		return chosen;
	}

	/**
	 * Returns 0 to 7, which matches the eight specific cases of getGiftImage.
	 */
	public int getGiftId() {
		return random.nextInt(8);
	}

	public static Drawable getGiftImage(int id) {
		Drawable giftImage = null;
		switch (id) {
		case 0:
			giftImage = (Assets.shopitem_rolex);
			break;
		case 1:
			giftImage = (Assets.shopitem_pendant);
			break;
		case 2:
			giftImage = (Assets.shopitem_limo);
			break;
		case 3:
			giftImage = (Assets.shopitem_yacht);
			break;
		case 4:
			giftImage = (Assets.shopitem_mansion);
			break;
		case 5:
			giftImage = (Assets.shopitem_golf_course);
			break;
		case 6:
			giftImage = (Assets.shopitem_private_jet);
			break;
		case 7:
			giftImage = (Assets.shopitem_island);
			break;
		default:
			giftImage = (Assets.shopitem_rolex);
			break;
		}
		return giftImage;
	}

	public static Drawable getPowerUpCellbg(PowerUP pup) {
		Drawable cellBg = null;
		switch (pup) {
		case COIN_SQUARE:
			cellBg = (Assets.cellbg_coinsquare);
			break;
		case GIFT_SQUARE:
			cellBg = (Assets.cellbg_giftsquare);
			break;
		case DOUBLE_WIN:
			cellBg = (Assets.cellbg_doublewin);
			break;
		case INSTANT_WIN:
			cellBg = (Assets.cellbg_instantwin);
			break;
		default:
			cellBg = (Assets.powerup_coinsquare);
			break;
		}
		return cellBg;
	}

	public static Drawable getPowerUpImage(PowerUP pup) {
		Drawable image = null;
		switch (pup) {
		case COIN_SQUARE:
			image = (Assets.powerup_coinsquare);
			break;
		case GIFT_SQUARE:
			image = (Assets.powerup_giftsquare);
			break;
		case DOUBLE_WIN:
			image = (Assets.powerup_doublewin);
			break;
		case INSTANT_WIN:
			image = (Assets.powerup_instantwin);
			break;
		case SINGLE_DAUB:
			image = (Assets.powerup_singledaub);
			break;
		case DOUBLE_DAUB:
			image = (Assets.powerup_doubledaub);
			break;
		default:
			image = (Assets.powerup_coinsquare);
			break;
		}
		return image;
	}

}
