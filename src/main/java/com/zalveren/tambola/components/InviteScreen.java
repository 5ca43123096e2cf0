/*
 * Builds a full-screen invite overlay with two scrolling lists: friends fetched over HTTP on the
 * left, and players already at the game table on the right, plus a countdown label. The
 * constructor lays out backgrounds and headers, starts the friends request and creates the empty
 * players list. init then starts the countdown, and updatePlayers is called to move players who
 * have joined across to the right. The two lists stay exclusive: a friend whose id matches an
 * added player is skipped, and a player's arrival removes the matching friend row. Every widget
 * hangs off one root table on PlayingScreen.stageButtons, so remove detaches them all at once.
 */
package com.zalveren.tambola.components;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Expo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.server.NotificationManager;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.GameMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import com.mw.libgdxgeneral.ActorAccessor;

public class InviteScreen {

	/**
	 * Left list: the invite button in the first row, then one row per friend.
	 */
	Table friendsTable;
	
	Table playersTable;
	
	ScrollPane leftscroll;
	
	ScrollPane rightscroll;
	
	/**
	 * Holds the next number to display, since it is decremented right after each tick is
	 * scheduled.
	 */
	private int countdown = 0;
	
	Label countdown_label;
	
	/**
	 * Computed once in buildTicker and used as the first tween's target.
	 */
	private float countdown_label_fontscale = 1f;
	
	private PlayingScreen screen;
	
	private GameTable gameTable;
	
	private Label.LabelStyle style2;
	
	private TextButton.TextButtonStyle style;
	
	/**
	 * Players that already have a row on the right; containsRdsId checks incoming friends against
	 * this list.
	 */
	private ArrayList<Player> playersAdded;
	
	/**
	 * One row per friend rds_id, kept so removeFromFriends can find and detach the row when that
	 * friend joins.
	 */
	private HashMap<String, Table> friendsMap;
	
	/**
	 * Stays false until init has started the countdown.
	 */
	public boolean initOver = false;
	
	/**
	 * Root actor that owns every widget built here.
	 */
	private Table inviteScreen;

	/**
	 * Order matters: the root table must exist and be on the stage before the build methods add
	 * children to it, and the backgrounds are added before the scroll panes so the lists draw on
	 * top of them.
	 */
	public InviteScreen(PlayingScreen screen, GameTable gameTable) {
		this.screen = screen;
		
		this.gameTable = gameTable;
		
		this.style2 = new Label.LabelStyle();
		style2.font = Assets.font1;
		style2.fontColor = Color.BLACK;
		
		this.style = new TextButton.TextButtonStyle(Assets.dialogbtn, Assets.dialogbtnclick,
                null, null);
		style.font = Assets.font1;
        style.fontColor = Color.WHITE;
        
        this.playersAdded = new ArrayList<Player>();
        
        this.friendsMap = new HashMap<String, Table>();
        
        inviteScreen = new Table();
        inviteScreen.addActor(Assets.tempbgregion);
        PlayingScreen.stageButtons.addActor(inviteScreen);
        
        buildPanel();
        
        fetchFriends();
        
        buildPlayers();
        
        initOver = false;
		
	}

	public void init(int cd) {
		//One extra second for the initial delay before
		//the countdown is being shown
		this.countdown = cd + 1;
		
		// With cd = 5, buildTicker shows 6 and leaves countdown at 5; each later one-second tick
		// shows 5, 4, ... down to 0, and then no further tween is scheduled.
		buildTicker();
		
		this.initOver = true;
	}
	
