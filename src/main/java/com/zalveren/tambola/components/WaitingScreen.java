/*
 * Builds the pre-game waiting view as a Table added to PlayingScreen.stageButtons. It holds two
 * framed backgrounds with header images, a scroll pane of the player's tickets on the right, and a
 * scrollable grid of player avatars on the left. The constructor builds the fixed parts. init then
 * starts a countdown label driven by a chain of tweens, in which each tween's end callback shows
 * the next number and starts the next tween. updatePlayers adds avatars for newly seen players and
 * rebuilds the grid, and updateImages swaps in downloaded bitmaps. remove stops the tweens,
 * releases the avatars and detaches the view.
 */
package com.zalveren.tambola.components;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Expo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.activity.MWBitmap;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import com.mw.libgdxgeneral.ActorAccessor;

public class WaitingScreen {

	Table playersPanel;
	ScrollPane scroll;
	Label countdown_label;
	/**
	 * Presence of a key is how updatePlayers tells that a player already has an avatar.
	 */
	private HashMap<Player, ImageHolder> playerImagesMap;
	/**
	 * The number shown next on the label; init sets it one above the value passed in.
	 */
	private int countdown = 0;
	/**
	 * After every fourth avatar the grid starts a new row.
	 */
	public static int MAX_IMAGES_IN_A_ROW = 4;

	private Table waitingScreen;
	private PlayingScreen screen;
	private GameTable gameTable;
	private float countdown_label_fontscale = 1f;

	public WaitingScreen(PlayingScreen screen, GameTable gameTable) {
		this.screen = screen;
		this.gameTable = gameTable;
		waitingScreen = new Table();
		// Added first so it draws beneath every later child; remove() clears this shared static
		// reference.
		waitingScreen.addActor(Assets.tempbgregion);

		// The view is on the stage from construction, before init starts the countdown.
		PlayingScreen.stageButtons.addActor(waitingScreen);

		buildPanel();
		buildTickets();
		buildPlayers();

		initOver = false;
	}

	/**
	 * Worked example: init(3) sets countdown to 4. buildTicker shows 4, and each tween end then
	 * shows 3, 2, 1 and finally 0, after which no further tween starts.
	 */
	public void init(int cd) {
		countdown = cd + 1;
		buildTicker();
		initOver = true;
	}

