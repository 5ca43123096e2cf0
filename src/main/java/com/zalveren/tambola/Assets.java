package com.zalveren.tambola;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.components.ClaimOptionsPanel;
import com.zalveren.tambola.components.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's art, fonts, design sizes, sound names and settings, all static. Loading the class
 * touches no libgdx state, so Android code may read the names and settings before libgdx exists.
 * The load and resize methods run on the GL thread: PokerGame.create, then LoadingScreen once the
 * two atlases and the two fonts it queued are loaded. Every game loads them again, because
 * LoadingScreen.unloadAllResources disposes them when a game ends.
 */
public class Assets {

	public static final String GAME_NAME = "Tambola";
	// Shared by the game's Gdx Preferences and the Android SharedPreferences.
	public static final String PREFS_NAME = "TambolaPrefs";
	public static final int HELP_ACTIVITY = 1;

	// Asset folders. Both atlases are called common.pack, so the two folders must differ.
	public static final String commonTextureDir = "data/common";
	public static final String textureDir = "data/tambola";
	public static final String fontDir = "data/fonts";

	// Sound names. AndroidSpecific maps each to its R.raw clip, so they must be distinct.
	public static final String s_button_pressed = "button_pressed";
	public static final String s_daub = "daub";
	public static final String s_removedaub = "removedaub";
	public static final String s_stamp = "stamp";
	public static final String s_bad_bingo = "bad_bingo";
	public static final String s_blast = "blast_sound";
	public static final String s_stick_powerup = "power_up_stick_on_ticket";
	public static final String s_go = "countdown_go";
	public static final String s_goldAnim = "goldanim";
	public static final String s_bingos_running_out = "bingos_running_out";
	public static final String s_knock_off = "knock_off";
	public static final String s_win = "win";
	public static final String s_win_bingo = "win_bingo";
	public static final String s_win_earlyfive = "win_earlyfive";
	public static final String s_win_fourcorners = "win_fourcorners";
	public static final String s_win_topline = "win_topline";
	public static final String s_win_middleline = "win_middleline";
	public static final String s_win_bottomline = "win_bottomline";
	public static final String s_win_fullhouse = "win_fullhouse";

	/**
	 * Caller voice keys, number n at index n-1; AndroidSpecific caches a prepared clip per key.
	 */
	public static final String[] s_numbers = new String[90];
	static {
		for (int i = 0; i < s_numbers.length; i++)
			s_numbers[i] = "number_" + (i + 1);
	}

	/**
	 * The stages use the screen size as their camera size. Utils scales design sizes from an
	 * 800x480 reference; RATIO is screen pixels per reference unit.
	 */
	public static int CAMERA_WIDTH = 800;
	public static int CAMERA_HEIGHT = 480;
	public static float RATIO = 1f;
	public static int AD_HEIGHT = 0;

	public static boolean activityPaused = false;
	public static boolean sfx = true;
	public static boolean music = true;

	public static BitmapFont font1, font2;

	/**
	 * A size of the 800x480 reference, looked up by name in Utils.resize1.
	 */
	public static class StandardSize {
		public String name;
		public float width, height;

		public StandardSize(String name, float width, float height) {
			this.name = name;
			this.width = width;
			this.height = height;
		}
	}

