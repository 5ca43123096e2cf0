/*
 * Builds a horizontal scene2d table holding six ClaimItem actors, one per prize-rule constant from
 * ChannelCommunicator, and keeps them in a map keyed by that same constant. Each item starts
 * untouchable. A claim, routed through claimRule or one of the per-rule methods, marks the item
 * claimed, animates it through the screen's animation helper and makes it clickable. A click then
 * plays a sound and opens the players-info panel for that rule. setScreen must be called before
 * any claim or click, since both use screen. cleanUp empties and detaches the panel and drops the
 * map that the claim methods read.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.HashMap;

public class TopBar {

	private Table topbarpanel;
	/**
	 * Keyed by the ChannelCommunicator rule constant that was also given to the item as its actor
	 * name.
	 */
	HashMap<String, ClaimItem> itemsMap;

	/**
	 * One listener is shared by all six items. It reads the listener actor, the item it was added
	 * to, rather than the hit target, so a click on a child of the item still resolves to the
	 * ClaimItem.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			try {
				if (event.getListenerActor() instanceof ClaimItem) {
					screen.anims.playSound(Assets.s_button_pressed);
					ClaimItem item = (ClaimItem) event.getListenerActor();
					// The actor name is the rule constant set in buildTopBar, so it tells the info
					// panel which rule was clicked, together with the recorded claimer.
					screen.launchPlayersInfoPanel(item.getName(),
							item.claimedBy);
				}
			} catch (Throwable e) {
				// Any throwable is reported here instead of escaping from scene2d's event
				// dispatch.
				ErrorHandler.handleException(e);
			}
		}
	};
	private PlayingScreen screen;

	public void setScreen(PlayingScreen screen) {
		this.screen = screen;
	}

	public TopBar(Skin skin) {
		// The panel gets its nine-patch background here and is then filled by buildTopBar.
		topbarpanel = new Table();
		topbarpanel.setBackground(new NinePatchDrawable(Assets.topbarbg));
		buildTopBar();
	}

	/**
	 * The null checks let cleanUp run more than once; on a second call itemsMap is already null
	 * and is skipped.
	 */
	public void cleanUp() {
		try {
			if (topbarpanel != null) {
				topbarpanel.clear();
				topbarpanel.remove();
			}
			if (itemsMap != null) {
				itemsMap.clear();
				itemsMap = null;
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * All six cells are added to one row in this order, and each uses the same padding: 2 adjusted
	 * units to the right, 3 above and 5 below.
	 */
	public void buildTopBar() {
		// 1 = center alignment
		topbarpanel.align(1);

		itemsMap = new HashMap<String, ClaimItem>();

		ClaimItem item = new ClaimItem(ChannelCommunicator.EARLY_FIVE, true);
		itemsMap.put(ChannelCommunicator.EARLY_FIVE, item);
		item.addListener(clickListener);
		item.setName(ChannelCommunicator.EARLY_FIVE);
		// Items start disabled, so an unclaimed rule cannot open the players panel; each claim
		// method enables its item.
		item.setTouchable(Touchable.disabled);
		// The height is taken from the first item plus 8, which is the 3 top and 5 bottom padding
		// of every cell.
		topbarpanel.setSize(Assets.CAMERA_WIDTH, item.getHeight()
				+ Utils.adjustHgt(8));
		topbarpanel.add(item).width(item.getWidth()).height(item.getHeight())
				.padRight(Utils.adjustWid(2)).padTop(Utils.adjustHgt(3))
				.padBottom(Utils.adjustHgt(5));

		item = new ClaimItem(ChannelCommunicator.TOP_LINE, true);
		itemsMap.put(ChannelCommunicator.TOP_LINE, item);
		item.addListener(clickListener);
		item.setName(ChannelCommunicator.TOP_LINE);
		item.setTouchable(Touchable.disabled);
		topbarpanel.add(item).width(item.getWidth()).height(item.getHeight())
				.padRight(Utils.adjustWid(2)).padTop(Utils.adjustHgt(3))
				.padBottom(Utils.adjustHgt(5));

		item = new ClaimItem(ChannelCommunicator.MIDDLE_LINE, true);
		itemsMap.put(ChannelCommunicator.MIDDLE_LINE, item);
		item.addListener(clickListener);
		item.setName(ChannelCommunicator.MIDDLE_LINE);
		item.setTouchable(Touchable.disabled);
		topbarpanel.add(item).width(item.getWidth()).height(item.getHeight())
				.padRight(Utils.adjustWid(2)).padTop(Utils.adjustHgt(3))
				.padBottom(Utils.adjustHgt(5));

		item = new ClaimItem(ChannelCommunicator.LAST_LINE, true);
		itemsMap.put(ChannelCommunicator.LAST_LINE, item);
		item.addListener(clickListener);
		item.setName(ChannelCommunicator.LAST_LINE);
		item.setTouchable(Touchable.disabled);
		topbarpanel.add(item).width(item.getWidth()).height(item.getHeight())
				.padRight(Utils.adjustWid(2)).padTop(Utils.adjustHgt(3))
				.padBottom(Utils.adjustHgt(5));

		item = new ClaimItem(ChannelCommunicator.FOUR_CORNERS, true);
		itemsMap.put(ChannelCommunicator.FOUR_CORNERS, item);
		item.addListener(clickListener);
		item.setName(ChannelCommunicator.FOUR_CORNERS);
		item.setTouchable(Touchable.disabled);
		topbarpanel.add(item).width(item.getWidth()).height(item.getHeight())
				.padRight(Utils.adjustWid(2)).padTop(Utils.adjustHgt(3))
				.padBottom(Utils.adjustHgt(5));

		item = new ClaimItem(ChannelCommunicator.FULL_HOUSE, true);
		itemsMap.put(ChannelCommunicator.FULL_HOUSE, item);
		item.addListener(clickListener);
		item.setName(ChannelCommunicator.FULL_HOUSE);
		item.setTouchable(Touchable.disabled);
		topbarpanel.add(item).width(item.getWidth()).height(item.getHeight())
				.padRight(Utils.adjustWid(2)).padTop(Utils.adjustHgt(3))
				.padBottom(Utils.adjustHgt(5));
	}

	/**
	 * Each claim method records the claimer on its item, animates the item's claimed actor, then
	 * enables touch so clicks reach clickListener. It needs itemsMap from buildTopBar and screen
	 * from setScreen.
	 */
	public void claimEarlyFive(String claimedBy) {
		ClaimItem cl = itemsMap.get(ChannelCommunicator.EARLY_FIVE);
		cl.claim(claimedBy);
		screen.anims.animateTopBarItem(cl.itemClaimed);
		cl.setTouchable(Touchable.enabled);
	}

	public void claimTopLine(String claimedBy) {
		ClaimItem cl = itemsMap.get(ChannelCommunicator.TOP_LINE);
		cl.claim(claimedBy);
		screen.anims.animateTopBarItem(cl.itemClaimed);
		cl.setTouchable(Touchable.enabled);
	}

	public void claimMiddleLine(String claimedBy) {
		ClaimItem cl = itemsMap.get(ChannelCommunicator.MIDDLE_LINE);
		cl.claim(claimedBy);
		screen.anims.animateTopBarItem(cl.itemClaimed);
		cl.setTouchable(Touchable.enabled);
	}

	/**
	 * The bottom row is stored under the LAST_LINE key.
	 */
	public void claimBottomLine(String claimedBy) {
		ClaimItem cl = itemsMap.get(ChannelCommunicator.LAST_LINE);
		cl.claim(claimedBy);
		screen.anims.animateTopBarItem(cl.itemClaimed);
		cl.setTouchable(Touchable.enabled);
	}

	public void claimFourCorner(String claimedBy) {
		ClaimItem cl = itemsMap.get(ChannelCommunicator.FOUR_CORNERS);
		cl.claim(claimedBy);
		screen.anims.animateTopBarItem(cl.itemClaimed);
		cl.setTouchable(Touchable.enabled);
	}

	public void claimFullHouse(String claimedBy) {
		ClaimItem cl = itemsMap.get(ChannelCommunicator.FULL_HOUSE);
		cl.claim(claimedBy);
		screen.anims.animateTopBarItem(cl.itemClaimed);
		cl.setTouchable(Touchable.enabled);
	}

	/**
	 * Dispatches by string equality. A null rule or an unmatched string does nothing; for example,
	 * claimRule(ChannelCommunicator.TOP_LINE, name) reaches claimTopLine. Calling it again for the
	 * same rule repeats the claim and the animation.
	 */
	public void claimRule(String rule, String claimedBy) {
		if (rule != null) {
			if (rule.equals(ChannelCommunicator.EARLY_FIVE)) {
				claimEarlyFive(claimedBy);
			} else if (rule.equals(ChannelCommunicator.TOP_LINE)) {
				claimTopLine(claimedBy);
			} else if (rule.equals(ChannelCommunicator.MIDDLE_LINE)) {
				claimMiddleLine(claimedBy);
			} else if (rule.equals(ChannelCommunicator.LAST_LINE)) {
				claimBottomLine(claimedBy);
			} else if (rule.equals(ChannelCommunicator.FOUR_CORNERS)) {
				claimFourCorner(claimedBy);
			} else if (rule.equals(ChannelCommunicator.FULL_HOUSE)) {
				claimFullHouse(claimedBy);
			}
		}
	}

	/**
	 * Only constructs; setScreen still has to be called on the result.
	 */
	public static TopBar buildTopBar(Skin skin) {
		TopBar topBar = new TopBar(skin);
		return topBar;
	}

	/**
	 * Callers add this table to their own stage.
	 */
	public Table getPanel() {
		return topbarpanel;
	}
}