	/**
	 * The backgrounds go in first so the header images draw over them. A throwable skips the rest
	 * of the panel and is reported.
	 */
	public void buildPanel() {
		try {
			buildBGs();

			Image img = new Image(Assets.bgHeader);
			Utils.resize1(img, "bg_header");
			img.setPosition(Utils.adjustX(113), Utils.adjustY(165));
			waitingScreen.addActor(img);

			img = new Image(Assets.waitingHeaderText);
			Utils.resize1(img, "waiting_text");
			img.setPosition(Utils.adjustX(227), Utils.adjustY(156));
			waitingScreen.addActor(img);

			img = new Image(Assets.bgHeader);
			Utils.resize1(img, "bg_header");
			img.setPosition(Utils.adjustX(511), Utils.adjustY(165));
			waitingScreen.addActor(img);

			img = new Image(Assets.yourTicketsHeaderText);
			Utils.resize1(img, "your_ticket_text");
			img.setPosition(Utils.adjustX(593), Utils.adjustY(156));
			waitingScreen.addActor(img);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Two equal nine-patch frames: the right one at x 509 backs the tickets, the left one at x 111
	 * backs the players.
	 */
	public void buildBGs() {

		Image bg = new Image(new NinePatchDrawable(Assets.pop_up_bg));
		bg.setSize(Utils.adjustWid(381), Utils.adjustHgt(366));
		bg.setPosition(Utils.adjustX(509), Utils.adjustY(474));
		waitingScreen.addActor(bg);

		bg = new Image(new NinePatchDrawable(Assets.pop_up_bg));
		bg.setSize(Utils.adjustWid(381), Utils.adjustHgt(366));
		bg.setPosition(Utils.adjustX(111), Utils.adjustY(474));
		waitingScreen.addActor(bg);

	}

	/**
	 * For each ticket in gameTable, this builds a display Ticket, fills it from the stored data
	 * and scales it to a fixed height. TAMBOLA_90 tickets stack vertically, while TAMBOLA_75
	 * tickets sit side by side in one row. Any other type leaves the ticket unsized and adds
	 * nothing to the table.
	 */
	public void buildTickets() {

		float padx;
		float pady;
		float temphgt;
		float tempwid;

		Table table = new Table();
		// 1 = center alignment
		table.align(1);

		// This local pane is separate from the scroll field, which holds the players pane that
		// addImageToTable scrolls.
		ScrollPane scroll = new ScrollPane(table);

		for (int i = 0; i < gameTable.tickets.size(); i++) {
			Ticket t = Ticket.generateTicket(null, gameTable.type,
					gameTable.ctable, gameTable, false, i);
			if (gameTable.type == TambolaGameType.TAMBOLA_90) {
				padx = 3;
				pady = 3;
				t.constructCells(Utils.adjustWid(36),
						Utils.adjustHgt(36), Utils.adjustWid(padx),
						Utils.adjustHgt(pady), Assets.font1,
						23.04f);
				t.populateTicketFrom(gameTable.tickets.get(i));
				temphgt = Utils.adjustHgt(116);
				// The width keeps the aspect ratio; for example, a 300 by 120 ticket scaled to
				// height 116 becomes 300 * 116 / 120 = 290 wide.
				tempwid = t.getWidth() * temphgt / t.getHeight();
				t.setSize(tempwid, temphgt);
			} else if (gameTable.type == TambolaGameType.TAMBOLA_75) {
				padx = 3;
				pady = 3;
				t.constructCells(Utils.adjustWid(43.5f),
						Utils.adjustHgt(44), Utils.adjustWid(padx),
						Utils.adjustHgt(pady), Assets.font1,
						28.16f);
				t.populateTicketFrom(gameTable.tickets.get(i));
				temphgt = Utils.adjustHgt(270);
				tempwid = t.getWidth() * temphgt / t.getHeight();
				t.setSize(tempwid, temphgt);
			}

			if (gameTable.type == TambolaGameType.TAMBOLA_90) {
				// The last ticket gets no trailing padding, so the 15-unit gaps appear only
				// between tickets.
				if (i == gameTable.tickets.size() - 1) {
					table.add(t).width(t.getWidth()).height(t.getHeight());
				} else {
					table.add(t).width(t.getWidth()).height(t.getHeight())
							.padBottom(Utils.adjustWid(15));
				}
				table.row();
			} else if (gameTable.type == TambolaGameType.TAMBOLA_75) {
				if (i == gameTable.tickets.size() - 1) {
					table.add(t).width(t.getWidth()).height(t.getHeight());
				} else {
					table.add(t).width(t.getWidth()).height(t.getHeight())
							.padRight(Utils.adjustWid(15));
				}
			}

		}

		scroll.setPosition(Utils.adjustX(517), Utils.adjustY(463));
		scroll.setSize(Utils.adjustWid(363), Utils.adjustHgt(290));
		scroll.setScrollingDisabled(false, false);
		waitingScreen.addActor(scroll);
	}

	/**
	 * Creates an empty avatar map and grid; avatars arrive later through updatePlayers.
	 */
	public void buildPlayers() {

		playerImagesMap = new HashMap<Player, ImageHolder>();
		playersPanel = new Table();
		// 1 = center alignment
		playersPanel.align(1);
		scroll = new ScrollPane(playersPanel);
		scroll.setPosition(Utils.adjustX(120), Utils.adjustY(463));
		scroll.setSize(Utils.adjustWid(363), Utils.adjustHgt(290));
		scroll.setScrollingDisabled(false, false);
		scroll.setSmoothScrolling(true);
		waitingScreen.addActor(scroll);
	}

	public boolean initOver = false;

	/**
	 * Runs at the end of each tween. It displays the current countdown and, while that is above
	 * zero, starts another one-unit tween with this same callback and decrements. Trigger 4 is
	 * TweenCallback.END.
	 */
	TweenCallback countdownTickCallback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			try {
				countdown_label.setText(String.valueOf(countdown));
				if (countdown > 0) {
					Tween.to(countdown_label, ActorAccessor.SCALE_XY, 1)
							.target(countdown_label.getFontScaleX(),
									countdown_label.getFontScaleY())
							.ease(Expo.OUT).setCallback(countdownTickCallback)
							.setCallbackTriggers(4)
							.start(PlayingScreen.manager);
					countdown--;
				}
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
	};

	public void buildTicker() {
		try {
			Label.LabelStyle style = new Label.LabelStyle(Assets.font1, Color.WHITE);
			style.background = new NinePatchDrawable(Assets.clock_bg);
			countdown_label = new Label(String.valueOf(countdown), style);

			// The scale makes twice the height of "M" equal adjustWid1(90). For example, with
			// adjustWid1(90) = 90 and an "M" 15 high, the scale is 90 / 30 = 3.
			countdown_label
					.setFontScale(Utils.adjustWid1(90)
							/ (countdown_label.getStyle().font.getBounds("M").height * 2));
			// Saved so the first tween targets the computed scale.
			countdown_label_fontscale = countdown_label.getFontScaleX();
			// 1 = center alignment
			countdown_label.setAlignment(1);
			countdown_label.pack();
			Tween.to(countdown_label, ActorAccessor.SCALE_XY, 1)
					.target(countdown_label_fontscale,
							countdown_label_fontscale).ease(Expo.OUT)
					.setCallback(countdownTickCallback)
					.setCallbackTriggers(4)
					.start(PlayingScreen.manager);
			// The label was created showing the value before this decrement, so the first callback
			// shows the next lower number.
			countdown--;
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		countdown_label.setPosition(Utils.adjustX(244), Utils.adjustY(457));
		// This fixed clock-box size replaces the size that pack() computed.
		countdown_label.setSize(Utils.adjustWid(133), Utils.adjustHgt(82));
		waitingScreen.addActor(countdown_label);
	}

	public void stopTicker() {
		try {
			if (countdown_label != null) {
				// Killing every tween on the label breaks the callback chain, and countdown keeps
				// its current value. The null check covers a call made before init.
				PlayingScreen.manager.killTarget(countdown_label);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Rebuilds the grid in gameTable.getPlayers() order using a 1-based index. Players 1 to 3 get
	 * right padding, player 4 ends the row, and player 5 starts a new row. Scrolling to the right
	 * end is posted with postRunnable, so it runs in a later frame instead of during this rebuild.
	 */
	public void addImageToTable() {
		playersPanel.clear();
		List<Player> keyset = gameTable.getPlayers();
		int index = 0;
		for (Player player : keyset) {
			ImageHolder holder = playerImagesMap.get(player);
			index++;
			if ((index % MAX_IMAGES_IN_A_ROW) == 0) {
				playersPanel.add(holder.img).padBottom(Utils.adjustHgt(9));
				playersPanel.row();
			} else {
				playersPanel.add(holder.img).padRight(Utils.adjustWid(10))
						.padBottom(Utils.adjustHgt(10));
			}
		}

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					if (scroll != null) {
						scroll.setScrollPercentX(100);
					}
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});
	}

	/**
	 * For each player with an image URL, asks the downloader for a bitmap. A present, non-recycled
	 * bitmap is set on the avatar once, and usingDownloadedImage makes later calls skip that
	 * avatar. Setting recycle to false stops removePlayer from recycling holder.bitmap. Exceptions
	 * are caught per player, so one failure does not stop the loop.
	 */
	public void updateImages() {
		Set<Player> keyset = playerImagesMap.keySet();
		for (Player player : keyset) {
			ImageHolder holder = playerImagesMap.get(player);
			if (player != null) {
				try {
					if (player.playerImageURL != null) {
						MWBitmap mw_bitmap = PlayingScreen.imageDownloader
								.getBitmap(player.playerImageURL);
						if (mw_bitmap != null) {
							if ((mw_bitmap.bitmap != null)
									&& (!mw_bitmap.bitmap.isRecycled())) {
								if (!holder.usingDownloadedImage) {
									holder.img.setBitmap(mw_bitmap.bitmap);
									holder.usingDownloadedImage = true;
									holder.recycle = false;
								}
							}
						}
					}
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		}
	}

	/**
	 * Only adds players: players who left keep their avatars until removePlayer is called. The
	 * grid is rebuilt only when at least one avatar was created, at size 75.
	 */
	public void updatePlayers() {
		boolean update = false;
		for (Player p : gameTable.getPlayers()) {
			if (!playerImagesMap.containsKey(p)) {
				ImageHolder imgHolder = PlayerImagesPanel.buildImage(p, screen,
						gameTable, 75, true);
				playerImagesMap.put(p, imgHolder);
				update = true;
			}
		}
		if (update) {
			addImageToTable();
		}
	}

	/**
	 * Each removal passes false so the grid is not rebuilt once per player. The map is cleared
	 * after the loop, because removing entries while iterating its keySet would throw
	 * ConcurrentModificationException.
	 */
	public void removeAllPlayers() {
		Set<Player> keyset = playerImagesMap.keySet();
		for (Player player : keyset) {
			removePlayer(player, false);
		}
		playerImagesMap.clear();
	}

	/**
	 * The grid is rebuilt before the map entry is dropped, and that rebuild iterates
	 * gameTable.getPlayers(), not the map.
	 */
	public void removePlayer(Player p) {
		removePlayer(p, true);
		playerImagesMap.remove(p);
	}

	public void removePlayer(Player p, boolean rearrage) {
		if (playerImagesMap.containsKey(p)) {
			ImageHolder imgHolder = playerImagesMap.get(p);
			playersPanel.removeActor(imgHolder.img);
			// Only a holder flagged with recycle has its bitmap recycled; updateImages clears the
			// flag once a downloaded bitmap is shown.
			if (imgHolder.recycle) {
				if (imgHolder.bitmap != null) {
					imgHolder.bitmap.recycle();
					imgHolder.bitmap = null;
				}
			}
			if (rearrage) {
				reArrangeImages();
			}
		}
	}

	/**
	 * reset() clears the table's children and its layout defaults before addImageToTable refills
	 * it.
	 */
	public void reArrangeImages() {
		playersPanel.reset();
		addImageToTable();
	}

	/**
	 * Tweens are killed first so no callback touches the label after removal. The nested tries let
	 * detaching go ahead even if clearing fails. Because playersPanel is then set to null, a
	 * second call skips the avatar cleanup.
	 */
	public void remove() {
		try {
			PlayingScreen.manager.killTarget(countdown_label);
			if (playersPanel != null) {
				removeAllPlayers();
				try {
					playersPanel.clear();
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
				try {
					playersPanel.remove();
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
				playersPanel = null;
			}
			Assets.tempbgregion = null;
			waitingScreen.remove();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
}
