/*
 * Shows a centered popup listing the players at the table: a horizontally scrolling row of
 * avatars, a star row for the selected player's level, and a details area with the player's stats
 * and a buddy button. updatePlayers adds an avatar for each new player from the poker table into
 * playerImagesMap, which every other method reads. Clicking an avatar, or calling show with a
 * player, goes through highLightPlayer, which moves the border and rebuilds the stars and details
 * through buildTextArea. The constructor runs buildPanel, which creates the tables that the later
 * methods fill and clear.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.activity.MWBitmap;
import com.mw.commonutils.DollarConstants;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayerInfo;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.StringsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class PlayerInfosPanel 
{
	/**
	 * Root popup; cleanUp sets it to null, so nothing may use the panel after cleanUp.
	 */
	private Table table;
	private Table scrollTable;
	private ScrollPane scroll;
	private Button close;
	private Table starTable;
	private PlayingScreen screen;
	private GameTable gameTable;
	/**
	 * One avatar holder per player; the key set decides which avatars exist and the order
	 * reArrangeImages lays them out in.
	 */
	private HashMap <Player , ImageHolder1> playerImagesMap;
	private Table textArea;
	private Label.LabelStyle style1;
	private Label.LabelStyle style2;
	/**
	 * Set once the first player's details are shown, so later players added by updatePlayers start
	 * without a border.
	 */
	private boolean highlighted = false;
	/**
	 * The holder whose details are showing; the click listener compares against it to skip
	 * re-selecting the same avatar.
	 */
	private ImageHolder1 highlightedImageHolder = null;

	public TextButton btn_addBuddy, btn_buddyAdded;
	private InfoAddBuddyClickListener infoAddBuddyClickListener;

	/**
	 * Shared by every avatar; it finds the holder whose image fired the event and selects it. An
	 * avatar that is already selected plays no sound and is not rebuilt.
	 */
	public  ClickListener listener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			try{
				Collection <ImageHolder1> collection = playerImagesMap.values();
				for(ImageHolder1 imageHolder1 : collection)
				{
					if(event.getListenerActor().equals(imageHolder1.img) && highlightedImageHolder != imageHolder1)
					{
						screen.anims.playSound(Assets.s_daub);
						highLightPlayer(imageHolder1);
					}

				}
			}catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
	};
	public PlayerInfosPanel(PlayingScreen screen , GameTable gameTable) 
	{
		this.screen = screen;
		this.gameTable = gameTable;
		table = new Table();
		table.setBackground(new NinePatchDrawable(Assets.pattern_popup_bg));
		// Two thirds of the camera in each dimension; buildPanel then centers it using this size,
		// so the size must be set first.
		table.setSize(2*Assets.CAMERA_WIDTH/3, 2*Assets.CAMERA_HEIGHT/3);
		playerImagesMap = new HashMap<Player, ImageHolder1>();
		style1 = new Label.LabelStyle();
		style1.font = Assets.font1;
		style1.fontColor = Color.valueOf("c16214");
		style2 = new Label.LabelStyle();
		style2.font = Assets.font2;
		style2.fontColor = Color.BLACK;
		buildPanel();
		
		// Created after buildPanel, so it is only ready for calls made after the constructor
		// returns.
		infoAddBuddyClickListener = new InfoAddBuddyClickListener();
	}

	public void show()
	{
		PlayingScreen.stageButtons.addActor(table);
	}

	/**
	 * Opens the panel focused on a player, such as a claim winner: it shows the rule text on the
	 * avatar, scrolls it into view and selects it. A player missing from the map gives a null
	 * holder, and the exception goes to ErrorHandler after the table is already on stage.
	 */
	public void show(Player player, String rule)
	{
		try{
			PlayingScreen.stageButtons.addActor(table);
			if(player != null)
			{
				ImageHolder1 holder = playerImagesMap.get(player);
				holder.img.showWinLabel(rule);
				scroll.scrollTo(holder.img.getX(), holder.img.getY(), holder.img.getWidth(), holder.img.getHeight());
				highLightPlayer(holder);
			}
		}
		catch(Throwable e)
		{
			ErrorHandler.handleException(e);
		}
		
	}

	public void hide()
	{
		table.remove();
	}

	/**
	 * The close button and title are added with addActor, so they float at fixed positions outside
	 * the cell layout. The avatar scroll, star row and details scroll are the three laid-out rows.
	 */
	public void buildPanel()
	{
		table.setPosition(Assets.CAMERA_WIDTH/2 - table.getWidth()/2, Assets.CAMERA_HEIGHT/2  - table.getHeight()/2);
		close = new Button(Assets.cancel,Assets.canceltouch);
		Utils.resize1(close, "cancel");
		close.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y)
			{
				try{
					screen.removePlayerInfosPanel();
				}catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});
		// x is width minus half the button width, so the close button hangs half outside the right
		// edge at the top.
		close.setPosition(table.getWidth() - close.getWidth()/2, table.getHeight()-close.getHeight());
		table.addActor(close);

		//title label : PLAYERS IN THE GAME
		Label title = new Label("PLAYERS IN THE GAME", style1);
		// Scales the font so that twice the height of "M" equals the adjusted 32 units; the detail
		// labels below use the same formula with 24.
		title.setFontScale(Utils.adjustWid1(32)/(title.getStyle().font.getBounds("M").height * 2));
		title.pack();
		title.setPosition(table.getWidth()/2 - title.getWidth()/2, table.getHeight()-title.getHeight() - Utils.adjustHgt(2));
		table.addActor(title);

		table.row();

		scrollTable = new Table();
		scroll =new ScrollPane(scrollTable);
		// Horizontal scrolling only, for the single row of avatars.
		scroll.setScrollingDisabled(false,true);
		table.add(scroll).padTop(Utils.adjustHgt(5));

		table.row();

		starTable = new Table();
		table.add(starTable).padTop(Utils.adjustHgt(10));

		table.row();
		
		textArea=new Table();
		ScrollPane textScroll = new ScrollPane(textArea);
		textScroll.setScrollingDisabled(false, false);
		table.add(textScroll);
	}
	
	/**
	 * Rebuilds both the star row and the detail rows for one player; it is called again on each
	 * selection, so each part is cleared first.
	 */
	public void buildTextArea(Player player)
	{
		try{
			starTable.clear();
			int templevel = player.getNewLevel();
			// Levels above the sprite count or below zero are clamped to the count. With 5
			// sprites, level 7 becomes 5 and uses stars.get(4).
			if(templevel > Assets.stars.size || templevel <0) templevel = Assets.stars.size;
			Sprite starSel = Assets.stars.get(templevel-1);
			int starCount = templevel;
			// Always five stars; star i uses the level sprite when i is below the level. Level 3
			// gives three colored stars and two black ones.
			for(int i=0;i<=4;i++){
				Image star;
				if(starCount <=i)star =new Image(Assets.starblack);
				else star =new Image(starSel);
				Utils.resize1(star, "star");
				starTable.add(star).padRight(Utils.adjustWid(3));
			}
		}catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		
		// Clearing also drops the buddy buttons from the last call, because addFriendButton makes
		// new ones below.
		textArea.clear();
		Label name=new Label("Name ",style2);
		name.setFontScale(Utils.adjustWid1(24)/(name.getStyle().font.getBounds("M").height * 2));
		name.pack();
		textArea.add(name).width(name.getWidth()).padTop(Utils.adjustWid(5)).left().uniform();
		Label name_val=new Label(": "+player.getName(),style2);
		name_val.setFontScale(Utils.adjustWid1(24)/(name_val.getStyle().font.getBounds("M").height * 2));
		name_val.pack();
		textArea.add(name_val).width(name_val.getWidth()).padTop(Utils.adjustWid(5)).padLeft(Utils.adjustWid(5)).left().uniform();
		textArea.row();
		Label l=new Label("Level ",style2);
		l.setFontScale(Utils.adjustWid1(24)/(l.getStyle().font.getBounds("M").height * 2));
		l.pack();
		textArea.add(l).width(l.getWidth()).left();
		Label level=new Label(": "+String.valueOf(player.getNewLevel()),style2);
		level.setFontScale(Utils.adjustWid1(24)/(level.getStyle().font.getBounds("M").height * 2));
		level.pack();
		textArea.add(level).width(level.getWidth()).padLeft(Utils.adjustWid(5)).left().uniform();;
		textArea.row();
		Label highestWorth=new Label("Highest Worth ",style2);
		highestWorth.setFontScale(Utils.adjustWid1(24)/(highestWorth.getStyle().font.getBounds("M").height *2));
		highestWorth.pack();
		textArea.add(highestWorth).width(highestWorth.getWidth()).left().uniform();
		// Worth is cast to long, so any fraction is dropped: 1250.9 shows as the dollar sign
		// followed by 1250.
		Label highestWorth_val=new Label(": "+DollarConstants.dollarSign+String.valueOf((long)player.getHighestWorth()),style2);
		highestWorth_val.setFontScale(Utils.adjustWid1(24)/(highestWorth_val.getStyle().font.getBounds("M").height * 2));
		highestWorth_val.pack();
		textArea.add(highestWorth_val).width(highestWorth_val.getWidth()).padLeft(Utils.adjustWid(5)).left().uniform();
		textArea.row();
		Label numTickets=new Label("Number of Tickets ",style2);
		numTickets.setFontScale(Utils.adjustWid1(24)/(numTickets.getStyle().font.getBounds("M").height * 2));
		numTickets.pack();
		textArea.add(numTickets).width(numTickets.getWidth()).left().uniform();
		Label numTickets_val=new Label(": "+String.valueOf(player.getNumTickets()),style2);
		numTickets_val.setFontScale(Utils.adjustWid1(24)/(numTickets_val.getStyle().font.getBounds("M").height * 2));
		numTickets_val.pack();
		textArea.add(numTickets_val).width(numTickets_val.getWidth()).padLeft(Utils.adjustWid(5)).left().uniform();;
		textArea.row();
		// Claimed items are only listed in the 90-number game type.
		if(screen.pokerTable.type==TambolaGameType.TAMBOLA_90){
			Label numWins=new Label("Claimed Items ",style2);
			numWins.setFontScale(Utils.adjustWid1(24)/(numWins.getStyle().font.getBounds("M").height * 2));
			numWins.pack();
			textArea.add(numWins).width(numWins.getWidth()).padTop(Utils.adjustHgt(10)).left().uniform();
			Label winLabel =null;
			ArrayList <String> wins =new ArrayList<String>();
			for(String string : Assets.topBar.itemsMap.keySet())
			{
				ClaimItem item  =Assets.topBar.itemsMap.get(string);
				try{
					// Keeps each item key whose claim belongs to this player's id; a bad entry is
					// reported and skipped, and the rest are still checked.
					if(item.claimed && item.claimedBy.equals(player.player_rds_id))
					{
						wins.add(string);
					}
				}catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
			if(wins.size() != 0)
			{
				StringBuilder sb = new StringBuilder();
				// Joins with commas and ends with a period: two wins "A" and "B" give "A, B.".
				for(int i=0;i< wins.size();i++)
				{
					if(i == wins.size()-1)
					{
						sb.append(wins.get(i)).append(".");
					}else
					{
						sb.append(wins.get(i)).append(", ");
					}
				}
				winLabel  = new Label(": "+ sb.toString(), style2);
				winLabel.setFontScale(Utils.adjustWid1(24)/(winLabel.getStyle().font.getBounds("M").height * 2));
				winLabel.pack();
				
			}else{
				winLabel  = new Label(": NONE", style2);
				winLabel.setFontScale(Utils.adjustWid1(24)/(winLabel.getStyle().font.getBounds("M").height * 2));
				winLabel.pack();
			}
			if(winLabel !=null)
				textArea.add(winLabel).width(winLabel.getWidth()).padTop(Utils.adjustHgt(10)).padLeft(Utils.adjustWid(5)).left().uniform();
			textArea.row();
		}
		
		addFriendButton(player.playerInfo);
		// The friend check is skipped for the local player, whose id starts with the local
		// unaltered id; addFriendButton has already hidden both buttons for that case.
		if(!player.playerInfo.rdsid.startsWith(screen.game.gameParameters.pinfo.unAlteredRdsId))
		{
			// Reads the friends list under the bank's lock. The stored ids have the trailing
			// number removed, so the lookup strips it the same way.
			synchronized (screen.getGameBank().synchLock) 
			{
				if(screen.getGameBank().getFriendsRdsId().contains(StringsHelper
						.removeLastIntegerFromRdsIdIfAny(player.playerInfo.unAlteredRdsId)))
				{
					btn_addBuddy.setVisible(false);
					btn_buddyAdded.setVisible(true);
				}else
				{
					btn_addBuddy.setVisible(true);
					btn_buddyAdded.setVisible(false);
				}
			}
		}
		
		textArea.pack();
	}
	/**
	 * Adds two full-width rows: a clickable ADD BUDDY button and a half-transparent FRIENDS button
	 * that uses the same drawable for up and down. Both fields are replaced each call, and the one
	 * shared click listener is pointed at the newest player. Errors while building are ignored
	 * without reporting.
	 */
	public void addFriendButton(PlayerInfo pinfo)
	{
		try{
			TextButton.TextButtonStyle tStyle=new TextButton.TextButtonStyle(Assets.dialogbtn, Assets.dialogbtnclick, null, null); tStyle.font = Assets.font2;tStyle.fontColor=Color.BLACK;
			btn_addBuddy=new TextButton("ADD BUDDY", tStyle);
			btn_addBuddy.getLabel().setFontScale(Utils.adjustHgt1(12)/btn_addBuddy.getLabel().getStyle().font.getBounds("M").height);
			btn_addBuddy.pack();

			textArea.add(btn_addBuddy).width(btn_addBuddy.getWidth()).height(btn_addBuddy.getHeight()).padLeft(Utils.adjustWid1(5)).padRight(Utils.adjustWid1(5)).colspan(2).center();
			textArea.row();
			btn_addBuddy.setTouchable(Touchable.enabled);
			infoAddBuddyClickListener.setPlayerInfo(pinfo);
			btn_addBuddy.addListener(infoAddBuddyClickListener);
		}catch(Throwable e)
		{

		}
		try{
			TextButton.TextButtonStyle buddyAddedStyle = new TextButton.TextButtonStyle(Assets.dialogbtn, Assets.dialogbtn, null, null); 
			buddyAddedStyle.font = Assets.font2;buddyAddedStyle.fontColor=Color.BLACK;
			btn_buddyAdded = new TextButton("FRIENDS", buddyAddedStyle);
			btn_buddyAdded.getLabel().setFontScale(Utils.adjustHgt1(12)/btn_buddyAdded.getLabel().getStyle().font.getBounds("M").height);
			// Alpha 0.5 makes the FRIENDS button look disabled; it has no listener.
			btn_buddyAdded.setColor(btn_buddyAdded.getColor().r, btn_buddyAdded.getColor().g, btn_buddyAdded.getColor().b, 0.5f);
			btn_buddyAdded.pack();
			textArea.add(btn_buddyAdded).width(btn_buddyAdded.getWidth()).height(btn_buddyAdded.getHeight()).padLeft(Utils.adjustWid1(5)).padRight(Utils.adjustWid1(5)).colspan(2).center();
			textArea.row();
		}catch (Throwable e) {
		}
		if(pinfo.rdsid.startsWith(screen.game.gameParameters.pinfo.unAlteredRdsId))
		{
			btn_addBuddy.setVisible(false);
			btn_buddyAdded.setVisible(false);
		}
	}
	/**
	 * A single instance serves every detail view; setPlayerInfo is called by addFriendButton
	 * before the listener is attached.
	 */
	private class InfoAddBuddyClickListener extends ClickListener
	{
		private PlayerInfo pinfo;
		public void  setPlayerInfo(PlayerInfo pinfo)
		{
			this.pinfo = pinfo;
		}
		@Override
		public void clicked(InputEvent event, float x, float y) 
		{
			try
			{
				// The friend id is the player's unaltered id with its trailing number removed,
				// matching the form buildTextArea checks.
				String newUnAlteredRdsIdOfFriend = StringsHelper.removeLastIntegerFromRdsIdIfAny(pinfo.unAlteredRdsId);
				screen.getGameBank().addFriendRdsId(newUnAlteredRdsIdOfFriend);
				//Add this id to the failed request list
				screen.getGameBank().addFriendsFailedRdsIds(newUnAlteredRdsIdOfFriend);
				
			    // Detaching itself means a second click does nothing; the FRIENDS button then
			    // shows in its place.
			    btn_addBuddy.removeListener(this);
			    btn_addBuddy.setVisible(false);
			    btn_buddyAdded.setVisible(true);
				
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {}
				});
			   screen.game.startSendingBuddyRequest(newUnAlteredRdsIdOfFriend);
			}catch (Exception e) {
				ErrorHandler.handleException(e);
			}

		}

	}
	/**
	 * Hides every border first, so exactly one avatar shows a border after this call.
	 */
	public void highLightPlayer(ImageHolder1 imageHolder1) 
	{
		hideOtherBorders();
		imageHolder1.img.border.setVisible(true);
		highlightedImageHolder = imageHolder1;
		buildTextArea(imageHolder1.player);
	}

	public void hideOtherBorders() 
	{
		Set <Player> keyset = playerImagesMap.keySet();
		for(Player player : keyset)
		{
			ImageHolder1 holder = playerImagesMap.get(player);
			holder.img.border.setVisible(false);
		}
	}

	/**
	 * Adds only players not yet in the map, so calling it again after each table change does not
	 * duplicate avatars. The first player added while nothing is highlighted gets its details
	 * built at once.
	 */
	public void updatePlayers() 
	{
		for(Player p : screen.pokerTable.getPlayers())
		{
			if(playerImagesMap.containsKey(p) == false)
			{
				// Avatars are built at size 75.
				ImageHolder1 imgHolder  = buildImage1(p,screen,gameTable,75);
				imgHolder.player = p ;
				playerImagesMap.put(p, imgHolder);
				if(highlighted)imgHolder.img.border.setVisible(false);
				else 
				{
					buildTextArea(p);
					highlighted = true;
					highlightedImageHolder = imgHolder;
				}
				imgHolder.img.addListener(listener);
				scrollTable.add(imgHolder.img).padRight(Utils.adjustWid(5));
			}
		}
	}

	
	/**
	 * Swaps in a downloaded avatar once the downloader has a bitmap that has not been recycled.
	 * usingDownloadedImage stops the swap from repeating, and recycle is cleared so removePlayer
	 * won't recycle this holder's bitmap.
	 */
	public void updateImages() 
	{
		Set <Player> keyset = playerImagesMap.keySet();
		for(Player player : keyset)
		{
			ImageHolder1 holder = playerImagesMap.get(player);
			if(player != null)
			{
				try{
					if(player.playerImageURL!=null)
					{
						MWBitmap mw_bitmap = PlayingScreen.imageDownloader.getBitmap(player.playerImageURL);
						if(mw_bitmap != null && mw_bitmap.bitmap != null && !mw_bitmap.bitmap.isRecycled() && holder.usingDownloadedImage == false)
						{
							holder.img.img.setBitmap(mw_bitmap.bitmap);
							holder.usingDownloadedImage = true;
							holder.recycle = false;
						}
					}
				}catch (Exception e) 
				{
					ErrorHandler.handleException(e);
				}
			}
		}
	}
	/**
	 * Removes each avatar without re-laying out the row, then empties the map once. Removing keys
	 * while iterating keySet would throw ConcurrentModificationException, so the clear comes after
	 * the loop.
	 */
	public void removeAllPlayers() 
	{
		Set <Player> keyset = playerImagesMap.keySet();
		for(Player player : keyset)
		{

			removePlayer(player,false);
		}
		playerImagesMap.clear();
	}

	public void removePlayer(Player p)
	{
		removePlayer(p, true);
		playerImagesMap.remove(p);
	}

	/**
	 * Detaches the avatar, resets it, and recycles the holder's bitmap only when the holder still
	 * owns it. The rearrange flag lets bulk removal skip the re-layout for each player.
	 */
	public void removePlayer(Player p, boolean rearrange) 
	{

		if(playerImagesMap.containsKey(p))
		{
			ImageHolder1 imgHolder = playerImagesMap.get(p);
			scrollTable.removeActor(imgHolder.img);
			if(imgHolder.img != null)
			{
				imgHolder.img.reset();
				imgHolder.img = null;
			}
			if(imgHolder.recycle && imgHolder.bitmap != null)
			{
				imgHolder.bitmap.recycle();
				imgHolder.bitmap = null;
			}
			if(rearrange)reArrangeImages();
		}
	}

	/**
	 * Rebuilds the avatar row from the map's current key set, with 2 units of right padding
	 * instead of the 5 units updatePlayers uses.
	 */
	public void reArrangeImages()
	{
		scrollTable.reset();
		Set <Player> keyset = playerImagesMap.keySet();
		for(Player player : keyset)
		{
			scrollTable.add(playerImagesMap.get(player).img).padRight(Utils.adjustWid(2));
		}
	}
	/**
	 * The null check makes repeated calls do nothing after the first.
	 */
	public void cleanUp() 
	{
		if(table != null)
		{
			removeAllPlayers();
			try{
				table.clear();
			}catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			try{
				table.remove();
			}catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			table = null;
		}

	}
	public ImageHolder1 buildImage1(Player p, PlayingScreen screen,GameTable gameTable,int size) 
	{

		ImageHolder1 holder = new ImageHolder1();
		try{
			// A null key from buildPlayerImage is replaced with a fixed prefix plus the player's
			// id, so each player still gets a distinct key. If building fails, the holder is
			// returned without an image.
			String key = PlayerImagesPanel.buildPlayerImage(p,holder,screen);
			if(key == null)
			{
				key = "NO_IMAGE_FROM_SERVER"+p.player_rds_id;
			}
			holder.img = new CustomImage(screen,gameTable,key,holder,size,style2);
		}catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return holder;
	}

	public void showWinLabel(Player player, String rule_text) {
		if(player != null && rule_text != null)
		{
			try{
				ImageHolder1 holder = playerImagesMap.get(player);
				holder.img.showWinLabel(rule_text);
				// Invalidating makes the table lay out again around the new win label.
				table.invalidate();
			}catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
	}
}
