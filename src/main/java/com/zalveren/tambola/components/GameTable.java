/*
 * Builds and tears down the scene2d playing table for one game: the caller board, the
 * called-number table, chat, player and power-up panels, tickets, and a waiting or invite dialog.
 * The constructor picks 90- or 75-ball mode from the ticket type. That mode selects the layout
 * constants, the ticket evaluator and, for 75-ball, the pattern box and the bingos-left counter. A
 * hidden Image serves as a tween target whose completion calls switchPanel, which swaps the player
 * and power-up panels and re-arms the timer while power-ups remain usable. cleanUp dismantles
 * everything, catching failures step by step so one broken part does not stop the rest.
 */
package com.zalveren.tambola.components;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.commonutils.ImageDownloader;
import com.mw.libgdxgeneral.RoundedCornerImage;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayerInfo;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import com.mw.libgdxgeneral.ButtonAccessor;
import com.mw.libgdxgeneral.ActorAccessor;

public class GameTable {
	public PlayerImagesPanel playerPanel;
	public PatternsPanel patternsPanel;
	public PlayerInfosPanel playerInfosPanel;
	public PowerUpPanel powerupPanel;
	public ChatTable chatTable;

	public TambolaTable ctable;
	/**
	 * Only a default; the constructor overwrites it from the ticket type before anything is laid
	 * out.
	 */
	public TambolaGameType type = TambolaGameType.TAMBOLA_90;

	private Table bingo75_pattern_table;

	private Table bingosLeftTable;

	private Image callerBoard;

	// Invisible actor used only as a tween target to time panel switching
	public Image switchPanelTimerTarget;

	/**
	 * Milliseconds; resumeTimers divides by 1000 because tweens take seconds, so 10000 gives a 10
	 * s switch period.
	 */
	public static float SWITCH_PANEL_TIME = 10000;

	TicketsGrid grid;

	public PlayingScreen screen;

	public HashMap<String, RoundedCornerImage> imgsMap;
	/**
	 * Loops over this list skip null entries; getPlayers hands out this same list, not a copy.
	 */
	private final java.util.List<Player> players;

	public TicketEvaluator evaluator;

	ArrayList<Ticket> tickets;

	/**
	 * Set by joinPlayer when the joining player is you, or filled in lazily by getYourPlayer
	 * through an id match.
	 */
	private Player yourPlayer;

	private MyTextButton bingosLeftVal = null;

	/**
	 * Stops animateBingosLeft from being restarted on every update once the count is below 5.
	 */
	private boolean bingosLeftValAnimating = false;
	public WaitingScreen waitingScreen = null;

	public InviteScreen inviteScreen = null;

	private TextButton successLabel = null;