	public void buildPanel() {
		try{
			// Actors draw in the order they are added, so the backgrounds go in first and the
			// headers are drawn over them.
			buildBGs();

			Image friendsHeader = new Image(Assets.bgHeader);
			Utils.resize1(friendsHeader, "bg_header");
			friendsHeader.setPosition(
					Utils.adjustX(113f),
					Utils.adjustY(165f));
			inviteScreen.addActor(friendsHeader);
			
			Image friendsHeaderText = new Image(Assets.yourfriendsHeaderText);
			Utils.resize1(friendsHeaderText, "your_friends_text");
			friendsHeaderText.setPosition(
					Utils.adjustX(190f),
					Utils.adjustY(156f));
			inviteScreen.addActor(friendsHeaderText);
			
			Image playersHeader = new Image(Assets.bgHeader);
			Utils.resize1(playersHeader, "bg_header");
			playersHeader.setPosition(
					Utils.adjustX(511f),
					Utils.adjustY(165f));
			inviteScreen.addActor(playersHeader);
			
			Image playersHeaderText = new Image(Assets.playersinthegameHeaderText);
			Utils.resize1(playersHeaderText, "players_in_the_game");
			playersHeaderText.setPosition(
					Utils.adjustX(531f),
					Utils.adjustY(156f));
			inviteScreen.addActor(playersHeaderText);
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}
	
	public void fetchFriends() {
		friendsTable = new Table();
		// Align value 2 is top in libGDX, so a short list sits at the top of the scroll area.
		friendsTable.align(2);
		
		leftscroll = new ScrollPane(friendsTable);
		leftscroll.setPosition(Utils.adjustX(120f), Utils.adjustY(463f));
		leftscroll.setSize(Utils.adjustWid(363f), Utils.adjustHgt(290f));
		friendsTable.setWidth(Utils.adjustWid(363f));
		
		inviteScreen.addActor(leftscroll);
		
		Button fbinvite = new Button(Assets.fbinvitefriends);
		Utils.resize1(fbinvite, "invite_fb_friends_btn");
		fbinvite.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
                try{
                	screen.postOnFB();
    			}catch (Throwable e) {
    			}
			}
		});
		
		friendsTable.add(fbinvite).width(fbinvite.getWidth()).height(fbinvite.getHeight()).colspan(3).center();
		
		// The query is built from the player's unaltered rds id.
		String query = AccountManager.getInstance().getTambolaFriendsQuery(
				screen.game.gameParameters.pinfo.unAlteredRdsId);

		// Only the string-success callback acts; a failed request leaves the list holding just the
		// invite button.
		MWHttpConnection friendsConnection = new MWHttpConnection(query, new MWHttpCallback() {
			
			@Override
			public void connectionSuccessful(final MWHttpConnection connection, final String data) {
				// The reply is handed to the render thread with postRunnable, so the scene graph
				// is only changed inside the libGDX loop.
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						updateFriends(data);
					}
				});
			}
			
			@Override
			public void connectionSuccessful(MWHttpConnection connection, byte[] result,
					int responseCode) {
				
			}
			
			@Override
			public void connectionFailed(MWHttpConnection connection, int responseCode, String response) {

			}
		});
		friendsConnection.fetch();
	}
	
	public void buildPlayers() {
		playersTable = new Table();
		playersTable.align(2);
		
		rightscroll = new ScrollPane(playersTable);
		rightscroll.setPosition(Utils.adjustX(517f), Utils.adjustY(463f));
		rightscroll.setSize(Utils.adjustWid(363f), Utils.adjustHgt(290f));

		inviteScreen.addActor(rightscroll);
	}
	
	/**
	 * A row matches when the given id starts with a stored key, so a player id that extends a
	 * friend's id still removes that friend. Only the first match is removed, and its map entry is
	 * kept; only the actor is detached.
	 */
	public void removeFromFriends(String rdsid) {
		try{
			Set<String> keys = friendsMap.keySet();
			Iterator<String> iter = keys.iterator();
			while(iter.hasNext()) {
				String key = iter.next();
				
				if(rdsid.startsWith(key)) {
					Table friendItem = friendsMap.get(key);
					friendsTable.removeActor(friendItem);

					// Asks for a fresh layout of the list after the row is removed.
					friendsTable.invalidateHierarchy();
					
					break;
				}
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Expects {"data":[{"rds_id":..,"name":..},...]}. Friends who are already players are skipped,
	 * and each new row holds an image, the name and a right-aligned chat button. Any JSON error
	 * goes to ErrorHandler and abandons the entries after it.
	 */
	public void updateFriends(String data) {
		try{
			JSONArray friendsJsonArray = new JSONObject(data).getJSONArray("data");
			
			for(int i = 0; i < friendsJsonArray.length(); i++) {
				JSONObject obj = friendsJsonArray.getJSONObject(i);
				
				final String rdsid = obj.getString("rds_id");
				
				if(!containsRdsId(rdsid)) {
					Table item = new Table();
					// Align value 16 is right in libGDX.
					item.align(16);

					Image img = new Image(Assets.temp_noimg);
					Utils.resize1(img, "temp_noimg");

					item.add(img).width(img.getWidth()).height(
							img.getHeight()).left();
					
					Label name = new Label(obj.getString("name"), style2);
					
					// The scale makes twice the height of "M" equal adjustWid1(32); e.g. if that
					// returns 32 and "M" is 10 tall, the scale is 1.6.
					name.setFontScale(
							Utils.adjustWid1(32f) / (name.getStyle().font.getBounds
				 					("M").height * 2));
					name.pack();
					item.add(name).width(name.getWidth()).height(
							name.getHeight()).padLeft(
									Utils.adjustWid1(5f)).expandX();
					
					Button chatButton = new Button(Assets.chat, Assets.chatclicked, null);
					Utils.resize1(chatButton, "chat_btn_default");
					chatButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
                            try{
								// The id is the current time plus a random fraction, so two taps
								// within the same millisecond are unlikely to collide.
								String msgid = String.valueOf(System.currentTimeMillis())
										+ String.valueOf(Math.random());
								GameMessage gameMessage = new GameMessage();
								gameMessage.setTitle("MSG");
								gameMessage.setMessage("\""+GameApplication.getInstance().getGameData().getUser().getDisplayName()
										+"\" is waiting for you to join his game, Tambola & Bingo.");
								gameMessage
										.setImageUrl("");
								gameMessage.setMsgId(msgid);

								// Sends to this row's friend, using the rdsid captured by the
								// listener.
								NotificationManager.sendNotificationUsingRdsId(
										screen.game.platFormSpecific.getActivity(),
										rdsid,
										gameMessage.toJsonString());
				    		}catch (Throwable e) {

				    		}
						}
					});
					
					item.add(chatButton).width(chatButton.getWidth()).height(
							chatButton.getHeight()).expandX().right().padLeft( Utils.adjustWid1(10f));
					
					item.pack();
					friendsTable.add(item).width(item.getWidth()).height(
							item.getHeight()).expandX().left().padTop(Utils.adjustHgt1(5f));
					
					friendsTable.row();
					
					// Recorded so the row can be found again when this friend joins the game.
					friendsMap.put(rdsid, item);
				}
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Returns true when any added player's id starts with the given friend id. It returns false on
	 * an empty list or on an exception.
	 */
	public boolean containsRdsId(String rdsid) {
		boolean result = false; 
		try{
			Iterator<Player> iter = playersAdded.iterator();
			while(iter.hasNext()) {
				Player player = iter.next();
				
				if(player.player_rds_id.startsWith(rdsid)) {
					result = true;
					break;
				}
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
		return result;
	}
	
	/**
	 * Safe to call repeatedly: contains (Player equality) stops a player from getting a second
	 * row. Each new player also removes the matching friend row. The per-player try keeps one
	 * failure from stopping the rest.
	 */
	public void updatePlayers() {
		try{
			for(Player player : gameTable.getPlayers()) {
				if(!playersAdded.contains(player)) {
                    try{
						// Added before the row is built, so a player whose row throws is not
						// retried on the next call.
						playersAdded.add(player);

						Table item = new Table();

						Image img = new Image(Assets.temp_noimg);
						Utils.resize1(img, "temp_noimg");

						item.add(img).width(img.getWidth()).height(
								img.getHeight()).left();

						Label name = new Label(player.player_name, style2);

						name.setFontScale(
								Utils.adjustWid1(32f) / (name.getStyle().font.getBounds
										("M").height * 2));
						name.pack();
						item.add(name).width(name.getWidth()).height(
								name.getHeight()).padLeft(
								Utils.adjustWid1(5f));

						item.pack();
						playersTable.add(item).width(item.getWidth()).height(
								item.getHeight()).expandX().left();

						playersTable.row();
						
						removeFromFriends(player.player_rds_id);
					}catch(Throwable e){
						ErrorHandler.handleException(e);
					}
				}
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Two equal nine-patch panels, the right one at x 509 and the left one at x 111; the headers
	 * in buildPanel sit over them.
	 */
	public void buildBGs() {
		Image playersBg = new Image(new NinePatchDrawable(
				Assets.pop_up_bg));
		playersBg.setSize(Utils.adjustWid(381f),
				Utils.adjustHgt(366f));
		playersBg.setPosition(Utils.adjustX(509f),
				Utils.adjustY(474f));
		inviteScreen.addActor(playersBg);
		
		Image friendsBg = new Image(new NinePatchDrawable(
				Assets.pop_up_bg));
		friendsBg.setSize(Utils.adjustWid(381f),
				Utils.adjustHgt(366f));
		friendsBg.setPosition(Utils.adjustX(111f),
				Utils.adjustY(474f));
		inviteScreen.addActor(friendsBg);
	}
	
	/**
	 * Shows the current countdown and starts a one-second tween whose trigger 4 (END in the tween
	 * engine) runs countdownTickCallback. It then decrements countdown, so the callback shows the
	 * next number.
	 */
	public void buildTicker() {
		//Ticker
		try{
			Label.LabelStyle labelStyle = new Label.LabelStyle(Assets.font1, Color.WHITE);
			labelStyle.background = new NinePatchDrawable(Assets.clock_bg);
			countdown_label = new Label(String.valueOf(countdown), labelStyle);
			countdown_label.setFontScale(
					Utils.adjustWid1(90f) / (countdown_label.getStyle().font.getBounds
							("M").height * 2));
			countdown_label_fontscale = countdown_label.getFontScaleX();
			countdown_label.setAlignment(1);
			countdown_label.pack();
			
			Tween.to(countdown_label, ActorAccessor.SCALE_XY, 1f).target(
					countdown_label_fontscale, countdown_label_fontscale).ease(Expo.OUT)
					.setCallback(countdownTickCallback).setCallbackTriggers(
							4).start(PlayingScreen.manager);
			
			countdown--;
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
		
		countdown_label.setPosition(Utils.adjustX(244f),
				Utils.adjustY(457f));
		countdown_label.setSize(Utils.adjustWid(133f),
				Utils.adjustHgt(82f));
		
		// Added last, so it draws above the lists.
		inviteScreen.addActor(countdown_label);
	}
	
	/**
	 * Killing the label's tweens breaks the callback chain, leaving the label on its last number.
	 * The null check covers the case where init never ran.
	 */
	public void stopTicker() {
		try{
			if(countdown_label != null) {
				PlayingScreen.manager.killTarget(countdown_label);
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}
	
	public void remove() {
		try{
			// Stops the ticker chain before the widgets leave the stage.
			PlayingScreen.manager.killTarget(countdown_label);
			inviteScreen.remove();
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Each call shows the current countdown. While it is still positive, the callback schedules
	 * another one-second tween with itself as the callback, forming a chain that ends once the
	 * label shows 0.
	 */
	TweenCallback countdownTickCallback = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			try{
				countdown_label.setText(String.valueOf(countdown));
				
				if(countdown > 0) {
					// Targets the label's current font scale, so each tween acts as a one-second
					// timer for the next tick.
					Tween.to(countdown_label, ActorAccessor.SCALE_XY, 1f).target(
							countdown_label.getFontScaleX(),
							countdown_label.getFontScaleY()).ease(Expo.OUT)
							.setCallback(countdownTickCallback).setCallbackTriggers(
									4).start(PlayingScreen.manager);
					countdown--;
				}
			}catch(Throwable e){
				ErrorHandler.handleException(e);
			}
		}
	};
}