	public static final List<StandardSize> standardSizes = new ArrayList<StandardSize>();
	static {
		standardSizes.add(new StandardSize("libgdxdialogbg", 400, 240));
		standardSizes.add(new StandardSize("libgdxdialogtitlebg", 400, 50));
		standardSizes.add(new StandardSize("libgdxdialogbtn", 120, 45));
		standardSizes.add(new StandardSize("cancel", 40, 40));
		standardSizes.add(new StandardSize("btn_fbshare", 150, 45));
		standardSizes.add(new StandardSize("invite_fb_friends_btn", 250, 50));
		standardSizes.add(new StandardSize("chat_btn_default", 40, 40));
		standardSizes.add(new StandardSize("soundon", 40, 40));
		standardSizes.add(new StandardSize("soundoff", 40, 40));
		standardSizes.add(new StandardSize("temp_noimg", 50, 50));
		standardSizes.add(new StandardSize("star", 24, 24));
		standardSizes.add(new StandardSize("shopitem_rolex", 45, 45));
		standardSizes.add(new StandardSize("bg_header", 381, 55));
		standardSizes.add(new StandardSize("waiting_text", 153, 36));
		standardSizes.add(new StandardSize("your_ticket_text", 217, 36));
		standardSizes.add(new StandardSize("your_friends_text", 227, 36));
		standardSizes.add(new StandardSize("players_in_the_game", 341, 36));
		standardSizes.add(new StandardSize("below_desings", 390, 100));
		standardSizes.add(new StandardSize("caller_board_t75", 228, 291));
		standardSizes.add(new StandardSize("caller_board_t90", 228, 348));
		standardSizes.add(new StandardSize("chipbg_75", 42, 42));
		standardSizes.add(new StandardSize("ticketbg_t75", 253, 262));
		standardSizes.add(new StandardSize("ticketbg_t90", 453, 159));
		standardSizes.add(new StandardSize("75_disqualified", 200, 200));
		standardSizes.add(new StandardSize("90_disqualified", 300, 120));
		standardSizes.add(new StandardSize("bingo_winning", 200, 200));
		standardSizes.add(new StandardSize("claim_btn_t75", 253, 40));
		standardSizes.add(new StandardSize("claim_btn_t90", 80, 150));
		standardSizes.add(new StandardSize("daub_symbol_t90", 45, 45));
		standardSizes.add(new StandardSize("daub_animation1", 49, 51));
		standardSizes.add(new StandardSize("star_animation1", 80, 80));
		standardSizes.add(new StandardSize("early_five_normal", 126, 28));
		standardSizes.add(new StandardSize("claimitem_earlyfive", 255, 55));
		standardSizes.add(new StandardSize("powerUpLoading", 146, 92));
		standardSizes.add(new StandardSize("loading", 127, 10));
		standardSizes.add(new StandardSize("pattern1", 60, 60));
		standardSizes.add(new StandardSize("more_btn", 70, 22));
		standardSizes.add(new StandardSize("pattern_popup_header", 400, 50));
		standardSizes.add(new StandardSize("wining_image", 300, 200));
		standardSizes.add(new StandardSize("early_text", 300, 60));
		standardSizes.add(new StandardSize("five_text", 300, 60));
		standardSizes.add(new StandardSize("full_text", 300, 60));
		standardSizes.add(new StandardSize("house_text", 300, 60));
		standardSizes.add(new StandardSize("four_text", 300, 60));
		standardSizes.add(new StandardSize("corner_text", 300, 60));
		standardSizes.add(new StandardSize("top_text", 300, 60));
		standardSizes.add(new StandardSize("middle_text", 300, 60));
		standardSizes.add(new StandardSize("bottom_text", 300, 60));
		standardSizes.add(new StandardSize("line_text", 300, 60));
		standardSizes.add(new StandardSize("result_bingo_design_overlay", 500, 100));
		standardSizes.add(new StandardSize("result_tambola_design_overlay", 500, 100));
		standardSizes.add(new StandardSize("result_bingo_text", 300, 60));
		standardSizes.add(new StandardSize("result_tambola_text", 300, 60));
		standardSizes.add(new StandardSize("result_level_display", 60, 60));
		standardSizes.add(new StandardSize("result_coin_display", 60, 60));
		standardSizes.add(new StandardSize("result_bingo_lost", 200, 200));
		standardSizes.add(new StandardSize("result_1bingo", 200, 200));
		standardSizes.add(new StandardSize("result_2bingo", 200, 200));
		standardSizes.add(new StandardSize("result_3bingo", 200, 200));
		standardSizes.add(new StandardSize("result_tambola_medal", 50, 50));
	}