	/**
	 * Runs when the success label's fade completes and takes the label off the stage; the label
	 * object itself is kept and reused.
	 */
	TweenCallback removeSuccessLabelCallback = new TweenCallback() {
		public void onEvent(int type, BaseTween<?> source) {
			try {
				successLabel.remove();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}
	};

	public TweenCallback switchPanelCallback = new TweenCallback() {
		public void onEvent(int type, BaseTween<?> source) {
			try {
				switchPanel();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}
	};

	/**
	 * Order matters here: both panels must exist before drawGameTable adds them to the stage, and
	 * ctable is created inside drawGameTable before the evaluator receives it. The stage is
	 * cleared and the background added first so every later actor draws over it.
	 */
	public GameTable(PlayerInfo playerInfo, PlayingScreen screen) {
		this.screen = screen;
		imgsMap = new HashMap<String, RoundedCornerImage>();
		players = new ArrayList<Player>();
		PlayingScreen.stageButtons.clear();
		PlayingScreen.stageButtons.addActor(Assets.backgroundRegion);

		type = getGameType(this.screen.game.gameParameters.ticketType);
		buildPlayersPanel();
		buildPowerUpsPanel();

		drawGameTable();

		if (type == TambolaGameType.TAMBOLA_90) {
			screen.initializeTopPanel();
			evaluator = new T90TicketEvaluator(ctable, screen.winPrizes);
		} else if (type == TambolaGameType.TAMBOLA_75) {
			startPatternAnim();
			showBingosLeft();
			evaluator = new T75TicketEvaluator(ctable, screen.winPrizes);
		}

		// Runs after the evaluator exists.
		prepareTickets();

		// A public game with no channel name gets the waiting screen; a private room or a named
		// channel gets the invite screen. Only removeWaitingScreen starts the panel-switch timer.
		if (!screen.privateRoom && (screen.game.gameParameters.channelName==null ||  screen.game.gameParameters.channelName.length()<=0)) {
			drawWaitingScreen();
		} else {
			drawInviteScreen();
		}

		// Built once here and reused by every showSuccessLabel call.
		TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle(new NinePatchDrawable(Assets.pattern_popup_bg),
				null, null, null);
		style2.font = Assets.font1;
		style2.fontColor = Color.BLACK;
		successLabel = new TextButton("", style2);
		successLabel.pad(Utils.adjustHgt(5), Utils.adjustWid(10), Utils.adjustHgt(5), Utils.adjustWid(10));
		successLabel.setDisabled(true);
	}

	public void launchPlayersInfoPanel() {
		playerInfosPanel.show();
	}

	public void launchPatternsPanel() {
		patternsPanel.show();
	}

	public void launchPlayersInfoPanel(Player p, String rule) {
		playerInfosPanel.show(p, rule);
	}

	public void removePlayerInfosPanel() {
		playerInfosPanel.hide();
	}

	public void removePatternsPanel() {
		patternsPanel.hide();
	}

	public void showWinLabel(Player player, String rule_text) {
		playerInfosPanel.showWinLabel(player, rule_text);
	}

	/**
	 * Players leave first so leavePlayer can still find and dispose their avatars in imgsMap,
	 * which is nulled further down. Any exception from that loop is silently dropped.
	 */
	public void cleanUp() {
		try {
			for (Player player : players) {
				if (player != null)
					leavePlayer(player);
			}
		} catch (Exception e) {
		}

		try {
			try {
				powerupPanel.cleanUp();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				playerPanel.cleanUp();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				playerInfosPanel.cleanUp();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				if (Assets.claimPanel != null) {
					screen.anims.closeClaimPanel();
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			// removeWaitingScreen starts a new switch timer on a new image, so the timer on the
			// current image is stopped first and the new one after.
			PlayingScreen.manager.killTarget(switchPanelTimerTarget);
			removeWaitingScreen();
			PlayingScreen.manager.killTarget(switchPanelTimerTarget);
			chatTable.cleanUp();
			ctable.cleanUp();
			try {
				callerBoard.remove();
				Assets.callerboardbg.remove();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				for (Player p : getPlayers()) {
					p.cleanUp();
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				if (tickets != null) {
					for (Ticket t : tickets) {
						t.clear();
						t.remove();
					}
					tickets.clear();
					tickets = null;
				}
				if (grid != null) {
					grid.cleanUp();
					grid = null;
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			// Disposes whatever avatars are still cached, for example players who never left, then
			// drops the map.
			try {
				if (imgsMap != null) {
					Set<String> keyset = imgsMap.keySet();
					for (String string : keyset) {
						RoundedCornerImage img = imgsMap.get(string);
						img.dispose();
					}
					imgsMap.clear();
					imgsMap = null;
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				if (bingo75_pattern_table != null) {
					bingo75_pattern_table.clear();
					bingo75_pattern_table.remove();
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				if (bingosLeftTable != null) {
					bingosLeftTable.clear();
					bingosLeftTable.remove();
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Tweens still running on the label are killed so an earlier fade cannot remove the new
	 * message early. Alpha is reset to 1 because a fade that was cut short may have left it
	 * part-transparent.
	 */
	public void showSuccessLabel(String text) {
		try {
			PlayingScreen.manager.killTarget(successLabel);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		try {
			successLabel.setColor(successLabel.getColor().r, successLabel.getColor().g, successLabel.getColor().b, 1f);
			successLabel.remove();
			successLabel.setText(text);
			// Scales the font so twice the height of "M" fits the target; if adjustWid1(32f) gave
			// 32 and "M" were 20 high, the scale would be 32/40 = 0.8.
			successLabel.getLabel().setFontScale(
					Utils.adjustWid1(32f) / (successLabel.getStyle().font.getBounds("M").height * 2f));
			successLabel.pad(Utils.adjustHgt1(10), Utils.adjustWid1(10), Utils.adjustHgt1(10), Utils.adjustWid1(10));
			successLabel.pack();
			successLabel.setVisible(true);
			// Centres the packed label on the camera.
			successLabel.setPosition(Assets.CAMERA_WIDTH / 2 - successLabel.getWidth() / 2, Assets.CAMERA_HEIGHT / 2
					- successLabel.getHeight() / 2);
			PlayingScreen.stageButtons.addActor(successLabel);
			// Holds the label for 3 s, fades it over 0.5 s, then removes it on completion (trigger
			// 4 is the engine's COMPLETE event).
			Tween.to(successLabel, ButtonAccessor.OPACITY, .5f).target(0).delay(3f).setCallback(removeSuccessLabelCallback).setCallbackTriggers(4)
					.start(PlayingScreen.manager);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Starts a fresh ticket list; the grid comes from a factory keyed by game mode and the
	 * player's ticket count.
	 */
	public void prepareTickets() {
		tickets = new ArrayList<Ticket>();
		grid = TicketsGrid.getTicketsGrid(type, screen, this, screen.game.gameParameters.pinfo.numTickets);
		grid.prepareGrid();
	}

	/**
	 * Four chip positions per mode in design units; each 75-ball position sits 3.5 to the right of
	 * and 60.5 above its 90-ball counterpart.
	 */
	public ArrayList<Vector2> getChipPos() {
		ArrayList<Vector2> pos = new ArrayList<Vector2>();
		switch (type) {
		case TAMBOLA_90:
			pos.add(new Vector2(141, 118));
			pos.add(new Vector2(208, 118));
			pos.add(new Vector2(264, 118));
			pos.add(new Vector2(320, 118));
			break;
		case TAMBOLA_75:
			pos.add(new Vector2(144.5f, 178.5f));
			pos.add(new Vector2(211.5f, 178.5f));
			pos.add(new Vector2(267.5f, 178.5f));
			pos.add(new Vector2(323.5f, 178.5f));
			break;
		}
		return pos;
	}

	/**
	 * Returns the size of one ticket cell; the 75-ball cell is one unit shorter than the 90-ball
	 * one.
	 */
	public SizeParams getTicketCellParams() {
		SizeParams p = new SizeParams();
		switch (type) {
		case TAMBOLA_90:
			p.width = 49;
			p.height = 51f;
			break;
		case TAMBOLA_75:
			p.width = 49f;
			p.height = 50f;
			break;
		}
		return p;
	}

	public PosParams getTicketGridPositions() {
		PosParams p = new PosParams();
		switch (type) {
		case TAMBOLA_90:
			p.startx = 348f;
			p.starty = 415f;
			p.width = 550f;
			p.height = 336f;
			break;
		case TAMBOLA_75:
			p.startx = 354f;
			p.starty = 415f;
			p.width = 546f;
			p.height = 370f;
			break;
		}
		return p;
	}

	/**
	 * Only meaningful in 75-ball mode, where the evaluator is a T75TicketEvaluator and
	 * bingosLeftVal exists; anywhere else the failure is caught and logged. Negative counts are
	 * ignored.
	 */
	public void changeBingosLeft(int num) {
		if (num >= 0) {
			try {
				((T75TicketEvaluator) evaluator).setClaimed(T75TicketEvaluator.TOTAL_BINGOS - num);
				bingosLeftVal.setText(String.valueOf(num));
				bingosLeftVal.pack();
				screen.anims.playSound(Assets.s_bingos_running_out);
				// At 3 left, the text turns red and starts blinking, once only. At 7, it pulses
				// once: scale up to 1.8 and back, each step 0.4 s after a 0.2 s delay.
				if (num < 5) {
					bingosLeftVal.getStyle().fontColor = Color.RED;
					if (!bingosLeftValAnimating)
						animateBingosLeft();
				} else {
					Timeline.createSequence()
							.push(Tween.to(bingosLeftVal, ButtonAccessor.SCALE_XY, .4f).delay(.2f).target(1.8f, 1.8f))
							.push(Tween.to(bingosLeftVal, ButtonAccessor.SCALE_XY, .4f).delay(.2f).target(1, 1)).start(PlayingScreen.manager);
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}
	}

	/**
	 * Tweens already running on the value are killed so the single pulse started by
	 * changeBingosLeft does not fight the blink.
	 */
	public void animateBingosLeft() {
		bingosLeftValAnimating = true;
		try {
			PlayingScreen.manager.killTarget(bingosLeftVal);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		try {
			bingosLeftVal.setColor(bingosLeftVal.getColor().r, bingosLeftVal.getColor().g,
					bingosLeftVal.getColor().b, 1f);
			// The opacity sequence repeats forever (repeat -1) with a 0.1 s gap, fading out over
			// 0.4 s and back in after a further 0.4 s. The scale sequence runs once.
			Timeline
					.createParallel()
					.push(Timeline
							.createSequence()
							.push(Tween.to(bingosLeftVal, ButtonAccessor.OPACITY, .4f).target(0f))
							.push(Tween.to(bingosLeftVal, ButtonAccessor.OPACITY, .4f).delay(.4f).target(1f)).setCallbackTriggers(4)
							.repeat(-1, .1f).start(PlayingScreen.manager))
					.push(Timeline
							.createSequence()
							.push(Tween.to(bingosLeftVal, ButtonAccessor.SCALE_XY, .4f).delay(.4f).target(1.8f, 1f, 8f))
							.push(Tween.to(bingosLeftVal, ButtonAccessor.SCALE_XY, .4f).delay(.4f).target(1f, 1f, 0f))
							.start(PlayingScreen.manager));
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * The value starts as a single space so the button has a size when its cell is fixed.
	 * changeBingosLeft fills in the real number later.
	 */
	public void showBingosLeft() {
		bingosLeftTable = new Table();
		bingosLeftTable.align(1);
		bingosLeftTable.setSize(Utils.adjustWid(149), Utils.adjustHgt(87));
		bingosLeftTable.setPosition(Utils.adjustX(201), Utils.adjustY(135));
		bingosLeftTable.setBackground(new NinePatchDrawable(Assets.pop_up_bg));

		TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle(null, null, null, null);
		style2.font = Assets.font1;
		style2.fontColor = Color.WHITE;
		bingosLeftVal = new MyTextButton(" ", style2);
		bingosLeftVal.setDisabled(true);
		bingosLeftTable.add(bingosLeftVal).width(bingosLeftVal.getWidth()).height(bingosLeftVal.getHeight());
		bingosLeftTable.row();
		Label.LabelStyle style1 = new Label.LabelStyle();
		style1.font = Assets.font2;
		style1.fontColor = Color.WHITE;
		Label l = new Label("BINGOS LEFT", style1);
		// Same font-fitting formula as the success label, with 24 design units instead of 32.
		l.setFontScale(Utils.adjustWid1(24f) / (l.getStyle().font.getBounds("M").height * 2f));
		l.pack();
		bingosLeftTable.add(l).width(l.getWidth()).height(l.getHeight());
		PlayingScreen.stageButtons.addActor(bingosLeftTable);

	}

	/**
	 * The whole pattern box is clickable; the click only opens the panel once patternsPanel
	 * exists, which is set at the end of this method.
	 */
	public void startPatternAnim() {
		bingo75_pattern_table = new Table();
		bingo75_pattern_table.align(1);
		Pattern bingo75_pattern = new Pattern();
		Utils.resize1(bingo75_pattern, "pattern1");
		bingo75_pattern_table.add(bingo75_pattern).width(bingo75_pattern.getWidth()).height(bingo75_pattern.getHeight())
				.padTop(Utils.adjustHgt(3));
		bingo75_pattern_table.row();
		Button moreButton = new Button(Assets.moreButton_normal, Assets.moreButton_pressed, null);
		Utils.resize1(moreButton, "more_btn");
		bingo75_pattern_table.add(moreButton).width(moreButton.getWidth()).height(moreButton.getHeight())
				.pad(Utils.adjustWid(3));
		// Packed before the background is set, so the cell sizes come from the pattern and the
		// button alone.
		bingo75_pattern_table.pack();
		bingo75_pattern_table.setBackground(new NinePatchDrawable(Assets.pattern_bg));
		bingo75_pattern_table.setPosition(Utils.adjustX(103), Utils.adjustY(136));
		PlayingScreen.stageButtons.addActor(bingo75_pattern_table);
		bingo75_pattern_table.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					if (patternsPanel != null)
						screen.launchPatternsPanel();
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
			}
		});

		patternsPanel = new PatternsPanel(screen);

	}

	/**
	 * The caller board goes down first; the called-number table created next uses the same origin
	 * coordinates, so it lines up on top of the board.
	 */
	public void drawGameTable() {
		drawCallerBoard();
		initTambolaTable();

		chatTable = new ChatTable(screen);
		chatTable.drawChatPanel();
		chatTable.addPrizesText();

		try {
			PlayingScreen.stageButtons.addActor(playerPanel.getPanel());
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		try {
			PlayingScreen.stageButtons.addActor(powerupPanel.getPanel());
			// The power-up panel starts hidden; only switchPanel reveals it later.
			powerupPanel.getPanel().setVisible(false);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Stops panel switching and forces the player panel back into view.
	 */
	public void pauseTimers() {
		try {
			PlayingScreen.manager.killTarget(switchPanelTimerTarget);
			powerupPanel.getPanel().setVisible(false);
			playerPanel.getPanel().setVisible(true);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	public void resumeTimers() {

		try {
			// Kill first so only one switch timer is ever pending on switchPanelTimerTarget.
			PlayingScreen.manager.killTarget(switchPanelTimerTarget);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		// The target is invisible, so only the timing matters: after SWITCH_PANEL_TIME/1000
		// seconds the COMPLETE trigger (4) calls switchPanel.
		Tween.to(switchPanelTimerTarget, ActorAccessor.CPOS_XY, SWITCH_PANEL_TIME / 1000f).setCallback(switchPanelCallback).setCallbackTriggers(4)
				.start(PlayingScreen.manager);
	}

	/**
	 * Each call creates a new target image. That is why cleanUp kills tweens on both the old and
	 * the new target.
	 */
	public void startSwitchPanelTimer() {
		switchPanelTimerTarget = new Image(Assets.blackbg);
		switchPanelTimerTarget.setVisible(false);
		resumeTimers();
	}

	/**
	 * Nothing happens, and the timer is not re-armed, once the power-up panel is hidden and all
	 * MAX_POWERUPS are used; switching then stops for good with the player panel showing.
	 * Otherwise the panels swap when the hidden power-up panel is allowed to show (showPowerUps),
	 * or when the showing one has no power-up ready. A ready power-up therefore keeps its panel on
	 * screen.
	 */
	public void switchPanel() {
		if (powerupPanel.getPanel().isVisible() || screen.powerUpManager.totalPowerUpsUsed < PowerUpManager.MAX_POWERUPS) {
			if ((!powerupPanel.getPanel().isVisible()) && powerupPanel.showPowerUps
					|| (powerupPanel.getPanel().isVisible() && !powerupPanel.isPowerUpReady())) {
				if (playerPanel.getPanel().isVisible()) {
					playerPanel.getPanel().setVisible(false);
					powerupPanel.getPanel().setVisible(true);
				} else {
					playerPanel.getPanel().setVisible(true);
					powerupPanel.getPanel().setVisible(false);
				}
			}
			resumeTimers();
		}
	}

	/**
	 * Ending the waiting screen is what starts panel switching; cleanUp also calls this.
	 */
	public void removeWaitingScreen() {
		if (waitingScreen != null) {
			waitingScreen.remove();
			waitingScreen = null;
		}
		try {
			screen.anims.removeDialogBg();
		} catch (Throwable t) {

		}
		startSwitchPanelTimer();
	}

	public void removeInviteScreen() {
		if (inviteScreen != null) {
			inviteScreen.remove();
			inviteScreen = null;
		}
		try {
			screen.anims.removeDialogBg();
		} catch (Throwable t) {

		}
	}

	public void drawInviteScreen() {
		try {
			screen.anims.showDialogBg(0f);
		} catch (Throwable t) {

		}
		inviteScreen = new InviteScreen(screen, this);
	}

	public void drawWaitingScreen() {
		try {
			screen.anims.showDialogBg(0f);
		} catch (Throwable t) {

		}
		waitingScreen = new WaitingScreen(screen, this);
	}

	/**
	 * Fixed design-space rectangle for the player images; the info panel gets no position here.
	 */
	public void buildPlayersPanel() {
		PosParams pos = new PosParams();
		pos.startx = 747;
		pos.starty = 518;
		pos.width = 146;
		pos.height = 92;
		playerPanel = new PlayerImagesPanel(screen, this, pos);
		playerInfosPanel = new PlayerInfosPanel(screen, this);

	}

	public void buildPowerUpsPanel() {
		PosParams pos = new PosParams();
		pos.startx = 738;
		pos.starty = 524;
		powerupPanel = new PowerUpPanel(screen, this, pos);
	}

	/**
	 * The background actor is shared through Assets rather than owned by this table, so cleanUp
	 * has to remove it from the stage explicitly.
	 */
	public void drawCallerBoard() {

		final Actor callerBoardbg = Assets.callerboardbg;
		Assets.resizeCallerBoardBackground(screen.game);
		PlayingScreen.stageButtons.addActor(callerBoardbg);

		callerBoard = new Image(Assets.callerboard);

		if (type == TambolaGameType.TAMBOLA_75) {
			Utils.resize1(callerBoard, "caller_board_t75");
			callerBoardbg.setPosition(Utils.adjustX(100), Utils.adjustY(524));
			callerBoard.setPosition(Utils.adjustX(112), Utils.adjustY(514));
		} else if (type == TambolaGameType.TAMBOLA_90) {
			Utils.resize1(callerBoard, "caller_board_t90");
			callerBoardbg.setPosition(Utils.adjustX(97), Utils.adjustY(520));
			callerBoard.setPosition(Utils.adjustX(109), Utils.adjustY(512));
		}
		PlayingScreen.stageButtons.addActor(callerBoard);
	}

	/**
	 * Any ticket type other than the two random Bingo types falls back to 90-ball.
	 */
	public TambolaGameType getGameType(TicketType t) {
		if (t == TicketType.Bingo_75_RANDOM)
			return TambolaGameType.TAMBOLA_75;
		else if (t == TicketType.Bingo_90_RANDOM)
			return TambolaGameType.TAMBOLA_90;

		return TambolaGameType.TAMBOLA_90;
	}

	/**
	 * Each origin matches the caller board position for its mode (109,512 for 90-ball; 112,514 for
	 * 75-ball). The width and height are the cell pitch.
	 */
	public void initTambolaTable() {
		switch (type) {
		case TAMBOLA_90: {
			PosParams pos = new PosParams();
			pos.startx = 109;
			pos.starty = 512;
			pos.width = 28.5f;
			pos.height = 29f;
			ctable = new Tambola90Table(type.total_numbers, this, pos);
		}
			break;
		case TAMBOLA_75: {
			PosParams pos = new PosParams();
			pos.startx = 112;
			pos.starty = 514;
			pos.width = 28.5f;
			pos.height = 29.1f;
			ctable = new Tambola75Table(type.total_numbers, this, pos);
		}
			break;
		default: {
			PosParams pos = new PosParams();
			pos.startx = 113;
			pos.starty = 513;
			pos.width = 28.125f;
			pos.height = 28.875f;
			ctable = new Tambola75Table(type.total_numbers, this, pos);
		}
			break;
		}

	}

	/**
	 * Falls back to the first non-null player when no player matches your id. Once a match is
	 * found it is cached, and any exception during the search leaves the fallback in place.
	 */
	public Player getYourPlayer() {
		Player pl = null;
		for (Player player : players) {
			if (player != null) {
				pl = player;
				break;
			}
		}
		try {
			if (yourPlayer == null) {
				for (Player p : players) {
					// Matching is by id against the local player info; players with a null id are
					// skipped.
					if (p != null && p.player_rds_id != null
							&& screen.game.gameParameters.pinfo.rdsid.equals(p.player_rds_id)) {
						yourPlayer = p;
						pl = p;
						break;
					}
				}
			} else {
				pl = yourPlayer;
			}

		} catch (Exception e) {

		}
		return pl;
	}

	public Player getPlayer(String rdsId) {
		// Null or empty ids never match.
		if (rdsId == null || "".equals(rdsId))
			return null;
		for (Player player : players) {
			if (player != null && player.player_rds_id.equals(rdsId))
				return player;
		}
		return null;
	}

	public java.util.List<Player> getPlayers() {
		return players;
	}

	/**
	 * A URL that starts with a digit is an avatar number (see leavePlayer), not a web image, so it
	 * is not queued; null and empty URLs are skipped too. The fetch starts once, after everything
	 * is queued.
	 */
	public void fetchPlayerImages(ImageDownloader imageDownloader) {
		for (Player player : players) {
			String playerImageUrl = player.playerImageURL;
			if (playerImageUrl != null && !playerImageUrl.equals("") && !Character.isDigit(playerImageUrl.charAt(0))) {
				imageDownloader.insertIntoIms(playerImageUrl);
			}
		}
		imageDownloader.startImageFetch(0);
	}

	/**
	 * Your own join sets the screen's writeToDisc flag; the player is bound to this table before
	 * it enters the list.
	 */
	public void addPlayer(Player player) {
		if (player.isYou()) {
			screen.writeToDisc = true;
		}
		player.joinedTable(this);
		joinPlayer(player);
	}

	private void joinPlayer(Player player) {
		players.add(player);
		if (player.isYou())
			yourPlayer = player;
	}

	/**
	 * The player leaves both panels before its avatar is released from the cache.
	 */
	public void leavePlayer(Player p) {
		playerPanel.removePlayer(p);
		playerInfosPanel.removePlayer(p);
		int avatarID = -1;
		// A numeric image URL is an avatar id. For any other URL the parse fails, the failure is
		// logged through ErrorHandler, and avatarID stays -1.
		try {
			avatarID = Integer.parseInt(p.playerImageURL);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		try {
			RoundedCornerImage img = null;
			// Cache keys are the image key followed by the player id: URL "7" with id "ab" gives
			// "7ab", and "007" also gives "7ab" because the number is printed back. A web URL is
			// used as is, and "NO_IMAGE_FROM_SERVER" plus the id is the last key tried.
			if (avatarID < 0) {
				img = imgsMap.get(p.playerImageURL + p.player_rds_id);
			} else {
				img = imgsMap.get(avatarID + p.player_rds_id);
			}
			if (img == null) {
				img = imgsMap.get("NO_IMAGE_FROM_SERVER" + p.player_rds_id);
			}
			// A disposed image leaves the cache, so a player who joins again gets a new one.
			if (img != null) {
				img.dispose();
				// Removes the map entry whose value is this image, whichever key was used to find
				// it.
				imgsMap.values().remove(img);
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}

		// Runs even if the image lookup failed, so the player is always marked as gone and no
		// longer playing.
		p.leftTable();
		p.isPlaying = false;
	}
}
