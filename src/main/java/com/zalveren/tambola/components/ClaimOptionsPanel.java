/*
 * Builds the claim bar: a two-column table of six ClaimItem buttons, one per winning pattern, each
 * named and keyed in itemsMap by its ChannelCommunicator constant. One click listener is attached
 * to every item and to the panel. It reads the clicked actor's name and forwards to the matching
 * claim call on the PlayingScreen given through setScreen. Updates run the other way through
 * claimRule or the per-pattern claim methods, which mark an item as claimed and switch off its
 * touch input. setScreen must be called before the first click, since every forwarding method
 * dereferences screen.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.HashMap;

public class ClaimOptionsPanel {
	public static final String PARENT="PARENT";
	private PlayingScreen screen;
	public void setScreen(PlayingScreen screen){
		this.screen=screen;
	}
	
	/**
	 * Shared by all six items and the panel; any failure inside, including a null screen, goes to
	 * ErrorHandler instead of escaping the input handler.
	 */
	ClickListener clickListener=new ClickListener(){
		@Override
		public void clicked(InputEvent event, float x, float y) {
			try {
				// The press sound plays only for an item not yet claimed, while the name dispatch
				// below runs either way.
				if(!((ClaimItem)event.getListenerActor()).claimed)
					screen.anims.playSound(Assets.s_button_pressed);
				// Names are compared with equals against the constants set in buildPanel; a name
				// that matches none falls through with no action.
				if(event.getListenerActor().getName().equals(ChannelCommunicator.EARLY_FIVE)){
					clickedEarlyFive();
				}else if(event.getListenerActor().getName().equals(ChannelCommunicator.TOP_LINE)){
					clickedTopLine();
				}else if(event.getListenerActor().getName().equals(ChannelCommunicator.MIDDLE_LINE)){
					clickedMiddleLine();
				}else if(event.getListenerActor().getName().equals(ChannelCommunicator.LAST_LINE)){
					clickedBottomLine();
				}else if(event.getListenerActor().getName().equals(ChannelCommunicator.FOUR_CORNERS)){
					clickedFourCorner();
				}else if(event.getListenerActor().getName().equals(ChannelCommunicator.FULL_HOUSE)){
					clickedFullHouse();
				}
			}catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			
		}
	};
	
	
	private Table claimbarpanel;
	/**
	 * Keyed by the ChannelCommunicator pattern constant and filled in buildPanel; the claim
	 * methods look items up here and expect all six keys to be present.
	 */
	public HashMap<String,ClaimItem> itemsMap;
	
	public ClaimOptionsPanel(){
		claimbarpanel=new Table();
		claimbarpanel.setBackground(new NinePatchDrawable(Assets.claimpanelbg));
		claimbarpanel.setSize(Utils.adjustWid(547), Utils.adjustHgt(190));
		itemsMap=new HashMap<String, ClaimItem>();
		buildPanel();
		claimbarpanel.setTouchable(Touchable.enabled);
		claimbarpanel.addListener(clickListener);
		claimbarpanel.setName(PARENT);
	}
	
	/**
	 * Lays out three rows of two: Early Five and Top Line, Middle and Last Line, Four Corners and
	 * Full House. The constructor already calls it; another call would append six more cells and
	 * point itemsMap at the new items.
	 */
	public void buildPanel(){
		claimbarpanel.align(Align.center);
		ClaimItem earlyfive=new ClaimItem(ChannelCommunicator.EARLY_FIVE);
		earlyfive.setName(ChannelCommunicator.EARLY_FIVE);
		earlyfive.addListener(clickListener);
		itemsMap.put(ChannelCommunicator.EARLY_FIVE, earlyfive);
		// Each cell takes its item's own size. The left column gets 13 scaled units of right
		// padding as the column gap, and every row but the last gets 4 units below it.
		claimbarpanel.add(earlyfive).width(earlyfive.getWidth()).height(earlyfive.getHeight()).padRight(Utils.adjustWid(13)).padBottom(Utils.adjustWid(4));
		
		ClaimItem topline=new ClaimItem(ChannelCommunicator.TOP_LINE);
		topline.setName(ChannelCommunicator.TOP_LINE);
		topline.addListener(clickListener);
		itemsMap.put(ChannelCommunicator.TOP_LINE, topline);
		claimbarpanel.add(topline).width(topline.getWidth()).height(topline.getHeight()).padBottom(Utils.adjustWid(4));
		// Closes the first pair so the next add starts a new row.
		claimbarpanel.row();
		
		ClaimItem middleline=new ClaimItem(ChannelCommunicator.MIDDLE_LINE);
		middleline.setName(ChannelCommunicator.MIDDLE_LINE);
		middleline.addListener(clickListener);
		itemsMap.put(ChannelCommunicator.MIDDLE_LINE, middleline);
		claimbarpanel.add(middleline).width(middleline.getWidth()).height(middleline.getHeight()).padRight(Utils.adjustWid(13)).padBottom(Utils.adjustWid(4));
		
		ClaimItem bottomline=new ClaimItem(ChannelCommunicator.LAST_LINE);
		bottomline.setName(ChannelCommunicator.LAST_LINE);
		bottomline.addListener(clickListener);
		itemsMap.put(ChannelCommunicator.LAST_LINE, bottomline);
		claimbarpanel.add(bottomline).width(bottomline.getWidth()).height(bottomline.getHeight()).padBottom(Utils.adjustWid(4));
		claimbarpanel.row();
		
		ClaimItem fourcorner=new ClaimItem(ChannelCommunicator.FOUR_CORNERS);
		fourcorner.setName(ChannelCommunicator.FOUR_CORNERS);
		fourcorner.addListener(clickListener);
		itemsMap.put(ChannelCommunicator.FOUR_CORNERS, fourcorner);
		// The last row uses a wider 16-unit gap and no bottom padding.
		claimbarpanel.add(fourcorner).width(fourcorner.getWidth()).height(fourcorner.getHeight()).padRight(Utils.adjustWid(16));
		
		ClaimItem fullhouse=new ClaimItem(ChannelCommunicator.FULL_HOUSE);
		fullhouse.setName(ChannelCommunicator.FULL_HOUSE);
		fullhouse.addListener(clickListener);
		itemsMap.put(ChannelCommunicator.FULL_HOUSE, fullhouse);
		claimbarpanel.add(fullhouse).width(fullhouse.getWidth()).height(fullhouse.getHeight());
	}
	
	/**
	 * Each clicked method only forwards to the screen's matching claim call and changes no item
	 * state here.
	 */
	public void clickedEarlyFive(){
		screen.claimEarlyFive();
	}
	public void clickedTopLine(){
		screen.claimTopLine();
	}
	public void clickedMiddleLine(){
		screen.claimMiddleLine();
	}
	public void clickedBottomLine(){
		screen.claimBottomLine();
	}
	public void clickedFourCorner(){
		screen.claimFourCorner();
	}
	public void clickedFullHouse(){
		screen.claimFullHouse();
	}

	/**
	 * claimedBy is handed to ClaimItem.claim; disabling touch afterwards stops the claimed item
	 * from reaching the click listener again.
	 */
	public void claimEarlyFive(String claimedBy) {
		ClaimItem item=itemsMap.get(ChannelCommunicator.EARLY_FIVE);
		item.claim(claimedBy);
		item.setTouchable(Touchable.disabled);
	}
	public void claimTopLine(String claimedBy) {
		ClaimItem item=itemsMap.get(ChannelCommunicator.TOP_LINE);
		item.claim(claimedBy);
		item.setTouchable(Touchable.disabled);
	}
	public void claimMiddleLine(String claimedBy) {
		ClaimItem item=itemsMap.get(ChannelCommunicator.MIDDLE_LINE);
		item.claim(claimedBy);
		item.setTouchable(Touchable.disabled);
	}
	public void claimBottomLine(String claimedBy) {
		ClaimItem item=itemsMap.get(ChannelCommunicator.LAST_LINE);
		item.claim(claimedBy);
		item.setTouchable(Touchable.disabled);
	}
	public void claimFourCorner(String claimedBy) {
		ClaimItem item=itemsMap.get(ChannelCommunicator.FOUR_CORNERS);
		item.claim(claimedBy);
		item.setTouchable(Touchable.disabled);
	}
	public void claimFullHouse(String claimedBy) {
		ClaimItem item=itemsMap.get(ChannelCommunicator.FULL_HOUSE);
		item.claim(claimedBy);
		item.setTouchable(Touchable.disabled);
	}
	
	/**
	 * Routes a pattern constant to its claim method; for example,
	 * claimRule(ChannelCommunicator.TOP_LINE, name) marks the Top Line item. A null argument or an
	 * unrecognised type is ignored.
	 */
	public void claimRule(String type, String claimedBy){
		if(type == null || claimedBy == null) return;
		if(type.equals(ChannelCommunicator.EARLY_FIVE))
			claimEarlyFive(claimedBy);
		else if(type.equals(ChannelCommunicator.TOP_LINE))
			claimTopLine(claimedBy);
		else if(type.equals(ChannelCommunicator.MIDDLE_LINE))
			claimMiddleLine(claimedBy);
		else if(type.equals(ChannelCommunicator.LAST_LINE))
			claimBottomLine(claimedBy);
		else if(type.equals(ChannelCommunicator.FOUR_CORNERS))
			claimFourCorner(claimedBy);
		else if(type.equals(ChannelCommunicator.FULL_HOUSE))
			claimFullHouse(claimedBy);
	}
	
	/**
	 * The returned panel still needs setScreen before it can forward clicks.
	 */
	public static ClaimOptionsPanel buildClaimPanel(){
		ClaimOptionsPanel claimPanel=new ClaimOptionsPanel();
		return claimPanel;
	}
	
	/**
	 * Returns the table itself for the caller to place in its layout.
	 */
	public Table getPanel(){
		return claimbarpanel;
	}
}