	// From the common atlas.
	public static NinePatch dialogbg, pop_up_bg, pattern_popup_bg, clock_bg;
	public static Drawable dialogbtn, dialogbtnclick, dialogtitle, blackbg;
	public static Drawable cancel, canceltouch, chat, chatclicked, soundbtn_on, soundbtn_off;
	public static Drawable fbshare, fbshare_touch, fbinvitefriends;
	public static Drawable shopitem_rolex, shopitem_pendant, shopitem_limo, shopitem_yacht,
			shopitem_mansion, shopitem_golf_course, shopitem_private_jet, shopitem_island;
	public static TextureRegion temp_noimg, starblack, bgHeader;
	public static Array<Sprite> stars;
	public static Image dialogBg, touchabledialogBg, dimPanel;

	// From the game atlas.
	public static NinePatch topbarbg, claimpanelbg, pattern_bg, result_bg, result_smallscreen_overlay,
			result_tambola_item_bg, result_text_bg;
	public static Drawable claim, claim_clicked, moreButton_normal, moreButton_pressed;
	public static Drawable cellbg_coinsquare, cellbg_giftsquare, cellbg_doublewin, cellbg_instantwin;
	public static Drawable powerup_coinsquare, powerup_giftsquare, powerup_doublewin, powerup_instantwin,
			powerup_singledaub, powerup_doubledaub;
	public static Drawable claimitem_earlyfive, claimitem_topline, claimitem_middleline,
			claimitem_bottomline, claimitem_fourcorner, claimitem_fullhouse;
	public static Drawable claimitem_earlyfive_claimed, claimitem_topline_claimed,
			claimitem_middleline_claimed, claimitem_bottomline_claimed, claimitem_fourcorner_claimed,
			claimitem_fullhouse_claimed;
	public static Drawable earlyfive_normal, topline_normal, middleline_normal, bottomline_normal,
			fourcorner_normal, fullhouse_normal;
	public static Drawable earlyfive_claimed, topline_claimed, middleline_claimed, bottomline_claimed,
			fourcorner_claimed, fullhouse_claimed;
	public static TextureRegion win, checked, busted, win_bingo, invisibleTicket, claimbuttonborder,
			chatbg, callerboard, powerup_bg, powerMeterProgress;
	public static TextureRegion waitingHeaderText, yourTicketsHeaderText, yourfriendsHeaderText,
			playersinthegameHeaderText;
	public static TextureRegion result_balls, result_title, result_bingo_level, result_bingo_gold,
			result_bingo_lost, result_3bingo, result_2bingo, result_1bingo, result_tambola_medal;
	public static TextureRegion pattern_panel_header, pattern1, pattern2, pattern3, pattern4, pattern5,
			pattern6, pattern7, pattern8, pattern9, pattern10, pattern11, pattern12, pattern13;
	public static TextureRegion earlyfive_toptext, earlyfive_bottomtext, fullhouse_toptext,
			fullhouse_bottomtext, fourcorner_toptext, fourcorner_bottomtext, topline_toptext,
			line_bottomtext, middleline_toptext, lastline_toptext;
	public static Array<Sprite> chipbgs;
	public static Array<AtlasRegion> ticketbgs, ticketcontainerbgs;
	public static Animation goldAnim, daubAnim, patternAnim;
	public static Image backgroundRegion, callerboardbg;

	// Built again for every game, since a game ends by cleaning them up or clearing them.
	public static TopBar topBar;
	public static ClaimOptionsPanel claimOptionsPanel;
	public static Table claimPanel;
	public static Image tempbgregion;

	// Its own texture, shown before the AssetManager has loaded anything.
	public static Image splashScreen;

	public static void initCameraSizes(int width, int height) {
		CAMERA_WIDTH = width;
		CAMERA_HEIGHT = height;
		RATIO = width / 800f;
	}

