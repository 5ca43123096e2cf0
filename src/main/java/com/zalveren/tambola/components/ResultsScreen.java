/*
 * Builds the end-of-game results panel on PlayingScreen's shared button stage and credits the
 * player's winnings in the same pass. The constructor picks the 75-ball layout for TAMBOLA_75 and
 * the 90-ball layout for any other type. Both builders read the winners map taken from the screen,
 * add the power-up bonus, apply the power-up multiplier, add a positive total to the game bank,
 * upload the score and update stats. The 90-ball layout lists one row per winning player through
 * getWinsOf and addItemToTable, which uses getImage for avatars. Each construction credits coins
 * and stats again.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.commonutils.U;
import com.mw.libgdxgeneral.RoundedCornerImage;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ResultsScreen {
	private Label.LabelStyle style;
	private PlayingScreen screen;
	private Table table;
	/**
	 * Same map instance as screen.winners, keyed by rule name; the 75-ball layout reads values as
	 * "true" flags, the 90-ball layout as player ids.
	 */
	private HashMap<String, String> results;

	public ResultsScreen(PlayingScreen screen, TambolaGameType type) {
		this.screen = screen;
		results = screen.winners;
		style = new Label.LabelStyle(Assets.font1, Color.WHITE);

		// Any type other than TAMBOLA_75, including null, takes the 90-ball layout.
		if (type == TambolaGameType.TAMBOLA_75) {
			buildScreenT75();
			screen.anims.playSound(Assets.s_win);
		} else {
			buildScreenT90();
			screen.anims.playSound(Assets.s_win_bingo);
		}

		screen.needExitDialog = false;
	}

	/**
	 * Lays out a centred panel with the win amount, level, win-count image and buttons, and
	 * applies the winnings to bank and stats.
	 */
	public void buildScreenT75() {
		table = new Table();
		PlayingScreen.stageButtons.addActor(table);

		table.setBackground(new NinePatchDrawable(Assets.result_bg));

		Image resultBalls = new Image(Assets.result_balls);
		Utils.resize1(resultBalls,"result_bingo_design_overlay");
		resultBalls.pack();
		// Added as a free actor rather than a cell, so it can be placed by hand at the end once
		// the table's packed size is known.
		table.addActor(resultBalls);

		Image title = new Image(Assets.result_title);
		Utils.resize1(title,"result_bingo_text");
		table.add(title).width(title.getWidth()).height(title.getHeight());
		table.row();

		double myWinAmount = screen.winAmount;
		double wonTickets = 0;
		Set<String> keyset = results.keySet();
		// Each rule whose value is exactly "true" counts as one won ticket and adds one BINGO
		// prize, whatever the rule key. For example, two "true" entries with a BINGO prize of 500,
		// winAmount 0, bonus 100 and multiplier 2 give (0 + 1000 + 100) * 2 = 2200.
		for (String rule : keyset) {
			String value = results.get(rule);
			if (value != null && value.equals("true")) {
				myWinAmount += screen.winPrizes.get(ChannelCommunicator.BINGO).longValue();
				wonTickets++;
			}
		}

		// The power-up bonus is added before the multiplier, so it is multiplied too.
		myWinAmount += screen.extraMoneyFromPowerUps;
		myWinAmount *= screen.powerupScoreMultiplier;

		// add screen for money won
		Table outerTable = new Table();
		outerTable.setBackground(new NinePatchDrawable(Assets.result_smallscreen_overlay));

		Table contentTable = new Table();

		Image levelImage = new Image(Assets.result_bingo_level);
		Utils.resize1(levelImage,"result_level_display");

		Image goldImage = new Image(Assets.result_bingo_gold);
		Utils.resize1(goldImage,"result_coin_display");

		Table levelTable = new Table();
		Table goldTable = new Table();

		Label.LabelStyle textStyle = new Label.LabelStyle(Assets.font1, Color.WHITE);
		textStyle.background = new NinePatchDrawable(Assets.result_text_bg);

		// Projects the balance after the win, since the bank itself is only credited further down.
		double finalamount = screen.getGameBank().getAvailableCoins()
				+ myWinAmount;
		int levelVal = screen.returnLevel(finalamount);

		Label level = new Label("" + levelVal, textStyle);
		// Scales the font so the "M" glyph is half of adjustWid1(32) tall. If "M" measures 20 and
		// adjustWid1(32) is 32, the scale is 32 / 40 = 0.8, giving a 16-unit glyph.
		level.setFontScale(
				Utils.adjustWid1(32)
						/ (level.getStyle().font.getBounds("M").height * 2));
		level.pack();

		// The cast to long drops any fractional part of the win before commas are inserted.
		Label gold = new Label(U.r1
				+ Utils.insertCommas(String.valueOf((long) myWinAmount)),
				textStyle);
		gold.setFontScale(
				Utils.adjustWid1(32)
						/ (gold.getStyle().font.getBounds("M").height * 2));
		gold.pack();

		levelTable.add(levelImage).width(levelImage.getWidth())
				.height(levelImage.getHeight());
		levelTable.add(level).width(level.getWidth()).height(level.getHeight());
		levelTable.pack();

		Label buychips = new Label("GET CHIPS", textStyle);
		buychips.setFontScale(
				Utils.adjustWid1(32)
						/ (buychips.getStyle().font.getBounds("M").height * 2));
		buychips.pack();
		buychips.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					// Any exception from the click is swallowed without logging.
					screen.launchInAppAndExit("RESULT SCREEN");
				} catch (Throwable t) {
				}
			}
		});
		goldTable.add(buychips).width(buychips.getWidth())
				.height(buychips.getHeight()).padRight(Utils.adjustWid1(5));
		goldTable.add(gold).width(gold.getWidth()).height(gold.getHeight());
		goldTable.add(goldImage).width(goldImage.getWidth())
				.height(goldImage.getHeight());
		goldTable.pack();

		contentTable
				.add(levelTable).width(levelTable
						.getWidth()).height(levelTable
								.getHeight())
				.expandX().left();
		
		// The multiplier label appears only above 1 and sits centred between the level and gold
		// cells.
		if(screen.powerupScoreMultiplier > 1){
			Label multiplier = new Label("X" + String.valueOf(screen.powerupScoreMultiplier), textStyle);
			multiplier.setFontScale(
					Utils.adjustWid1(32)
							/ (multiplier.getStyle().font.getBounds("M").height * 2));
			multiplier.pack();
			contentTable.add(multiplier).width(multiplier
					.getWidth()).height(multiplier
							.getHeight())
			.expandX().center();
		}
		
		contentTable
				.add(goldTable).width(goldTable
						.getWidth()).height(goldTable
								.getHeight())
				.expandX().right();

		// start next row
		outerTable.add(contentTable).fillX();
		contentTable.pack();
		outerTable.row();

		// winner image depends on the number of won tickets
		Image winImage = null;

		// Zero tickets shows the lost image; 3 and 2 get their own images; every other count,
		// including more than 3, uses the single-bingo image. The 75-ball win stat grows by the
		// ticket count only when at least one ticket won.
		if (wonTickets == 0) {
			winImage = new Image(Assets.result_bingo_lost);
			Utils.resize1(winImage,"result_bingo_lost");
		} else {
			if (wonTickets == 3) {
				winImage = new Image(Assets.result_3bingo);
				Utils.resize1(winImage, "result_3bingo");
			} else if (wonTickets == 2) {
				winImage = new Image(Assets.result_2bingo);
				Utils.resize1(winImage, "result_2bingo");
			} else {
				winImage = new Image(Assets.result_1bingo);
				Utils.resize1(winImage, "result_1bingo");
			}
			screen.game.gameParameters.stats
					.setPlayerWon_T75(screen.game.gameParameters.stats
							.getPlayerWon_T75() + wonTickets);
		}

		// add image if applicable
		if (winImage != null) {
			outerTable.add(winImage)
					.width(winImage.getWidth()).height(
							winImage.getHeight())
					.padLeft(Utils.adjustWid1(75)).padRight(Utils.adjustWid1(75))
					.padBottom(Utils.adjustHgt1(10));
		}

		// SET AMOUNT BEING WON AND UPLOAD IT TO SERVER
		if (myWinAmount > 0) {
			// Only a positive total reaches the bank, the upload and the biggest-win check, and
			// that check compares the multiplied total.
			screen.getGameBank().setAvailableCoins(
					screen.getGameBank().getAvailableCoins() + myWinAmount);
			screen.game.platFormSpecific.uploadScoreToMW();

			if (myWinAmount > screen.game.gameParameters.stats
					.getBiggestWon_T75()) {
				screen.game.gameParameters.stats
						.setBiggestWon_T75(myWinAmount);
			}
		}
		outerTable.pack();

		table.add(outerTable).width(outerTable
				.getWidth()).height(outerTable
						.getHeight());
		table.pack();
		// Centring only works after pack(), which fixes the table's width and height.
		table.setPosition(
				Assets.CAMERA_WIDTH / 2 - table.getWidth() / 2,
				Assets.CAMERA_HEIGHT / 2 - table.getHeight() / 2);

		Button close = new Button(Assets.cancel, Assets.canceltouch);
		Utils.resize1(close,"cancel");
		
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					PlayingScreen.imageDownloader
							.setImageDownloadCallback(null);
					screen.exitGame(true);
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
			}
		});
		table.addActor(close);
		// Half of the close button's width hangs past the table's right edge, and its top lines up
		// with the table's top.
		close.setPosition(
				table.getWidth()
						- (close.getWidth() / 2),
				table.getHeight()
						- close.getHeight());

		Button fbshare = new Button(Assets.fbshare, Assets.fbshare_touch);
		Utils.resize1(fbshare,"btn_fbshare");
		fbshare.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					screen.shareOnFB();
				} catch (Throwable t) {
				}
			}
		});
		table.addActor(fbshare);
		// The share button sits 13 units left of close and 10 lower.
		fbshare.setPosition(close.getX() - fbshare.getWidth() - Utils.adjustWid1(13),
				close.getY() - Utils.adjustHgt1(10));
		
		Label fbinvite = new Label("+ INVITE", textStyle);
		fbinvite.setFontScale(
				Utils.adjustWid1(32)
						/ (fbinvite.getStyle().font.getBounds("M").height * 2));
		fbinvite.pack();
		fbinvite.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					screen.postOnFB();
				} catch (Throwable t) {
				}
			}
		});
		table.addActor(fbinvite);
		// The invite label is placed at the left edge, 10 units below the share button.
		fbinvite.setPosition(Utils.adjustWid1(13),
				fbshare.getY() - Utils.adjustHgt1(10));

		// The overlay goes in the top-right corner, inset 13 across and 10 down, using the final
		// table size.
		resultBalls.setPosition(
				table.getWidth()
						- resultBalls.getWidth()
						- Utils.adjustWid1(13),
				table.getHeight()
						- resultBalls.getHeight()
						- Utils.adjustHgt1(10));
	}

	/**
	 * Returns the first avatar whose map key ends with id, or null when none matches or the lookup
	 * throws. HashMap order decides which entry wins if several keys match.
	 */
	public RoundedCornerImage getImage(String id) {
		try {

			Set<String> keyset = screen.pokerTable.imgsMap.keySet();
			for (String key : keyset) {
				if (key.endsWith(id)) {
					RoundedCornerImage rimg = screen.pokerTable.imgsMap
							.get(key);
					return rimg;
				}
			}

		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		return null;
	}

	/**
	 * Collects every rule whose winner value equals playerid. With isme set, it also adds one to
	 * the 90-ball win stat when FULL_HOUSE is among them, so each call with isme counts again.
	 */
	public ArrayList<String> getWinsOf(String playerid, boolean isme) {
		ArrayList<String> rules = new ArrayList<String>();
		try {
			Set<String> keyset = results.keySet();
			for (String name : keyset) {
				String rdsid = results.get(name);
				// A null map value throws here; the catch logs it, and the rules gathered so far
				// are returned.
				if (rdsid.equals(playerid)) {
					rules.add(name);

					if (isme) {
						if (name.equals(ChannelCommunicator.FULL_HOUSE)) {
							screen.game.gameParameters.stats
									.setPlayerWon_T90(screen.game.gameParameters.stats
											.getPlayerWon_T90() + 1);
						}
					}
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		return rules;
	}

	/**
	 * Appends one row to items: an optional avatar, "YOU" or the player's name, the rules text and
	 * a medal. Any exception is logged and no row is added.
	 */
	public void addItemToTable(String rdsId, String rules, Table items) {
		try {

			Label name = null;

			if (rdsId
					.equals(screen.game.gameParameters.pinfo
							.rdsid)) {
				name = new Label("YOU", style);
			} else {
				name = new Label(screen.communicator.getPlayerName(rdsId),
						style);
			}
			name.setFontScale(Utils.adjustWid1(25)
					/ (name.getStyle().font.getBounds("M").height * 2));
			name.pack();
			// 8 = left alignment
			name.setAlignment(8);

			Label wonwhat = new Label(rules, style);
			wonwhat.setFontScale(Utils.adjustWid1(25)
					/ (wonwhat.getStyle().font.getBounds("M").height * 2));
			wonwhat.pack();
			wonwhat.setAlignment(8);

			Image medal = new Image(Assets.result_tambola_medal);
			Utils.resize1(medal,"result_tambola_medal");

			RoundedCornerImage image = getImage(rdsId);

			Table item = new Table();
			item.setBackground(new NinePatchDrawable(
					Assets.result_tambola_item_bg));

			if (image != null) {
				item.add(image).width(image
						.getWidth())
						.height(image.getHeight()).left();
			}

			// uniform() gives the name and rules cells equal size, so their columns line up across
			// rows.
			item.add(name).expandX().uniform().padLeft(Utils.adjustWid(5));
			item.add(wonwhat).expandX().uniform().left();
			item.add(medal).width(medal.getWidth())
					.height(medal.getHeight()).right();

			items.add(item).expand().fillX();
			items.row();

		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Lays out a full-screen panel with a scrolling list of winners, one row per player. The local
	 * player comes first, and the winnings are applied to bank and stats.
	 */
	public void buildScreenT90() {

		table = new Table();
		// Sized to the whole camera, so the centring below yields position 0,0: CAMERA_WIDTH / 2 -
		// CAMERA_WIDTH / 2.
		table.setSize(Assets.CAMERA_WIDTH, Assets.CAMERA_HEIGHT);
		PlayingScreen.stageButtons.addActor(table);

		table.setBackground(new NinePatchDrawable(Assets.result_bg));

		Image resultBalls = new Image(Assets.result_balls);
		Utils.resize1(resultBalls,"result_tambola_design_overlay");
		resultBalls.pack();
		table.addActor(resultBalls);

		Image title = new Image(Assets.result_title);
		Utils.resize1(title,"result_tambola_text");
		table.add(title).width(title.getWidth()).height(title.getHeight());
		table.row();

		Table items = new Table();
		ScrollPane scroll = new ScrollPane(items);

		double myWinAmount = screen.winAmount;
		ArrayList<String> rulesOver = new ArrayList<String>();

		// The local player's row is added first so it heads the list, and all their rules go into
		// rulesOver so they are not listed again.
		ArrayList<String> myWins = getWinsOf(screen.game.gameParameters.pinfo
				.rdsid, true);
		if (myWins.size()>0) {
			// DATA TO DISPLAY WINNING PLAYER

			String rulesWon = "";
			for (String rule : myWins) {
				rulesOver.add(rule);
				// The label shows each prize times the multiplier without the bonus, while the
				// total sums the raw prizes. With prizes 100 and 200, bonus 50 and multiplier 2,
				// the labels show $200 and $400 and the total is (0 + 300 + 50) * 2 = 700.
				rulesWon = rulesWon + rule + " ($" + screen.winPrizes.get(rule).longValue()
						* (screen.powerupScoreMultiplier) + ")" + "\n";
				
				myWinAmount += screen.winPrizes.get(rule).longValue();
			}

			addItemToTable(screen.game.gameParameters.pinfo
					.rdsid, rulesWon, items);
		}
		
		myWinAmount += screen.extraMoneyFromPowerUps;
		myWinAmount *= screen.powerupScoreMultiplier;
		
		// Each rule is checked in a fixed order. When it is not yet listed, its winner's full rule
		// set is gathered into one row, and every one of those rules is marked done, so a player
		// with several rules gets a single row. If the rule has no entry, winner is null, the list
		// comes back empty and addItemToTable throws into its catch, so no row appears.
		if(!rulesOver.contains(ChannelCommunicator.EARLY_FIVE)){
			String winner = results.get(ChannelCommunicator.EARLY_FIVE);
			ArrayList<String> wins = getWinsOf(winner, false);
			String rulesWon = "";
			for (String rule : wins) {
				rulesOver.add(rule);

				rulesWon = rulesWon + rule + "\n";
			}
			addItemToTable(winner, rulesWon, items);
		}

		if(!rulesOver.contains(ChannelCommunicator.FOUR_CORNERS)){
			String winner = results.get(ChannelCommunicator.FOUR_CORNERS);
			ArrayList<String> wins = getWinsOf(winner, false);
			String rulesWon = "";
			for (String rule : wins) {
				rulesOver.add(rule);

				rulesWon = rulesWon + rule + "\n";
			}
			addItemToTable(winner, rulesWon, items);
		}

		if(!rulesOver.contains(ChannelCommunicator.TOP_LINE)){
			String winner = results.get(ChannelCommunicator.TOP_LINE);
			ArrayList<String> wins = getWinsOf(winner, false);
			String rulesWon = "";
			for (String rule : wins) {
				rulesOver.add(rule);

				rulesWon = rulesWon + rule + "\n";
			}
			addItemToTable(winner, rulesWon, items);
		}

		if(!rulesOver.contains(ChannelCommunicator.MIDDLE_LINE)){
			String winner = results.get(ChannelCommunicator.MIDDLE_LINE);
			ArrayList<String> wins = getWinsOf(winner, false);
			String rulesWon = "";
			for (String rule : wins) {
				rulesOver.add(rule);

				rulesWon = rulesWon + rule + "\n";
			}
			addItemToTable(winner, rulesWon, items);
		}

		if(!rulesOver.contains(ChannelCommunicator.LAST_LINE)){
			String winner = results.get(ChannelCommunicator.LAST_LINE);
			ArrayList<String> wins = getWinsOf(winner, false);
			String rulesWon = "";
			for (String rule : wins) {
				rulesOver.add(rule);

				rulesWon = rulesWon + rule + "\n";
			}
			addItemToTable(winner, rulesWon, items);
		}

		if(!rulesOver.contains(ChannelCommunicator.FULL_HOUSE)){
			String winner = results.get(ChannelCommunicator.FULL_HOUSE);
			ArrayList<String> wins = getWinsOf(winner, false);
			String rulesWon = "";
			for (String rule : wins) {
				rulesOver.add(rule);

				rulesWon = rulesWon + rule + "\n";
			}
			addItemToTable(winner, rulesWon, items);
		}

		// Scrolling is enabled on both axes; the list takes all space left under the title.
		scroll.setScrollingDisabled(false, false);
		table.add(scroll).expand().fill();

		// SET AMOUNT BEING WON AND UPLOAD IT TO SERVER
		if (myWinAmount > 0) {
			screen.getGameBank().setAvailableCoins(
					screen.getGameBank().getAvailableCoins() + myWinAmount);
			screen.game.platFormSpecific.uploadScoreToMW();
			if (myWinAmount > screen.game.gameParameters.stats
					.getBiggestWon_T90()) {
				screen.game.gameParameters.stats
						.setBiggestWon_T90(myWinAmount);
			}
		}
		
		table.setPosition(
				Assets.CAMERA_WIDTH / 2 - table.getWidth() / 2,
				Assets.CAMERA_HEIGHT / 2 - table.getHeight() / 2);

		Button close = new Button(Assets.cancel, Assets.canceltouch);
		Utils.resize1(close,"cancel");
		
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					PlayingScreen.imageDownloader
							.setImageDownloadCallback(null);
					screen.exitGame(true);
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
			}
		});
		table.addActor(close);
		// Unlike the 75-ball layout, the close button sits fully inside the top-right corner.
		close.setPosition(
				table.getWidth() - close.getWidth(),
				table.getHeight() - close.getHeight());

		Button fbshare = new Button(Assets.fbshare, Assets.fbshare_touch);
		Utils.resize1(fbshare,"btn_fbshare");
		fbshare.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					screen.shareOnFB();
				} catch (Throwable t) {
				}
			}
		});
		table.addActor(fbshare);


		Label.LabelStyle textStyle = new Label.LabelStyle(Assets.font1, Color.WHITE);
		textStyle.background = new NinePatchDrawable(Assets.result_text_bg);

		// add get chips here

		Label buychips = new Label("GET CHIPS", textStyle);
		buychips.setFontScale(
				Utils.adjustWid1(32)
						/ (buychips.getStyle().font.getBounds("M").height * 2));
		buychips.pack();
		buychips.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					screen.launchInAppAndExit("RESULT SCREEN");
				} catch (Throwable t) {
				}
			}
		});
		table.addActor(buychips);



		Label fbinvite = new Label("+ INVITE", textStyle);
		fbinvite.setFontScale(
				Utils.adjustWid1(32)
						/ (fbinvite.getStyle().font.getBounds("M").height * 2));
		fbinvite.pack();
		fbinvite.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					screen.postOnFB();
				} catch (Throwable t) {
				}
			}
		});
		table.addActor(fbinvite);
		
		// When the multiplier label is shown, it takes the slot left of close and pushes the share
		// button further left; otherwise share sits directly left of close.
		if(screen.powerupScoreMultiplier > 1){
			Label.LabelStyle textStyle2 = new Label.LabelStyle(Assets.font1, Color.WHITE);
			textStyle2.background = new NinePatchDrawable(Assets.result_text_bg);
			Label multiplier = new Label("X" + String.valueOf(screen.powerupScoreMultiplier), textStyle2);
			multiplier.setFontScale(
					Utils.adjustWid1(32)
							/ (multiplier.getStyle().font.getBounds("M").height * 2));
			multiplier.pack();
			multiplier.setPosition(close.getX() - multiplier.getWidth() - 
					Utils.adjustWid1(13), 
					close.getY() - Utils.adjustHgt1(3));
			table.addActor(multiplier);
			fbshare.setPosition(multiplier.getX() - fbshare.getWidth() - 
					Utils.adjustWid1(13), multiplier.getY());
		}else{
			fbshare.setPosition(close.getX() - fbshare.getWidth() - 
					Utils.adjustWid1(13), close.getY() - 
					Utils.adjustHgt1(3));
		}
		// Invite starts at the left edge and chips follows 13 units to its right, both 5 units
		// below the share button.
		fbinvite.setPosition(Utils.adjustWid1(13), fbshare.getY() - Utils.adjustHgt1(5));
		buychips.setPosition(fbinvite.getX() + fbinvite.getWidth() 
				+ Utils.adjustWid1(13), fbshare.getY() - Utils.adjustHgt1(5));
		
		resultBalls.setPosition(
				table.getWidth()
						- resultBalls.getWidth()
						- Utils.adjustWid1(13),
				table.getHeight()
						- resultBalls.getHeight()
						- Utils.adjustHgt1(10));
	}

	/**
	 * Returns true unconditionally; no state is read.
	 */
	public boolean didILose() {
		return true;
	}
}
