/*
 * A scene2d Table that shows one claim type as two stacked images at the same origin: a normal one
 * and a claimed one, only one of them visible at a time. The one-argument constructor uses
 * bottom-panel artwork and the two-argument one uses top-bar artwork. claim swaps the visible
 * image and records who claimed. The size getters report the normal image's size, so layouts treat
 * the item like that image. Four static lookups map a ChannelCommunicator claim constant to its
 * Assets drawable.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.utils.ErrorHandler;

public class ClaimItem extends Table{
	public Image itemNormal, itemClaimed;
	public String claimedBy;
	/**
	 * Stays false until claim is called.
	 */
	public boolean claimed = false;
	
	/**
	 * Both images are sized with the same "early_five_normal" key whatever the claim type, so
	 * every top-bar item has the same size.
	 */
	public ClaimItem(String claimType, boolean topbar) {
		try {
			
			itemNormal = new Image(getNormalImage_TopBar(claimType));
			itemClaimed = new Image(getClaimedImage_TopBar(claimType));
			
			Utils.resize1(itemNormal, "early_five_normal");
			Utils.resize1(itemClaimed, "early_five_normal");
			
			itemNormal.setPosition(0, 0);
			itemClaimed.setPosition(0, 0);
			// Hidden so that each item starts in its unclaimed look.
			itemClaimed.setVisible(false);
			
			addActor(itemNormal);
			addActor(itemClaimed);
		}
		catch(Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	public ClaimItem(String claimType) {
		try {	
			itemNormal = new Image(getNormalImage_BottomPanel(claimType));
			itemClaimed = new Image(getClaimedImage_BottomPanel(claimType));
			
			// Every bottom-panel item is sized with the "claimitem_earlyfive" key, whatever its
			// claim type.
			Utils.resize1(itemNormal, "claimitem_earlyfive");
			Utils.resize1(itemClaimed, "claimitem_earlyfive");
			
			itemNormal.setPosition(0, 0);
			itemClaimed.setPosition(0, 0);
			itemClaimed.setVisible(false);
			
			addActor(itemNormal);
			addActor(itemClaimed);
		}
		catch(Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	
	
	/**
	 * There is no check for an earlier claim, so a second call overwrites claimedBy; the call
	 * needs both images to exist.
	 */
	public void claim(String claimedBy) {
		this.claimed = true;
		this.claimedBy = claimedBy;
		itemNormal.setVisible(false);
		itemClaimed.setVisible(true);
	}
	
	/**
	 * Overridden so the Table reports the image's size rather than its own layout size, and 0 when
	 * the image was never created.
	 */
	@Override
	public float getWidth() {
		return itemNormal == null ? 0 : itemNormal.getWidth();
	}
	@Override
	public float getHeight() {
		return itemNormal == null ? 0 : itemNormal.getHeight();
	}
	@Override
	public float getPrefWidth() {
		return itemNormal == null ? 0 : itemNormal.getPrefWidth();
	}
	@Override
	public float getPrefHeight() {
		return itemNormal == null ? 0 : itemNormal.getPrefHeight();
	}
	
	/**
	 * Compares the claim type with each constant in a fixed order using equals. It returns null
	 * for a null or unmatched type. LAST_LINE maps to the bottom-line artwork.
	 */
	public static Drawable getNormalImage_BottomPanel(String claimType) {
		Drawable ret = null;
		if(claimType!=null) {
			if(claimType.equals(ChannelCommunicator.EARLY_FIVE)) { 
				ret = Assets.claimitem_earlyfive;
			}
			else if(claimType.equals(ChannelCommunicator.TOP_LINE)) {
				ret = Assets.claimitem_topline;
			}
			else if(claimType.equals(ChannelCommunicator.MIDDLE_LINE)) {
				ret = Assets.claimitem_middleline;
			}
			else if(claimType.equals(ChannelCommunicator.LAST_LINE)) {
				ret = Assets.claimitem_bottomline;
			}
			else if(claimType.equals(ChannelCommunicator.FOUR_CORNERS)) {
				ret = Assets.claimitem_fourcorner;
			}
			else if(claimType.equals(ChannelCommunicator.FULL_HOUSE)) {
				ret = Assets.claimitem_fullhouse;
			}
		}
		return ret;
	}
	/**
	 * Claimed counterpart of the bottom-panel lookup, with the same order and the same null result
	 * for a null or unmatched type.
	 */
	public static Drawable getClaimedImage_BottomPanel(String claimType) {
		Drawable ret = null;
		if(claimType!=null) {
			if(claimType.equals(ChannelCommunicator.EARLY_FIVE)) { 
				ret = Assets.claimitem_earlyfive_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.TOP_LINE)) {
				ret = Assets.claimitem_topline_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.MIDDLE_LINE)) {
				ret = Assets.claimitem_middleline_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.LAST_LINE)) {
				ret = Assets.claimitem_bottomline_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.FOUR_CORNERS)) {
				ret = Assets.claimitem_fourcorner_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.FULL_HOUSE)) {
				ret = Assets.claimitem_fullhouse_claimed;
			}
		}
		return ret;
	}
	/**
	 * Top-bar version of the normal-image lookup, with the same matching rules and the same null
	 * result.
	 */
	public static Drawable getNormalImage_TopBar(String claimType) {
		Drawable ret = null;
		if(claimType!=null) {
			if(claimType.equals(ChannelCommunicator.EARLY_FIVE)) { 
				ret = Assets.earlyfive_normal;
			}
			else if(claimType.equals(ChannelCommunicator.TOP_LINE)) {
				ret = Assets.topline_normal;
			}
			else if(claimType.equals(ChannelCommunicator.MIDDLE_LINE)) {
				ret = Assets.middleline_normal;
			}
			else if(claimType.equals(ChannelCommunicator.LAST_LINE)) {
				ret = Assets.bottomline_normal;
			}
			else if(claimType.equals(ChannelCommunicator.FOUR_CORNERS)) {
				ret = Assets.fourcorner_normal;
			}
			else if(claimType.equals(ChannelCommunicator.FULL_HOUSE)) {
				ret = Assets.fullhouse_normal;
			}
		}
		return ret;
	}
	/**
	 * Top-bar claimed-image lookup. Like the others, it returns null when no constant matches.
	 */
	public static Drawable getClaimedImage_TopBar(String claimType) {
		Drawable ret = null;
		if(claimType!=null) {
			if(claimType.equals(ChannelCommunicator.EARLY_FIVE)) { 
				ret = Assets.earlyfive_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.TOP_LINE)) {
				ret = Assets.topline_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.MIDDLE_LINE)) {
				ret = Assets.middleline_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.LAST_LINE)) {
				ret = Assets.bottomline_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.FOUR_CORNERS)) {
				ret = Assets.fourcorner_claimed;
			}
			else if(claimType.equals(ChannelCommunicator.FULL_HOUSE)) {
				ret = Assets.fullhouse_claimed;
			}
		}
		return ret;
	}
}