	public static void loadSplashScreen() {
		splashScreen = new Image(new Texture(Gdx.files.internal(commonTextureDir + "/splash.png")));
	}

	public static void resizeSplashScreen() {
		splashScreen.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
		splashScreen.setPosition(0, 0);
	}

	public static void loadFonts(AssetManager manager) {
		font1 = manager.get(fontDir + "/font1.fnt", BitmapFont.class);
		font2 = manager.get(fontDir + "/font2.fnt", BitmapFont.class);
	}

	public static void loadCommonTextures(PokerGame game, TextureAtlas atlas, Activity activity) {
		dialogbg = atlas.createPatch("dialogbg");
		pop_up_bg = atlas.createPatch("pop_up_bg");
		pattern_popup_bg = atlas.createPatch("pattern_popup_bg");
		clock_bg = atlas.createPatch("clock_bg");

		dialogbtn = drawable(atlas, "dialogbtn");
		dialogbtnclick = drawable(atlas, "dialogbtnclick");
		dialogtitle = drawable(atlas, "dialogtitle");
		blackbg = drawable(atlas, "blackbg");
		cancel = drawable(atlas, "cancel");
		canceltouch = drawable(atlas, "canceltouch");
		chat = drawable(atlas, "chat");
		chatclicked = drawable(atlas, "chatclicked");
		soundbtn_on = drawable(atlas, "soundbtn_on");
		soundbtn_off = drawable(atlas, "soundbtn_off");
		fbshare = drawable(atlas, "fbshare");
		fbshare_touch = drawable(atlas, "fbshare_touch");
		fbinvitefriends = drawable(atlas, "fbinvitefriends");

		shopitem_rolex = drawable(atlas, "shopitem_rolex");
		shopitem_pendant = drawable(atlas, "shopitem_pendant");
		shopitem_limo = drawable(atlas, "shopitem_limo");
		shopitem_yacht = drawable(atlas, "shopitem_yacht");
		shopitem_mansion = drawable(atlas, "shopitem_mansion");
		shopitem_golf_course = drawable(atlas, "shopitem_golf_course");
		shopitem_private_jet = drawable(atlas, "shopitem_private_jet");
		shopitem_island = drawable(atlas, "shopitem_island");

		temp_noimg = atlas.findRegion("temp_noimg");
		starblack = atlas.findRegion("starblack");
		bgHeader = atlas.findRegion("bg_header");
		// One star per level, level n at index n-1.
		stars = atlas.createSprites("star");

		// dialogBg only dims; touchabledialogBg also takes the touches meant for what lies below.
		dialogBg = new Image(atlas.findRegion("dialog_bg"));
		dialogBg.setTouchable(Touchable.disabled);
		touchabledialogBg = new Image(atlas.findRegion("dialog_bg"));
		dimPanel = new Image(atlas.findRegion("dialog_bg"));
		dimPanel.setTouchable(Touchable.disabled);
		dimPanel.setVisible(false);
	}

	public static void loadTextures(PokerGame game, TextureAtlas atlas) {
		boolean t75 = game.gameParameters.ticketType == TicketType.Bingo_75_RANDOM;

		topbarbg = atlas.createPatch("topbarbg");
		claimpanelbg = atlas.createPatch("claimpanelbg");
		pattern_bg = atlas.createPatch("pattern_bg");
		result_bg = atlas.createPatch("result_bg");
		result_smallscreen_overlay = atlas.createPatch("result_smallscreen_overlay");
		result_tambola_item_bg = atlas.createPatch("result_tambola_item_bg");
		result_text_bg = atlas.createPatch("result_text_bg");

		claim = drawable(atlas, "claim");
		claim_clicked = drawable(atlas, "claim_clicked");
		moreButton_normal = drawable(atlas, "moreButton_normal");
		moreButton_pressed = drawable(atlas, "moreButton_pressed");

		cellbg_coinsquare = drawable(atlas, "cellbg_coinsquare");
		cellbg_giftsquare = drawable(atlas, "cellbg_giftsquare");
		cellbg_doublewin = drawable(atlas, "cellbg_doublewin");
		cellbg_instantwin = drawable(atlas, "cellbg_instantwin");
		powerup_coinsquare = drawable(atlas, "powerup_coinsquare");
		powerup_giftsquare = drawable(atlas, "powerup_giftsquare");
		powerup_doublewin = drawable(atlas, "powerup_doublewin");
		powerup_instantwin = drawable(atlas, "powerup_instantwin");
		powerup_singledaub = drawable(atlas, "powerup_singledaub");
		powerup_doubledaub = drawable(atlas, "powerup_doubledaub");

		claimitem_earlyfive = drawable(atlas, "claimitem_earlyfive");
		claimitem_topline = drawable(atlas, "claimitem_topline");
		claimitem_middleline = drawable(atlas, "claimitem_middleline");
		claimitem_bottomline = drawable(atlas, "claimitem_bottomline");
		claimitem_fourcorner = drawable(atlas, "claimitem_fourcorner");
		claimitem_fullhouse = drawable(atlas, "claimitem_fullhouse");
		claimitem_earlyfive_claimed = drawable(atlas, "claimitem_earlyfive_claimed");
		claimitem_topline_claimed = drawable(atlas, "claimitem_topline_claimed");
		claimitem_middleline_claimed = drawable(atlas, "claimitem_middleline_claimed");
		claimitem_bottomline_claimed = drawable(atlas, "claimitem_bottomline_claimed");
		claimitem_fourcorner_claimed = drawable(atlas, "claimitem_fourcorner_claimed");
		claimitem_fullhouse_claimed = drawable(atlas, "claimitem_fullhouse_claimed");
		earlyfive_normal = drawable(atlas, "earlyfive_normal");
		topline_normal = drawable(atlas, "topline_normal");
		middleline_normal = drawable(atlas, "middleline_normal");
		bottomline_normal = drawable(atlas, "bottomline_normal");
		fourcorner_normal = drawable(atlas, "fourcorner_normal");
		fullhouse_normal = drawable(atlas, "fullhouse_normal");
		earlyfive_claimed = drawable(atlas, "earlyfive_claimed");
		topline_claimed = drawable(atlas, "topline_claimed");
		middleline_claimed = drawable(atlas, "middleline_claimed");
		bottomline_claimed = drawable(atlas, "bottomline_claimed");
		fourcorner_claimed = drawable(atlas, "fourcorner_claimed");
		fullhouse_claimed = drawable(atlas, "fullhouse_claimed");

		win = atlas.findRegion("win");
		checked = atlas.findRegion("checked");
		busted = atlas.findRegion("busted");
		win_bingo = atlas.findRegion("win_bingo");
		invisibleTicket = atlas.findRegion("invisibleTicket");
		claimbuttonborder = atlas.findRegion("claimbuttonborder");
		chatbg = atlas.findRegion("chatbg");
		callerboard = atlas.findRegion(t75 ? "caller_board_t75" : "caller_board_t90");
		powerup_bg = atlas.findRegion("powerup_bg");
		powerMeterProgress = atlas.findRegion("powerMeterProgress");
		waitingHeaderText = atlas.findRegion("waitingHeaderText");
		yourTicketsHeaderText = atlas.findRegion("yourTicketsHeaderText");
		yourfriendsHeaderText = atlas.findRegion("yourfriendsHeaderText");
		playersinthegameHeaderText = atlas.findRegion("playersinthegameHeaderText");

		result_balls = atlas.findRegion("result_balls");
		result_title = atlas.findRegion("result_title");
		result_bingo_level = atlas.findRegion("result_bingo_level");
		result_bingo_gold = atlas.findRegion("result_bingo_gold");
		result_bingo_lost = atlas.findRegion("result_bingo_lost");
		result_3bingo = atlas.findRegion("result_3bingo");
		result_2bingo = atlas.findRegion("result_2bingo");
		result_1bingo = atlas.findRegion("result_1bingo");
		result_tambola_medal = atlas.findRegion("result_tambola_medal");

		pattern_panel_header = atlas.findRegion("pattern_panel_header");
		pattern1 = atlas.findRegion("pattern1");
		pattern2 = atlas.findRegion("pattern2");
		pattern3 = atlas.findRegion("pattern3");
		pattern4 = atlas.findRegion("pattern4");
		pattern5 = atlas.findRegion("pattern5");
		pattern6 = atlas.findRegion("pattern6");
		pattern7 = atlas.findRegion("pattern7");
		pattern8 = atlas.findRegion("pattern8");
		pattern9 = atlas.findRegion("pattern9");
		pattern10 = atlas.findRegion("pattern10");
		pattern11 = atlas.findRegion("pattern11");
		pattern12 = atlas.findRegion("pattern12");
		pattern13 = atlas.findRegion("pattern13");

		earlyfive_toptext = atlas.findRegion("earlyfive_toptext");
		earlyfive_bottomtext = atlas.findRegion("earlyfive_bottomtext");
		fullhouse_toptext = atlas.findRegion("fullhouse_toptext");
		fullhouse_bottomtext = atlas.findRegion("fullhouse_bottomtext");
		fourcorner_toptext = atlas.findRegion("fourcorner_toptext");
		fourcorner_bottomtext = atlas.findRegion("fourcorner_bottomtext");
		topline_toptext = atlas.findRegion("topline_toptext");
		line_bottomtext = atlas.findRegion("line_bottomtext");
		middleline_toptext = atlas.findRegion("middleline_toptext");
		lastline_toptext = atlas.findRegion("lastline_toptext");

		// One chip background per 75-ball column (B, I, N, G, O); 90-ball cycles through them.
		chipbgs = atlas.createSprites("chipbg");
		ticketbgs = atlas.findRegions(t75 ? "ticketbg_t75" : "ticketbg_t90");
		ticketcontainerbgs = atlas.findRegions("ticketcontainerbg");

		goldAnim = new Animation(0.1f, atlas.findRegions("star_animation"));
		daubAnim = new Animation(0.1f, atlas.findRegions("daub_animation"));
		patternAnim = new Animation(0.8f, pattern1, pattern2, pattern3, pattern4, pattern5, pattern6,
				pattern7, pattern8, pattern9, pattern10, pattern11, pattern12, pattern13);

		backgroundRegion = new Image(atlas.findRegion("background"));
		callerboardbg = new Image(atlas.findRegion("callerboard_bg"));

		topBar = TopBar.buildTopBar(null);
		claimOptionsPanel = ClaimOptionsPanel.buildClaimPanel();
		claimPanel = claimOptionsPanel.getPanel();
		tempbgregion = new Image(atlas.findRegion("waiting_bg"));
	}

	/**
	 * Sizes the screen-covering actors to the camera.
	 */
	public static void resizeTextures() {
		backgroundRegion.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
		dialogBg.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
		touchabledialogBg.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
		dimPanel.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
		tempbgregion.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
	}

	/**
	 * The frame around the number board: 12 design units beside it and 8 (90-ball) or 10 (75-ball)
	 * above and below, matching the positions GameTable.drawCallerBoard gives both.
	 */
	public static void resizeCallerBoardBackground(PokerGame game) {
		if (game.gameParameters.ticketType == TicketType.Bingo_75_RANDOM)
			callerboardbg.setSize(Utils.adjustWid(252), Utils.adjustHgt(311));
		else
			callerboardbg.setSize(Utils.adjustWid(252), Utils.adjustHgt(364));
	}

	private static Drawable drawable(TextureAtlas atlas, String name) {
		return new TextureRegionDrawable(atlas.findRegion(name));
	}
}
