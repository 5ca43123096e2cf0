/*
 * Runs one live bingo game screen on top of libgdx, with a single stage for all widgets and a
 * static TweenManager whose tweens double as timers. The constructor builds the stage, tweens,
 * GameTable, MultiplayerGameStateUpdater, ChannelCommunicator and PowerUpManager, in that order.
 * Each render frame checks for a long disconnection, runs one-time work on entering a new
 * gameState, and then advances the tweens and the stage. Numbers are called by invisible Image
 * actors whose tween END callbacks reach playChip, which takes chips from the updater's list under
 * chipLock. Claims are checked locally, sent to the server and recorded in winners, and exits go
 * through one LibgdxDialog that may mark ticket money for refund on the next pause.
 */
package com.zalveren.tambola;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.mw.activity.DownloadManager;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.libgdxgeneral.GameScreen;
import com.mw.libgdxgeneral.LibgdxDialog;
import com.mw.libgdxgeneral.MyImage;
import com.mw.libgdxgeneral.MyImageDer;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.trace.G;
import com.zalveren.tambola.components.GameTable;
import com.zalveren.tambola.components.Player;
import com.zalveren.tambola.components.PowerUpManager;
import com.zalveren.tambola.components.ResultsScreen;
import com.zalveren.tambola.components.T75TicketEvaluator;
import com.zalveren.tambola.components.TambolaGameType;
import com.zalveren.tambola.components.Ticket;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.server.ChipManager;
import com.zalveren.tambola.utils.ErrorHandler;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import com.mw.libgdxgeneral.ActorAccessor;

/**
 * The screen registers itself with the image downloader in the constructor. Every exit path clears
 * that registration again before leaving.
 */
public class PlayingScreen extends GameScreen<PokerGame> implements ChatSenderInterface,ImageDownloader.ImageDownloadCallback{

	/**
	 * Created in initializeGame and dereferenced without a check by most methods, so those methods
	 * are only usable once the constructor has run. exitGame is the one place that tests it for
	 * null.
	 */
	public GameTable pokerTable = null;//main table logic/UI
	public GameStatistics stats = null;//stats
	/**
	 * Built only in initializeTopPanel, with a null source, and added on top of the top bar.
	 */
	public MyImageDer imgderived = null;
	/**
	 * Copied from the game parameters. pause and updateScore skip their listener calls when it is
	 * null, but getGameBank reads the parameters' listener directly.
	 */
	private ScoreListener scoreListener = null;
	
	// Screen states
	public final static int PLAYSTATE = 1;
	/**
	 * update only does entry work for GAMERESULTS and RESETGAME. Its WAITSTATE and PLAYSTATE
	 * branches are empty, and GAMEENDS is never tested there.
	 */
	public final static int WAITSTATE = 2;
	public final static int GAMERESULTS = 5;
	public final static int GAMEENDS = 7;
	public final static int RESETGAME = 8;

	/**
	 * True while an exit dialog, the players panel or the patterns panel is open. The back key
	 * then closes those instead of opening a new exit dialog.
	 */
	private boolean isExitFromGameDialogOn = false;
	/**
	 * When false, the back key calls exitGame(true) straight away. It is cleared once an
	 * end-of-game, out-of-chips or disconnection dialog has been shown, so a second dialog is not
	 * stacked on it.
	 */
	public boolean needExitDialog = true;
	
	/**
	 * The only exit dialog. getOutOfGame removes the previous one before it builds the next.
	 */
	LibgdxDialog finishDialog = null;
	
	public int[] giftidref = null;
	/**
	 * Indexed by the gift id passed to cleanupGiftsDB. Any entries still set are disposed in
	 * dispose.
	 */
	public MyImage[] loadedMyImages = null;

	public double winAmount = 0;
	public int extraMoneyFromPowerUps = 0;
	public int powerupScoreMultiplier = 1;


	public boolean privateRoom = false;

	/**
	 * Gates the final bank-to-score sync in pause and in exitGame.
	 */
	public boolean writeToDisc = true;

	public long sysmillis = -1;

	/**
	 * Set to true by getOutOfGame for refundable exit titles. The next pause spends it once by
	 * crediting ticketPrice times numTickets to the bank, then resets it.
	 */
	public boolean addBetsToBank = false;	
	
	/**
	 * Static so the static changeGameState and fakeDelayCallback can set it. update treats
	 * stateTime == 0 as the first frame in a state, because every frame afterwards adds delta.
	 */
	public static int gameState = -1;
	public static float stateTime = 0;
	/**
	 * Message id given to fakeDelay. The callback compares against it to know that its user data
	 * holds a new state. It shares its name with the static method changeGameState.
	 */
	public static int changeGameState = 0;

	/**
	 * Set by disconnectToGameServer before it checks the connection, so it is true even when
	 * nothing had to be disconnected.
	 */
	public boolean disconnectionStarted = false;
	
	/**
	 * Index into your player's tickets that the T90 claim methods evaluate, report and send to the
	 * server.
	 */
	public int ticketActive = 0;

	//Image for timer in T75
	public Image fakeChipTimerImg;

	//Image for resuming timer in T75
	public Image resumeTimer;

	/**
	 * Replaced by each construction, updated every render, and set to null in dispose. All chip
	 * timers and delayed state changes run through it.
	 */
	public static TweenManager manager;

	public AllAnimations anims;

	/**
	 * Static so the anonymous dialog can reach it. It is unregistered whenever the screen leaves
	 * the game.
	 */
	public static ImageDownloader imageDownloader = null;


	/**
	 * The only stage. It is added first to the input multiplexer, so its widgets see touches and
	 * keys before this screen's own handlers.
	 */
	public static Stage stageButtons;

	/**
	 * Holds the timing fields this screen reads and writes (pausedTime, resumedTime, lastCallout,
	 * firstDisconnectionTime). It also holds the updater with the chip list, chipLock and
	 * stopAddingChips.
	 */
	public ChannelCommunicator communicator;
	
	/**
	 * Once true, update skips both the disconnection check and the state-entry work, and
	 * showGameExitDialog and showRoomExitDialog do nothing.
	 */
	public boolean disconnectedDueToNetworkIssue;

	public MultiplayerGameStateUpdater stateUpdater;

	public PowerUpManager powerUpManager;



	/**
	 * The order matters. initializeTween must create anims and initializeGame must create
	 * pokerTable before addingAllActors uses both. communicator is still null while all of these
	 * run.
	 */
	public PlayingScreen(final PokerGame game) {
		super(game);

		try{
			if(game.gameParameters.ticketType == TicketType.Bingo_75_RANDOM){
				//single prize is the same for all rules
				try {
					// T75 has a single Bingo prize, taken from the FULL_HOUSE entry of the prizes.
					// Ticket types other than the two random bingo types leave winPrizes empty.
					this.winPrizes.put(ChannelCommunicator.BINGO, game.gameParameters.prizes.getLong(ChannelCommunicator.FULL_HOUSE));
				} catch (Throwable e1) {
					this.winPrizes.put(ChannelCommunicator.BINGO, 0l);
				}
				
			} else if(game.gameParameters.ticketType == TicketType.Bingo_90_RANDOM){
				// The six reads share one try block. If any key is missing, the catch sets all six
				// to 0, including those already read successfully.
				try {
					this.winPrizes.put(ChannelCommunicator.EARLY_FIVE, game.gameParameters.prizes.getLong(ChannelCommunicator.EARLY_FIVE));
					this.winPrizes.put(ChannelCommunicator.FOUR_CORNERS, game.gameParameters.prizes.getLong(ChannelCommunicator.FOUR_CORNERS));
					this.winPrizes.put(ChannelCommunicator.TOP_LINE, game.gameParameters.prizes.getLong(ChannelCommunicator.TOP_LINE));
					this.winPrizes.put(ChannelCommunicator.MIDDLE_LINE, game.gameParameters.prizes.getLong(ChannelCommunicator.MIDDLE_LINE));
					this.winPrizes.put(ChannelCommunicator.LAST_LINE, game.gameParameters.prizes.getLong(ChannelCommunicator.LAST_LINE));
					this.winPrizes.put(ChannelCommunicator.FULL_HOUSE, game.gameParameters.prizes.getLong(ChannelCommunicator.FULL_HOUSE));

				} catch (Throwable e1) {

					this.winPrizes.put(ChannelCommunicator.EARLY_FIVE, 0l);
					this.winPrizes.put(ChannelCommunicator.FOUR_CORNERS, 0l);
					this.winPrizes.put(ChannelCommunicator.TOP_LINE, 0l);
					this.winPrizes.put(ChannelCommunicator.MIDDLE_LINE, 0l);
					this.winPrizes.put(ChannelCommunicator.LAST_LINE, 0l);
					this.winPrizes.put(ChannelCommunicator.FULL_HOUSE, 0l);
				}			
			}
		} catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		if(game.gameParameters.privateRoom){
			privateRoom = true;
		}

		writeToDisc = true;

		stats = game.gameParameters.stats;

		scoreListener = game.gameParameters.scoreListener;

		// Must come before initializeGame, whose setSoundButtonState reads the Assets.sfx and
		// Assets.music flags loaded here.
		loadSoundSettings();
		
		// The downloader from the parameters must be non-null, because setImageDownloadCallback is
		// called on it without a check.
		imageDownloader = game.gameParameters.imageDownloader;
		imageDownloader.setImageDownloadCallback(this);
				

		initializeStage();
		initializeTween();
		initializeGame();

		addingAllActors();

		// Created first because the communicator takes the updater as an argument.
		this.stateUpdater = new MultiplayerGameStateUpdater(this);

		this.communicator = new ChannelCommunicator(this, this.stateUpdater);
		
		this.disconnectedDueToNetworkIssue = false;

		this.communicator.lastPacketReceivedAt = System.currentTimeMillis();

		this.powerUpManager = new PowerUpManager(this);
		

	}

	@Override
	public void pause() {
		super.pause();

		// Recorded so getIdleTime can measure the pause. playChip later sets it to -1, which marks
		// that a chip has been called since the pause.
		this.communicator.pausedTime = System.currentTimeMillis();

		//Stop the chip timers while paused
		try{
			// Killing every tween on the timer images means no chip is called while paused. resume
			// restarts calling through resumeChipCallerTimer.
			if(this.fakeChipTimerImg!=null)
				manager.killTarget(this.fakeChipTimerImg);
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try{
			if(this.resumeTimer!=null)
				manager.killTarget(this.resumeTimer);
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}


		try{
			this.pokerTable.pauseTimers();
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try {
			if(this.writeToDisc){
				if(this.scoreListener!=null){

					// Example: ticketPrice 50 and numTickets 3 credit 150 coins before the new
					// total is pushed through updateScore. The flag is cleared, so a second pause
					// does not refund again.
					if(this.addBetsToBank){ //If we want to refund

						//Really write to disk
						this.getGameBank().setAvailableCoins(this.getGameBank().getAvailableCoins() + (this.game.gameParameters.ticketPrice * this.game.gameParameters.pinfo.numTickets));			
						this.updateScore(this.getGameBank().getAvailableCoins(), 0);

						this.addBetsToBank = false;

					}
					else{
						this.updateScore(this.getGameBank().getAvailableCoins(), 0);//just check if everything updates
					}

				}
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

	}


	/**
	 * Returns 0 once playChip has reset pausedTime to -1. Otherwise it is resumed minus paused: a
	 * pause at 10000 ms and a resume at 25000 ms give 15000.
	 */
	public long getIdleTime() {
		return (this.communicator.pausedTime == -1) ? 0 : this.communicator.resumedTime - this.communicator.pausedTime;
	}



	@Override
	public void resume() {
		super.resume();
		
		//Resume timers
		try{
			// The call timer is restarted before resumedTime is stamped, so the chip alignment
			// relies only on lastCallout and the current clock.
			this.resumeChipCallerTimer();
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try{
			this.pokerTable.resumeTimers();
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try {

			this.communicator.resumedTime = System.currentTimeMillis();
		} catch (Throwable e) {
			
			try {

				// If stamping the time throws, resumedTime falls back to 0 and both errors are
				// reported.
				this.communicator.resumedTime = 0;

			} catch (Exception e1) {
				ErrorHandler.handleException(e1);
			}
			ErrorHandler.handleException(e);
		}

	}
	
	private void addingAllActors(){
		
		//Add DIM_PANEL earlier than items like panel and timer
		//Z-index
				
		stageButtons.addActor(Assets.dimPanel);
		
		// dimPanel is added before the claim panel because stage actors draw in the order they
		// were added. For T90 the claim panel is closed through anims and then placed above the
		// dim layer.
		if(this.pokerTable.type == TambolaGameType.TAMBOLA_90){
			
			this.anims.closeClaimPanel();
			stageButtons.addActor(Assets.claimPanel);
		}
		
	}

	public void showGameExitDialog(){


		// After a network disconnection no quit dialog is offered. Only the disconnection dialog
		// already shown stays up.
		if(!this.disconnectedDueToNetworkIssue){
			isExitFromGameDialogOn = true;		
			getOutOfGame( "QUIT?", "DO YOU WANT TO LEAVE THE TABLE?",true);
		}

	}


	public void showRoomExitDialog(){


		if(!this.disconnectedDueToNetworkIssue){
			// Clearing needExitDialog makes the back key exit directly while this OK-only dialog
			// is up.
			this.needExitDialog = false;
			getOutOfGame( "OUT OF CHIPS!", "YOU DON'T HAVE ENOUGH CASH TO \n"+
					"AUTO BUY-IN TO PLAY IN THIS ROOM.\n TRY ANOTHER ROOM WITH LESSER STAKES",false);
		}

	}	

	public void removePlayerFromGame(Player p) {
		this.pokerTable.leavePlayer(p);
	}

	/**
	 * The title string is matched exactly and case-sensitively. It picks the purchase source,
	 * whether a GET CHIPS button is added, the refund flag and sometimes a replacement message. A
	 * null title matches none of these.
	 */
	public void getOutOfGame(String title, String message,boolean showcancelOption) {

		// removeLibgdxDialog also removes the dim background, which is then shown again for the
		// new dialog.
		if(finishDialog != null)
			removeLibgdxDialog(finishDialog);


		anims.showDialogBg(0);

		boolean addBuyButton = false;

		//Source of the purchase screen, set according to the case 
		String tmp = "GAME QUIT";
		
		try{
			// Only these three titles add the buy button. Example: "OUT OF CHIPS!" gives source
			// "LESS STAKES" and a GET CHIPS button, while "NETWORK ERROR" gets neither.
			if(title!=null && title.equals("ALL TICKETS DISQUALIFIED!")){
				tmp = "TOURNAMENT END";
				addBuyButton = true;
			}
				
			else if(title!=null && title.equals("OUT OF CHIPS!")){
				tmp = "LESS STAKES";
				addBuyButton = true;
			}
				
			else if(title!=null && title.equals("QUIT?")){
				tmp = "GAME QUIT";
				addBuyButton = true;
			}

		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		// A final copy is needed because the anonymous dialog's clickinApp captures it.
		final String inappsrc = tmp;

		//Display the message and decide on refunds depending on the exit scenario

		try{
			// "NETWORK ISSUE" and "UNKNOWN ERROR" also replace the caller's message. "NETWORK
			// ERROR" explicitly clears a refund that an earlier dialog had set.
			if(title!=null && title.equals("NETWORK ISSUE")){
				this.addBetsToBank = true;
				message = "YOUR INTERNET CONNECTION IS INTERMITTENT. \nWE CANNOT CONTINUE. ALL YOUR TICKET MONEY IS REFUNDED!";
			} else if(title!=null && title.equals("UNKNOWN ERROR")){
				this.addBetsToBank = true;
				message = "Bingo - Tambola | Twin Games GAME HAS ENCOUNTERED A PROBLEM. \nWE CANNOT CONTINUE. ALL YOUR TICKET MONEY IS REFUNDED!";
			} else if (title!=null && title.equals("NETWORK ERROR")){
				this.addBetsToBank = false;
			} else if (title!=null && title.equals("SESSION INACTIVE")){
				this.addBetsToBank = true;
			} else if (title!=null && title.equals("SORRY, PLEASE REJOIN.")){
				this.addBetsToBank = true;
			} else if (title!=null && title.equals("Join Failed!")){
				this.addBetsToBank = true;
				
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}






		finishDialog = new LibgdxDialog(title, message, addBuyButton) {						
			@Override
			public void clickOk() {

				// Disconnects and clears the server callback, then detaches the image callback so
				// no download reaches this screen, then exits and shows an ad.
				disconnectToGameServer(true);

				imageDownloader.setImageDownloadCallback(null);
				exitGame(true);					
			}

			@Override
			public void clickCancel() { //"No" button
				// Restores both flags so the back key can open a new exit dialog. keyDown also
				// calls this to close the dialog.
				isExitFromGameDialogOn = false;
				needExitDialog = true;				
				if(finishDialog != null){
					removeLibgdxDialog(finishDialog);
				}	
				

			}

			@Override
			public void clickinApp() {
				//Launch inapp activity for recharging chips with inappSrc
				launchInAppAndExit(inappsrc);
			}


		};


		// Dialogs without a cancel option end the game, so chip adding is stopped under chipLock.
		// This keeps the call timer from calling further numbers behind the dialog.
		if(showcancelOption){
			finishDialog.addOkButton("YES");
			finishDialog.addCancelButton("NO");
		} else{

			//Stop adding any more chips
			try{
				// Each link is checked because this can run before the communicator exists or
				// after parts of it are gone.
				if(this.communicator!=null && this.communicator.updater!=null && this.communicator.updater.chipLock!=null){
					synchronized(this.communicator.updater.chipLock){
						this.communicator.updater.stopAddingChips = true;
					}
				}
			} catch(Throwable e){
				ErrorHandler.handleException(e);
			}
			

			finishDialog.addOkButton("OK");
		}


		// The buy button is added after OK and Cancel, so it comes last on the dialog.
		if(addBuyButton){
			finishDialog.addBuyButton("GET CHIPS");
		}

		finishDialog.show();



	}



	/**
	 * Opens the purchase screen with back2game false and then exits without an ad. Any failure is
	 * swallowed with no report.
	 */
	public void launchInAppAndExit(String src) {

		try{

			launchPurchaseActivity(false, src);
			this.disconnectToGameServer(true);
			imageDownloader.setImageDownloadCallback(null);
	
			exitGame(false);

		} catch(Throwable e){

		}
		
	}


	public void disconnectToGameServer(final boolean clearServerCallback){


		this.disconnectionStarted = true;
		
		// MWActivity.disconnectPending stops a second concurrent disconnect. The disconnect runs
		// on a new thread so the render thread does not wait. If it throws, the flag is reset so a
		// later call can try again.
		if(this.game.gameParameters.gameServer.isConnected() && !MWActivity.disconnectPending){								
			MWActivity.disconnectPending = true;
			new Thread(new Runnable() {							
				@Override
				public void run() {
					try{
						PlayingScreen.this.game.gameParameters.gameServer.disconnect();
					} catch (Throwable e){
						MWActivity.disconnectPending = false;
					}
				}
			}).start();							


			// The server callback is cleared only when this call started the disconnect. An
			// already disconnected or pending server keeps its callback.
			if(clearServerCallback && this.game.gameParameters.gameServer!=null)
				this.game.gameParameters.gameServer.setCallback(null);
		}




	}



	/**
	 * setSoundButtonState needs pokerTable.chatTable, so it can only run after the table is built.
	 * The T90 claim panel and top bar get this screen so their buttons can reach the claim
	 * methods.
	 */
	void initializeGame() {
		pokerTable = new GameTable(game.gameParameters.pinfo,this);			
		this.setSoundButtonState();

		if(pokerTable.type == TambolaGameType.TAMBOLA_90){

			Assets.claimOptionsPanel.setScreen(this);
			Assets.topBar.setScreen(this);

		}


	}

	void initializeStage() {


		// The stage is created at 0 by 0, then given the camera size with its camera centred.
		// Widget coordinates therefore run from 0 to CAMERA_WIDTH and 0 to CAMERA_HEIGHT whatever
		// the device size.
		stageButtons = new Stage(0, 0, false);//buttons
		stageButtons.setViewport(Assets.CAMERA_WIDTH, Assets.CAMERA_HEIGHT, false);
		stageButtons.getCamera().position.set(Assets.CAMERA_WIDTH/2, Assets.CAMERA_HEIGHT/2, 0);
		// The stage comes first, so a touch on a widget is handled there before this screen's
		// keyDown and other input handlers.
		InputMultiplexer plex= new InputMultiplexer();
		plex.addProcessor(stageButtons);
		plex.addProcessor(this);
		Gdx.input.setInputProcessor( plex );

	}

	void initializeTween() {

		// Tween
		manager = new TweenManager();
		// Every animation callback runs AllAnimations' own handling first and then this screen's
		// tweenCallback hook.
		anims = new AllAnimations(this){

			@Override
			public void tweenCallback(int type,UserData data) {
				super.tweenCallback(type, data);
				PlayingScreen.this.tweenCallback(type, data);
			}

		};

	}

	void tweenCallback(int type, UserData data) {


	}

	/**
	 * Math.random() is in [0,1), so the chip is from 1 to total_numbers. Example: with 90 numbers,
	 * 0.999 × 90 truncates to 89, plus 1 gives 90.
	 */
	public void callNumber(){
		pokerTable.ctable.showCalledChip((int)(Math.random()*pokerTable.ctable.total_numbers)+1);

	}

	/**
	 * Numbers are 1-based and s_numbers is 0-based, so number 1 uses s_numbers[0]. Whether the
	 * downloaded assets are ready is passed as the first argument.
	 */
	public void loadDownloadedNumber(int number){

		try{
			if(DownloadManager.getInstance(this.game.platFormSpecific.getActivity()).areAssetsReady())
				this.anims.loadDownloadedSound(true, this.game.gameParameters.female, number, Assets.s_numbers[number-1]);
			else
				this.anims.loadDownloadedSound(false, this.game.gameParameters.female, number, Assets.s_numbers[number-1]);
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		} 

	}

	/**
	 * The chip is shown after the sound attempt even when playing the sound throws.
	 */
	public void callDownloadedNumber(int number){
		try{
			if(DownloadManager.getInstance(this.game.platFormSpecific.getActivity()).areAssetsReady())
				this.anims.playDownloadedNumberSound(true, this.game.gameParameters.female, number, Assets.s_numbers[number-1]);
			else
				this.anims.playDownloadedNumberSound(false, this.game.gameParameters.female, number, Assets.s_numbers[number-1]);
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		} 
		pokerTable.ctable.showCalledChip(number);

	}


	/**
	 * Disposes the gift image once its reference count drops to 0 or below. A missing index or an
	 * image already disposed is ignored.
	 */
	public void cleanupGiftsDB(int refcount, int gdbid){
		if(refcount <= 0){
			try{
				loadedMyImages[gdbid].dispose(); loadedMyImages[gdbid] = null;
			} catch(Throwable e){/*ignoring failure for this image coz it can be disposed of already somewhere else*/ }
		}
	}

	@Override
	public void render(float delta) {	

		// Order per frame: clear the screen, run the state machine, advance tweens (so chip timers
		// and delayed state changes fire on the render thread), then act and draw. Anything thrown
		// skips the rest of that frame.
		try{
			Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
			Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			update(delta);

			manager.update(delta);

			stageButtons.act(delta);
			stageButtons.draw();
		} catch(Throwable t){ /*igore anything thrown in our final attempt to be alive for log report*/  }  



	}

	public void logException(Throwable ex) {

		try{
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);

			// nextInt(99999) gives 0 to 99998. FileWriter truncates, so a repeated random suffix
			// overwrites an earlier trace.
			Random number = new Random();
			int digit = number.nextInt(99999);

			String filename = G.APP_VERSION+"-"+Integer.toString(digit);


			BufferedWriter bos = new BufferedWriter(new FileWriter(G.FILES_PATH+"/"+filename+".stacktrace"));
			bos.write(G.ANDROID_VERSION + "\n");				

			bos.write(G.PHONE_MODEL + "\n");

			bos.write(result.toString());
			bos.flush();
			bos.close();
		}catch(Throwable e){/*just don't fail*/}

	}

	/**
	 * State-entry work runs only on the first frame after changeGameState, while stateTime is
	 * still exactly 0. Every call adds delta afterwards, so the work happens once per state
	 * change.
	 */
	private void update(float delta) {
		//Recover from network errors and process state changes
	

		if(!this.disconnectedDueToNetworkIssue){
			//Recover from network errors
			if(this.communicator.firstDisconnectionTime > 0 && (System.currentTimeMillis() - this.communicator.firstDisconnectionTime > 8000) ){
				// Example: first disconnection at 100000 ms, so at 108001 ms the 8001 ms gap
				// exceeds 8000 and the dialog appears. Resetting to -1 and setting the flag keeps
				// it from firing again.
				this.communicator.firstDisconnectionTime = -1; //Don't process again
				this.disconnectedDueToNetworkIssue = true; //To prevent exit dilaog being launched multiple times
				this.getOutOfGame("NETWORK ERROR", "YOU ARE DISCONNECTED FROM SERVER. \nCOULD BE NETWORK GLITCH OR SERVER UPDATE IN PROGRESS. \nPLEASE TRY AGAIN. ",false);
				this.needExitDialog = false; //Don't show it multiple times
				// The early return still advances stateTime, so a state set to 0 on this frame
				// skips its entry work.
				stateTime += delta;
				return;
			}
			
			long currentTime = System.currentTimeMillis();
			
			
			//Process others states

			if((stateTime == 0) && (gameState == WAITSTATE)){

	

			}else if((stateTime == 0) && (gameState == PLAYSTATE)){


			}
			else if((stateTime == 0) && (gameState == GAMERESULTS)){
				// If building the results throws, the trace is written to disk and the game ends
				// through the refunding UNKNOWN ERROR dialog.
				try{
					showResults();//code exceptions caught
				}catch(Throwable e){
					
					logException(e);
					
					unknownError();

				}

			}else if((stateTime == 0) && (gameState == RESETGAME)){


				// RESETGAME is handled by letting the communicator process its next message.
				this.communicator.processSecondMsg();

			}

		}

		// Advances even while disconnected, so no state-entry work runs after a state change made
		// in that period.
		stateTime += delta; 

	}

	public void inActivityDisconnect() {


	}


	public void unknownError() {

		try{
			// getOutOfGame replaces the message for this title with its own refund text and sets
			// the refund flag. The disconnect then happens after the dialog is already up.
			getOutOfGame( "UNKNOWN ERROR", "YOUR INTERNET CONNECTION IS INTERMITTENT. \nWE CANNOT CONTINUE YOUR MULTIPLAYER GAME.",false);
			this.needExitDialog = false;				
			disconnectToGameServer(true);		
			this.disconnectedDueToNetworkIssue = true;
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}

	}


	/**
	 * The off button is shown only when both sfx and music are off. Either one on shows the on
	 * button. Exactly one of the pair is visible and touchable.
	 */
	public void setSoundButtonState(){
		try{

			if(Assets.sfx == false && Assets.music == false){//check both music and sound
				pokerTable.chatTable.soundButtonOn.setVisible(false);
				pokerTable.chatTable.soundButtonOn.setTouchable(Touchable.disabled);
				pokerTable.chatTable.soundButtonOff.setVisible(true);
				pokerTable.chatTable.soundButtonOff.setTouchable(Touchable.enabled);
			}
			else{
				pokerTable.chatTable.soundButtonOff.setVisible(false);
				pokerTable.chatTable.soundButtonOff.setTouchable(Touchable.disabled);
				pokerTable.chatTable.soundButtonOn.setVisible(true);
				pokerTable.chatTable.soundButtonOn.setTouchable(Touchable.enabled);
			}

		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}

	public void onSoundClick(){
		// Either flag being on counts as on, so sfx true with music false switches both to false.
		// Only both off switches both on.
		if(Assets.sfx == false && Assets.music == false)//check both music and sound
		{
			Assets.sfx = true;
			Assets.music = true;
			pokerTable.chatTable.soundButtonOn.setVisible(true);
			pokerTable.chatTable.soundButtonOn.setTouchable(Touchable.enabled);
			pokerTable.chatTable.soundButtonOff.setVisible(false);
			pokerTable.chatTable.soundButtonOff.setTouchable(Touchable.disabled);



		}
		else
		{
			Assets.sfx = false;
			Assets.music = false;
			pokerTable.chatTable.soundButtonOff.setVisible(true);
			pokerTable.chatTable.soundButtonOff.setTouchable(Touchable.enabled);
			pokerTable.chatTable.soundButtonOn.setVisible(false);
			pokerTable.chatTable.soundButtonOn.setTouchable(Touchable.disabled);

		}
		// Saved under the same keys loadSoundSettings reads, so the choice holds across sessions.
		Preferences prefs = Gdx.app.getPreferences(Assets.PREFS_NAME);
		prefs.putBoolean("keysfx", Assets.sfx);
		prefs.putBoolean("keymusic", Assets.music);
		prefs.flush();

		if(Assets.music){
			MWActivity.startBBMusic(false);
		}
		else{
			MWActivity.stopSoundsNOW();
		}		

	}	

	private void loadSoundSettings() {
		Preferences prefs = Gdx.app.getPreferences(Assets.PREFS_NAME);
		// libgdx's getBoolean without a default returns false for a missing key, so on first run
		// both sound and music start off.
		Assets.sfx = prefs.getBoolean("keysfx");
		Assets.music = prefs.getBoolean("keymusic");	
	}

	/**
	 * delay is in seconds, since it becomes a tween duration. A delay of 0 switches at once, and
	 * anything else goes through fakeDelay with the state boxed in the data array.
	 */
	public static void changeGameState(int newState, float delay){
		if (delay == 0){
			gameState = newState;
			stateTime = 0;
		}else{
			Object[] data = new Object[1];
			data[0] = newState;
			fakeDelay(delay, changeGameState, data);
		}
	}

	static TweenCallback fakeDelayCallback = new TweenCallback(){

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// Runs from manager.update on the render thread. It ignores any message other than the
			// state-change id.
			int message = ((UserData)source.getUserData()).getMessage();
			Object[] obj = ((UserData)source.getUserData()).getObjects();
			if (message == changeGameState){
				int newState = (Integer)obj[0];

				gameState = newState;
				stateTime = 0;
			}
		}

	};

	static void fakeDelay(float time, int message, Object[] obj){
		Image timerImg = new Image(Assets.blackbg); timerImg.setVisible(false);
		// The Image is never added to a stage and serves only as a tween target. The tween is both
		// delayed by time and lasts time, so END fires after about twice time: a delay of 1
		// switches state after about 2 seconds.
		Tween.to(timerImg, ActorAccessor.CPOS_XY, time).setCallback(fakeDelayCallback).delay(time).setUserData(new UserData(message, obj)).setCallbackTriggers(TweenCallback.END).start(manager);
	}

	public static int timerStartX = 100;
	public static int timerStartY = 300;



	public void initializeTopPanel(){

		Actor topBarPanel = Assets.topBar.getPanel();

		// Pins the top bar to the top edge: its y is the camera height minus the bar's height.
		topBarPanel.setPosition(0, Assets.CAMERA_HEIGHT - topBarPanel.getHeight());
		stageButtons.addActor(topBarPanel);

		imgderived = new MyImageDer(null);
		imgderived.setVisible(true);
		stageButtons.addActor(imgderived);

	}


	/**
	 * Returns the smallest power of two strictly greater than l, at least 2. Example: 10 gives 16
	 * and 16 gives 32. For l of 2^30 or more the doubling overflows and Integer.MIN_VALUE is
	 * returned.
	 */
	public int nearest_upper_pow(int l){
		int k = 1;
		do{
			k  *= 2;
		}while((l/k) != 0);
		return k;
	}



	public MyImage unicodeText(String text, float scalesize) {


		// The bitmap is four times as wide as it is tall. Both sides come from nearest_upper_pow,
		// so a size of 24 gives 128 by 32 pixels.
		int scaledFontSizeDevOrient = (int) scalesize;


		// Render the text through an Android view into a bitmap
		Bitmap bf = Bitmap.createBitmap(nearest_upper_pow(scaledFontSizeDevOrient)*4, nearest_upper_pow(scaledFontSizeDevOrient), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bf);

		LinearLayout layout = new LinearLayout(game.platFormSpecific.getKnownActivity());



		TextView tv = new TextView(game.platFormSpecific.getKnownActivity());
		tv.setText(text);

		tv.setTextColor(Color.LTGRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledFontSizeDevOrient); 
				
		layout.addView(tv);

		layout.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
		tv.setGravity(Gravity.BOTTOM);
		tv.setPadding(0, 0, 0, 2);

		// The text is drawn in light grey, anchored to the bottom centre with 2 px of bottom
		// padding, and rendered through an Android view into the bitmap.
		layout.measure(canvas.getWidth(),canvas.getHeight());
		layout.layout(0, 0, canvas.getWidth(),canvas.getHeight());
		layout.draw(canvas);

		MyImage im =  new MyImage(bf);

		bf.recycle();

		return im;



	}

	public boolean isAscii(String name) {

		char c;
		int nameLength = name.length();
		for (int i = 0; i < nameLength; i++) {
			c = name.charAt(i);
			// The mask 0xff80 keeps every bit above the low seven, so any char above 127 fails.
			// 'A' (65) passes, 'é' (233) fails, and an empty name returns true.
			if (((int) c & 0xff80) != 0) {
				return false;
			}
		}
		return true;
	}



	/**
	 * Pairs with anims.showDialogBg, so every dialog removal also takes down the dim background.
	 */
	void removeLibgdxDialog(LibgdxDialog dialog) {
		dialog.remove();
		anims.removeDialogBg();
	}

	public void launchPlayersInfoPanel(String rule, String winnerName){

		anims.showDialogBg(0);
		isExitFromGameDialogOn = true;		
		// winnerName is an rds id, resolved to a Player through the updater. Setting the flag lets
		// the back key close the panel.
		this.pokerTable.launchPlayersInfoPanel(this.communicator.updater.getPlayerForRdsId(winnerName),rule);

	}

	public void launchPlayersInfoPanel(){

		anims.showDialogBg(0);
		isExitFromGameDialogOn = true;		
		this.pokerTable.launchPlayersInfoPanel();

	}

	public void launchPatternsPanel() {
		anims.showDialogBg(0);
		isExitFromGameDialogOn = true;
		pokerTable.launchPatternsPanel();

	}

	/**
	 * Does nothing when no players panel is open, so keyDown can call it along with
	 * removePatternsPanel without checking first.
	 */
	public void removePlayerInfosPanel(){		

		if(this.pokerTable.playerInfosPanel!=null){
			this.pokerTable.removePlayerInfosPanel();					
			isExitFromGameDialogOn = false;
			anims.removeDialogBg();
		}

	}


	public void removePatternsPanel(){
		if(pokerTable.patternsPanel!=null){
			this.pokerTable.removePatternsPanel();
			this.isExitFromGameDialogOn = false;
			anims.removeDialogBg();
		}

	}


	@Override
	public boolean keyDown(GameScreen<PokerGame>.KeyCode kc){

		// Only reacts to the back key when kc.count is 1. It always returns false.
		if(kc.key == Keys.BACK && kc.count == 1){//back button

			//Ignore the back button while the open dialog does not allow closing it
			try{
				// A dialog whose allowPopout is false keeps the back key from doing anything at
				// all.
				if(this.finishDialog!=null){
					if(!this.finishDialog.allowPopout)
						return false;
				}

			}catch(Throwable e){
			}



			// If a panel or dialog is open, back closes it. If none is open, back offers the quit
			// dialog. Once needExitDialog is false, back exits at once.
			if(this.needExitDialog){

				if(isExitFromGameDialogOn){					
					removePlayerInfosPanel();
					removePatternsPanel();
					if(finishDialog != null)
						finishDialog.clickCancel();
				}else
					showGameExitDialog();

			}else
				exitGame(true);
		}
		return false;	    	

	}

	/**
	 * Goes through gameParameters.scoreListener rather than the cached field, with no null check.
	 */
	public GameBank getGameBank(){
		return this.game.gameParameters.scoreListener.getGameBank();
	}

	public void updateScore(double moneyWon,double pointsWon){

		try{
			if(this.scoreListener!=null)
				this.scoreListener.updateScore(moneyWon, pointsWon);				

			// The upload runs even when there is no score listener.
			this.game.platFormSpecific.uploadScoreToMW();
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}




	public void exitGame(boolean showad) {

		try{
			// Tweens are killed first so no chip timer or delayed state change fires while the
			// table is being torn down.
			manager.killAll();
		} catch(Exception e){
			ErrorHandler.handleException(e);
		}

		try{
			this.game.cleanAllDownloadedSounds();
		} catch(Throwable e){
			ErrorHandler.handleException(e);
		}


		//Stop adding any more chips
		try{
			// Stops the updater feeding chips, under the same lock playChip uses.
			if(this.communicator!=null && this.communicator.updater!=null && this.communicator.updater.chipLock!=null){
				synchronized(this.communicator.updater.chipLock){
					this.communicator.updater.stopAddingChips = true;
				}
			}
		} catch(Throwable e){
			ErrorHandler.handleException(e);
		}


		if(this.pokerTable != null)
			this.pokerTable.cleanUp();


		try {
			if(Assets.topBar!=null)
				Assets.topBar.cleanUp();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}



		try{
			// The final sync passes the bank's coin total. Failures here are ignored so the exit
			// goes on.
			if(this.writeToDisc){
				this.updateScore(this.getGameBank().getAvailableCoins(), 0);//just check if everything updates
			}
		}catch(Exception e){
		}	

		
		
		if(showad){
			 try{
			 this.game.platFormSpecific.showAd();
			 } catch(Throwable e) {
				 
			 }
		}


		System.gc();

		// Ends the application rather than returning to an earlier screen.
		Gdx.app.exit();


	}	

	public void launchPurchaseActivity(boolean back2game,String inappsrc) {
		((PokerGame)this.game).platFormSpecific.launchPurchaseActivity(back2game, inappsrc);
	}	

	@Override
	public void dispose() {
		super.dispose();


		//Dispose of all loaded images manually.

		try{
			// If loadedMyImages is null, the exception is swallowed and the rest of dispose still
			// runs.
			for (int i = 0; i < this.loadedMyImages.length; i++) {				
				if (this.loadedMyImages[i] != null){
					this.loadedMyImages[i].dispose();this.loadedMyImages[i] = null;
				}
			}

		} catch(Throwable e){ /*igore anything thrown in our final attempt to be alive for log report*/  }  

		// manager and stageButtons are static, so nulling them here affects every user of these
		// fields, not just this instance.
		manager.pause();
		manager.killAll();	
		stageButtons.clear();
		LoadingScreen.unloadAllResources();
		stageButtons.dispose();

		manager = null;
		stageButtons = null;
		
		System.gc();
	}

	@Override
	public void sendChat(final String message) {
		try{
			// Sends with no second argument, which is passed as null.
			this.communicator.sendChatMessage(message, null);
		} catch(Exception ex){
			ErrorHandler.handleException(ex);
		}


	}

	@Override
	public void dataChanged() {

		// Posted so the image refreshes run on the render thread alongside the rest of the stage
		// updates.
		Gdx.app.postRunnable(new Runnable(){

			@Override
			public void run() {

				// Each refresh has its own try block, so a missing panel only skips its own
				// update.
				try{
					game.imagesDownloaded();//this usually updates avtar images in settings and in left panel
				} catch(Throwable e){
					ErrorHandler.handleException(e);
				}

				try{
					pokerTable.playerInfosPanel.updateImages();//this is for the right panel to show downloaded images
				} catch(Throwable e){
					ErrorHandler.handleException(e);
				}

				try{
					pokerTable.playerPanel.updateImages();//this is to update the left panel
				} catch(Throwable e){
					ErrorHandler.handleException(e);
				}

				try{
					if(pokerTable.waitingScreen!=null)
						pokerTable.waitingScreen.updateImages();
				} catch(Throwable e){
					ErrorHandler.handleException(e);
				}

			}
		});




	}

	@Override
	public void resize(int width, int height){

		super.resize(width, height);

	}

	/**
	 * Example: 65 characters become 30, newline, 30, newline, 5. Exactly 30 characters are
	 * returned unchanged. Each recursion handles one 30-character slice.
	 */
	public String insertNewLineCharacter(String message){

		//Recursively insert a new line after every 30 characters of a chat message
		if(message.length()>30){
			return message.substring(0, 30) + "\n" +
					insertNewLineCharacter(message.substring(30, message.length()));

		}
		else
			return message;

	}

	@Override
	public void updateUI(final int coins) {

		try{

			Gdx.app.postRunnable(new Runnable(){

				@Override
				public void run() {




				}
			});

		}catch(Throwable e){}

	}

	


	public void successT90Claim(Ticket t, String rule){
		String name = this.pokerTable.getYourPlayer().player_rds_id;
				
		// If claimRule throws, nothing after it runs, so the chat, panels, winners and banner stay
		// unchanged.
		this.pokerTable.evaluator.claimRule(rule, t);//Claim if no exception
		this.pokerTable.chatTable.addChat(false, false, name, "you claimed " + rule + "!");
		Assets.claimOptionsPanel.claimRule(rule, name);
		Assets.topBar.claimRule(rule, name);
		this.pokerTable.showWinLabel(this.pokerTable.getYourPlayer(), rule);
		// winners maps each T90 rule to the rds id of its winner, which ResultsScreen can read
		// through this screen.
		this.winners.put(rule, this.pokerTable.getYourPlayer().player_rds_id);
		this.showBingo(rule);
	}
	
	public void failT90Claim(int activeTicket, Ticket t){
		String name = this.pokerTable.getYourPlayer().player_rds_id;

		this.pokerTable.getYourPlayer().grid.ticketContainers.get(this.ticketActive).disableClaim();
		this.pokerTable.chatTable.addChat(false, false, name, "your ticket busted!");

		// The stamp makes the ticket's busted image visible, which the loop below tests.
		t.busted(Assets.s_stamp);

		//The game is over for this player when all tickets are busted

		boolean allTicketsBusted = true;

		// A player with no tickets counts as all busted.
		for(Ticket t_temp: this.pokerTable.getYourPlayer().tickets){			
			if(!t_temp.busted.isVisible()){
				allTicketsBusted = false;
				break;
			}
		}

		// With every ticket busted, power-ups are stopped and the player is offered a dialog to
		// quit watching. needExitDialog is cleared so the dialog is not offered twice.
		if(allTicketsBusted){

			try{
				this.pokerTable.powerupPanel.stopAnimAndDisable();
			}catch(Throwable e){
				ErrorHandler.handleException(e);
			}

			this.needExitDialog = false; //Prevent the message from coming twice

			// This title adds GET CHIPS with purchase source "TOURNAMENT END" and keeps YES/NO.
			this.getOutOfGame("ALL TICKETS DISQUALIFIED!", "Ticket disqualified. Would you like to quit watching the game?", true);

		}
	}


	/**
	 * Checks the active ticket locally, updates the UI for success or bust, then sends the claim
	 * either way. The other T90 claim methods follow the same pattern for their rules.
	 */
	public void claimEarlyFive(){

		Ticket t = this.pokerTable.getYourPlayer().tickets.get(this.ticketActive);
		boolean claim = this.pokerTable.evaluator.evalRule(ChannelCommunicator.EARLY_FIVE, t);

		if (claim) {
			this.successT90Claim(t, ChannelCommunicator.EARLY_FIVE);
		} else {
			this.failT90Claim(this.ticketActive,t);		
		}

		// The server is told even about a failed claim, along with the ticket index.
		this.communicator.sendClaimMsg(ChannelCommunicator.EARLY_FIVE, this.ticketActive, claim);
		this.pokerTable.getYourPlayer().grid.clearBordersExceptMine(null);
		this.anims.closeClaimPanel();


	}

	/**
	 * Same flow as claimEarlyFive, for the top line.
	 */
	public void claimTopLine() {

		Ticket t = this.pokerTable.getYourPlayer().tickets.get(this.ticketActive);
		boolean claim = this.pokerTable.evaluator.evalRule(ChannelCommunicator.TOP_LINE, t);

		if (claim) {
			this.successT90Claim(t, ChannelCommunicator.TOP_LINE);

		} else {
			this.failT90Claim(this.ticketActive,t);			
		}

		this.communicator.sendClaimMsg(ChannelCommunicator.TOP_LINE, this.ticketActive, claim);
		this.pokerTable.getYourPlayer().grid.clearBordersExceptMine(null);
		this.anims.closeClaimPanel();

	}

	/**
	 * Same flow as claimEarlyFive, for the middle line.
	 */
	public void claimMiddleLine() {

		Ticket t = this.pokerTable.getYourPlayer().tickets.get(this.ticketActive);
		boolean claim = this.pokerTable.evaluator.evalRule(ChannelCommunicator.MIDDLE_LINE, t);

		if (claim) {
			this.successT90Claim(t, ChannelCommunicator.MIDDLE_LINE);			
		} else {
			this.failT90Claim(this.ticketActive,t);			
		}

		this.communicator.sendClaimMsg(ChannelCommunicator.MIDDLE_LINE, this.ticketActive, claim);
		this.pokerTable.getYourPlayer().grid.clearBordersExceptMine(null);
		this.anims.closeClaimPanel();

	}

	/**
	 * The bottom line is sent to the server as LAST_LINE.
	 */
	public void claimBottomLine() {

		Ticket t = this.pokerTable.getYourPlayer().tickets.get(this.ticketActive);
		boolean claim = this.pokerTable.evaluator.evalRule(ChannelCommunicator.LAST_LINE, t);

		if (claim) {
			this.successT90Claim(t, ChannelCommunicator.LAST_LINE);			
		} else {
			this.failT90Claim(this.ticketActive,t);			
		}

		this.communicator.sendClaimMsg(ChannelCommunicator.LAST_LINE, this.ticketActive, claim);
		this.pokerTable.getYourPlayer().grid.clearBordersExceptMine(null);
		this.anims.closeClaimPanel();

	}

	
	/**
	 * Same flow as claimEarlyFive, for the four corners.
	 */
	public void claimFourCorner() {

		Ticket t = this.pokerTable.getYourPlayer().tickets.get(this.ticketActive);
		boolean claim = this.pokerTable.evaluator.evalRule(ChannelCommunicator.FOUR_CORNERS, t);

		if (claim) {
			this.successT90Claim(t, ChannelCommunicator.FOUR_CORNERS);
		} else {
			this.failT90Claim(this.ticketActive,t);
		}

		this.communicator.sendClaimMsg(ChannelCommunicator.FOUR_CORNERS, this.ticketActive, claim);
		this.pokerTable.getYourPlayer().grid.clearBordersExceptMine(null);
		this.anims.closeClaimPanel();
	}

	
	public void claimFullHouse(){

		Ticket t = this.pokerTable.getYourPlayer().tickets.get(this.ticketActive);
		boolean claim = this.pokerTable.evaluator.evalRule(ChannelCommunicator.FULL_HOUSE, t);

		// Sent before a won round starts the disconnect below, as claimBingo does.
		this.communicator.sendClaimMsg(ChannelCommunicator.FULL_HOUSE, this.ticketActive, claim);

		if (claim) {
			this.successT90Claim(t, ChannelCommunicator.FULL_HOUSE);

			//Claim everything not yet won

			String name = this.pokerTable.getYourPlayer().player_rds_id;
		
			// A full house takes every rule nobody has won yet. Example: if TOP_LINE already maps
			// to another player it is kept, and the rest get your id.
			if(!this.winners.containsKey(ChannelCommunicator.EARLY_FIVE)) 
				this.winners.put(ChannelCommunicator.EARLY_FIVE, name);

			if(!this.winners.containsKey(ChannelCommunicator.TOP_LINE)) 
				this.winners.put(ChannelCommunicator.TOP_LINE, name);

			if(!this.winners.containsKey(ChannelCommunicator.LAST_LINE)) 
				this.winners.put(ChannelCommunicator.LAST_LINE, name);

			if(!this.winners.containsKey(ChannelCommunicator.MIDDLE_LINE)) 
				this.winners.put(ChannelCommunicator.MIDDLE_LINE, name);

			if(!this.winners.containsKey(ChannelCommunicator.FOUR_CORNERS)) 
				this.winners.put(ChannelCommunicator.FOUR_CORNERS, name);

			// By this point successT90Claim has already added FULL_HOUSE, so this check finds the
			// key set.
			if(!this.winners.containsKey(ChannelCommunicator.FULL_HOUSE)) 
				this.winners.put(ChannelCommunicator.FULL_HOUSE, name);

			// Results are scheduled before the disconnect, and needExitDialog is cleared so the
			// disconnection does not raise a warning dialog.
			this.showResultScreen();

			this.needExitDialog = false; //Stop disconnect warning.
			this.disconnectToGameServer(true);

		} else {
			this.failT90Claim(this.ticketActive,t);			
		}

		this.pokerTable.getYourPlayer().grid.clearBordersExceptMine(null);
		this.anims.closeClaimPanel();


	}

	/*
	 *  Claiming Bingo in T75
	 *  
	 *  The claim is sent to the server, then the ticket is marked as bingo or busted.
	 *  The results screen is shown once no bingos are left or all tickets are finished.
	 */
	
	public void claimBingo(int ticketNo, boolean force) {


		// Used for T75, where pokerTable.evaluator must be a T75TicketEvaluator for the casts
		// below. force counts the ticket as a win whatever the evaluation says.
		Ticket t = this.pokerTable.getYourPlayer().tickets.get(ticketNo);

		boolean claim = this.pokerTable.evaluator.evalRule(ChannelCommunicator.BINGO, t);

		if(force)
			claim = true;

		// Sent before the local update, so the server learns the result even if the UI code below
		// throws.
		this.communicator.sendClaimMsg(ChannelCommunicator.BINGO, ticketNo, claim);


		String name = this.pokerTable.getYourPlayer().player_rds_id;

		if(claim){
			this.pokerTable.evaluator.claimRule(ChannelCommunicator.BINGO, t);
		
			// Refreshes the remaining-Bingo count on the table after this claim.
			this.pokerTable.changeBingosLeft(((T75TicketEvaluator)this.pokerTable.evaluator).getRulesLeft());

			this.pokerTable.chatTable.addChat(false, false, name, "you claimed Bingo!");
			this.pokerTable.showWinLabel(this.pokerTable.getYourPlayer(), ChannelCommunicator.BINGO);

			this.pokerTable.getYourPlayer().tickets.get(ticketNo).bingo();


		}else{

			this.pokerTable.chatTable.addChat(false, false, name, "your ticket busted!");

			this.pokerTable.getYourPlayer().tickets.get(ticketNo).busted(Assets.s_bad_bingo);


		}

		// The game ends for you once every ticket shows either its bingo or its busted image. An
		// empty ticket list also ends it.
		boolean gameover = true;

		//Check if all tickets are already busted or won
		//If yes, end the game here

		for(Ticket t_temp : this.pokerTable.getYourPlayer().tickets){
			if(!t_temp.busted.isVisible() && !t_temp.bingo.isVisible()){//a ticket is still in play
				gameover = false;
				break;
			}
		}
		
		
		// The game also ends when the evaluator has no Bingos left, even if some tickets are still
		// in play.
		if(((T75TicketEvaluator)this.pokerTable.evaluator).getRulesLeft() <= 0 || gameover){

			Player p = this.pokerTable.getYourPlayer();
			int index = 0;

			// Writes TICKETn as "true" or "false". Example: with three tickets and only ticket 1
			// won, the map gets TICKET0 false, TICKET1 true, TICKET2 false.
			for(Ticket t_temp: p.tickets){			
				if(t_temp.bingo.isVisible()){
					this.winners.put("TICKET"+index,"true");//Ticket ID
				}
				else{
					this.winners.put("TICKET"+index,"false");
				}
				index += 1;
			}
			this.showResultScreen();
			this.needExitDialog = false; //Stop disconnect warning.
			this.disconnectToGameServer(true);

		} 
		


	}


	/**
	 * Kept between calls so the next showBingo can take the previous banner images off the stage.
	 */
	Image toptext = null;
	Image bottomtext = null;
	Image img = null;

	public void showBingo(String rule) {

		// The old banner is removed first, so only one win banner is on screen at a time.
		try{// remove the images used before here		

			if (toptext!=null)
				toptext.remove();

			if (bottomtext!=null)
				bottomtext.remove();

			if (img!=null)
				img.remove();

		} catch(Throwable t){
			ErrorHandler.handleException(t);
		}

				
		
		// Each T90 rule picks its two text images, their size keys and its win sound. All three
		// line rules share line_bottomtext.
		if (ChannelCommunicator.EARLY_FIVE.equals(rule)) {
			toptext = new Image(Assets.earlyfive_toptext);
			Utils.resize1(toptext, "early_text");
			bottomtext = new Image(Assets.earlyfive_bottomtext);
			Utils.resize1(bottomtext, "five_text");
			this.anims.playSound(Assets.s_win_earlyfive);

		} else if (ChannelCommunicator.FULL_HOUSE.equals(rule)) {
			toptext = new Image(Assets.fullhouse_toptext);
			Utils.resize1(toptext, "full_text");
			bottomtext = new Image(Assets.fullhouse_bottomtext);
			Utils.resize1(bottomtext, "house_text");
			this.anims.playSound(Assets.s_win_fullhouse);

		} else if (ChannelCommunicator.FOUR_CORNERS.equals(rule)) {
			toptext = new Image(Assets.fourcorner_toptext);
			Utils.resize1(toptext, "four_text");
			bottomtext = new Image(Assets.fourcorner_bottomtext);
			Utils.resize1(bottomtext, "corner_text");
			this.anims.playSound(Assets.s_win_fourcorners);

		} else if (ChannelCommunicator.TOP_LINE.equals(rule)) {
			toptext = new Image(Assets.topline_toptext);
			Utils.resize1(toptext, "top_text");
			bottomtext = new Image(Assets.line_bottomtext);
			Utils.resize1(bottomtext, "line_text");
			this.anims.playSound(Assets.s_win_topline);

		} else if (ChannelCommunicator.MIDDLE_LINE.equals(rule)) {
			toptext = new Image(Assets.middleline_toptext);
			Utils.resize1(toptext, "middle_text");
			bottomtext = new Image(Assets.line_bottomtext);
			Utils.resize1(bottomtext, "line_text");
			this.anims.playSound(Assets.s_win_middleline);

		} else if (ChannelCommunicator.LAST_LINE.equals(rule)) {
			toptext = new Image(Assets.lastline_toptext);
			Utils.resize1(toptext, "bottom_text");
			bottomtext = new Image(Assets.line_bottomtext);
			Utils.resize1(bottomtext, "line_text");
			this.anims.playSound(Assets.s_win_bottomline);
		}

		// The dialog is shown only when both text images exist.
		if (toptext != null && bottomtext!=null ) {
			img = new Image(Assets.win);
			Utils.resize1(img, "wining_image");			
			this.anims.showBingoDialog(rule, toptext, bottomtext, img);
		}
	}


	/**
	 * Filled by the constructor with the prize for each rule. Set up at declaration, so it is
	 * ready before the constructor body uses it.
	 */
	public HashMap<String, Long> winPrizes = new HashMap<String, Long>();
	/**
	 * Holds rule to rds id for T90, and TICKETn to "true" or "false" for T75.
	 */
	public HashMap<String, String> winners = new HashMap<String, String>();

	public void showResultScreen(){


		try{
			this.pokerTable.powerupPanel.stopAnimAndDisable();
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		// The call timer is killed and chips are stopped so no number is called behind the
		// results.
		if(this.fakeChipTimerImg!=null)
			manager.killTarget(this.fakeChipTimerImg);
		
		synchronized(this.communicator.updater.chipLock){
			this.communicator.updater.stopAddingChips = true; //Stop chips right now
		}

		// A delay of 1 goes through fakeDelay, so GAMERESULTS starts about 2 seconds later. update
		// then calls showResults on that state's first frame.
		changeGameState(GAMERESULTS,1);

		System.gc();


	}

	public void showResults(){


		TambolaGameType type = this.pokerTable.type;


		anims.showDialogBg(0);

		try{

			// The new ResultsScreen is not stored here. It receives this screen and the game type.
			new ResultsScreen(this,type);

		} catch(Throwable e){
			ErrorHandler.handleException(e);

		}

	
		System.gc();

	}



	public void playSuccessRuleSound(String rulename){

		if(rulename!=null){
			if (ChannelCommunicator.FULL_HOUSE.equals(rulename)) {
				anims.playSound(Assets.s_knock_off);

				// The knock-off sound plays first and the rule's win sound follows after a delay
				// of 1200, so the two do not overlap. A null or unknown rule does nothing.
				anims.playSoundDelayed(Assets.s_win_fullhouse, 1200);
				this.pokerTable.showSuccessLabel("KNOCK OFF! FULL HOUSE CLAIMED.");

			} else if (ChannelCommunicator.EARLY_FIVE.equals(rulename)) {
				anims.playSound(Assets.s_knock_off);
				anims.playSoundDelayed(Assets.s_win_earlyfive, 1200);
				this.pokerTable.showSuccessLabel("KNOCK OFF! EARLY FIVE CLAIMED.");

			} else if (ChannelCommunicator.FOUR_CORNERS.equals(rulename)) {
				anims.playSound(Assets.s_knock_off);
				anims.playSoundDelayed(Assets.s_win_fourcorners, 1200);
				this.pokerTable.showSuccessLabel("KNOCK OFF! FOUR CORNERS CLAIMED.");

			} else if (ChannelCommunicator.TOP_LINE.equals(rulename)) {
				anims.playSound(Assets.s_knock_off);
				anims.playSoundDelayed(Assets.s_win_topline, 1200);
				this.pokerTable.showSuccessLabel("KNOCK OFF! TOP LINE CLAIMED.");

			} else if (ChannelCommunicator.MIDDLE_LINE.equals(rulename)) {
				anims.playSound(Assets.s_knock_off);
				anims.playSoundDelayed(Assets.s_win_middleline, 1200);
				this.pokerTable.showSuccessLabel("KNOCK OFF! MIDDLE LINE CLAIMED.");

			} else if (ChannelCommunicator.LAST_LINE.equals(rulename)) {
				anims.playSound(Assets.s_knock_off);
				anims.playSoundDelayed(Assets.s_win_bottomline, 1200);
				this.pokerTable.showSuccessLabel("KNOCK OFF! BOTTOM LINE CLAIMED.");
			} 
		}

	}

	//Calls the next chip when the timer tween ends
	public TweenCallback chipTimerCallback = new TweenCallback() {

		@Override

		public void onEvent(int arg0, BaseTween<?> arg1) {

			try{
			// playChip starts the next timer itself. If it fails before that point, no timer is
			// left running and calling stops.
			PlayingScreen.this.playChip();
			} catch(Throwable e){
				ErrorHandler.handleException(e);
			}

		}
	};

	TweenCallback resumeTimerCallBack = new TweenCallback() {

		@Override
		public void onEvent(int arg0, BaseTween<?> arg1) {

			//Keep only the last two chips

			if(PlayingScreen.this.communicator.updater.chips.size()>=2){

				// After a pause the updater may have collected several chips. Only the last two
				// are kept, so calling resumes from the newest. Example: [12, 45, 7, 63] becomes
				// [7, 63], then playChip calls 7 and loads 63.
				Integer callChip = PlayingScreen.this.communicator.updater.chips.
						get(PlayingScreen.this.communicator.updater.chips.size()-2);

				Integer loadChip = PlayingScreen.this.communicator.updater.chips.
						get(PlayingScreen.this.communicator.updater.chips.size()-1);

				PlayingScreen.this.communicator.updater.chips.clear();

				PlayingScreen.this.communicator.updater.chips.add(callChip);
				PlayingScreen.this.communicator.updater.chips.add(loadChip);

			}

			// With fewer than two chips the list is left alone and playChip decides what to do.
			PlayingScreen.this.playChip();

		}
	};

	public void startChipCallerTimer(){

		if(this.pokerTable.type == TambolaGameType.TAMBOLA_75){
			synchronized(this.communicator.updater.chipLock){

				// 7 is used when the table info has no BINGOS_LEFT entry.
				int bingosLeft = 7;

				try{
					bingosLeft = this.communicator.updater.chipManager.tableInfo.getInt("BINGOS_LEFT");
				} catch(JSONException je){
					//keep the default
				}

				this.pokerTable.changeBingosLeft(bingosLeft);
			}

		}
		
		
		// Converts milliseconds to seconds and adds 0.03 s. If PERIOD_BEFORE_CALL were 3000, the
		// first call would come after 3.03 s. fakeChipTimerImg being non-null also tells
		// resumeChipCallerTimer that calling has started.
		this.fakeChipTimerImg = new Image(Assets.blackbg); 
		this.fakeChipTimerImg.setVisible(false);
		Tween.to(this.fakeChipTimerImg, ActorAccessor.CPOS_XY, (ChipManager.PERIOD_BEFORE_CALL/1000f)+0.03f).setCallback(this.chipTimerCallback).setCallbackTriggers(TweenCallback.END).start(manager);	

		// Only built here. resumeChipCallerTimer tweens it to wait out the rest of a call period.
		this.resumeTimer = new Image(Assets.blackbg); 
		this.resumeTimer.setVisible(false);
	}

	public void resumeChipCallerTimer(){

		if(this.fakeChipTimerImg!=null){

			synchronized(this.communicator.updater.chipLock){

				// Nothing restarts if chips were stopped, for example after the results screen was
				// scheduled.
				if(!this.communicator.updater.stopAddingChips){//if chips were stopped don't process
					this.communicator.updater.updateTableCells();


					// Lets the updater refresh its table cells and chip list before the timer
					// restarts.
					this.communicator.updater.updateChips();

					//Wait for the rest of the current call period
					float delay = ChipManager.PERIOD - ((System.currentTimeMillis() - this.communicator.lastCallout) % ChipManager.PERIOD);
					
					// Java's % keeps the sign of the left operand, so a clock set back before
					// lastCallout gives a negative remainder and a delay of up to two periods. The
					// delay is never negative; the clamp is only a guard.
					if(delay < 0)
						delay = 0;

					// Example: with a period of 4000 ms, a last callout at 10000 and now at 19000,
					// 9000 % 4000 leaves 1000 elapsed. The delay is 3000 ms, so the next call
					// stays on the period grid.
					Tween.to(this.resumeTimer, ActorAccessor.CPOS_XY, (delay/1000f)).setCallback(this.resumeTimerCallBack).
					setCallbackTriggers(TweenCallback.END)
					.start(manager);



				} //if not stop card
			} //synch

		}//only if fake timer has been started 

	}	


	public void playChip(final float duration){	

		try{


			// The first chip played clears the waiting screen and refreshes both player panels.
			if(this.pokerTable.waitingScreen!=null){
				this.pokerTable.removeWaitingScreen(); //Removes the waiting now!
				this.pokerTable.playerPanel.updatePlayersDelayed();
				this.pokerTable.playerInfosPanel.updatePlayers();
			}



			int loadchip = -1;
			int callchip = -1;

			// With two or more chips, the head is called and the next is loaded. With one chip,
			// playChip waits unless all chips were called, in which case the last is called with
			// nothing loaded. With none, it rechecks or ends the game.
			synchronized(this.communicator.updater.chipLock){

				if(this.communicator.updater.chips.size()>=2 && !this.communicator.updater.stopAddingChips){

					callchip = this.communicator.updater.chips.remove(0);
					loadchip = this.communicator.updater.chips.get(0);

				} else	if(this.communicator.updater.chips.size()==1 && !this.communicator.updater.stopAddingChips && !this.communicator.updater.allChipsCalled){

					//Recheck later
					Tween.to(this.fakeChipTimerImg, ActorAccessor.CPOS_XY, (ChipManager.RECHECK_GDX_TIMER_AFTER_FAIL/1000f)).setCallback(this.chipTimerCallback).setCallbackTriggers(TweenCallback.END).start(manager);
					return;

				}else if(this.communicator.updater.chips.size()==1 && !this.communicator.updater.stopAddingChips){					

					// This is the last chip, so loadchip stays -1.
					callchip = this.communicator.updater.chips.remove(0);

				} else if(this.communicator.updater.chips.size()==0 && !this.communicator.updater.stopAddingChips && !this.communicator.updater.allChipsCalled){


					Tween.to(this.fakeChipTimerImg, ActorAccessor.CPOS_XY, (ChipManager.RECHECK_GDX_TIMER_AFTER_FAIL/1000f)).setCallback(this.chipTimerCallback).setCallbackTriggers(TweenCallback.END).start(manager);
					return;

				} else if( (this.communicator.updater.chips.size() == 0) && (this.communicator.updater.stopAddingChips || this.communicator.updater.allChipsCalled)){

					//Show game end scenario here
					this.showResultScreen();
					// With no chips left and feeding stopped or finished, the game ends and the
					// disconnect raises no warning.
					this.needExitDialog = false; //Stop disconnect warning.	
					this.disconnectToGameServer(true);	
					return;
				}

			}//end synch 


			// Example: chips [5, 22, 61] load 22 and call 5, leaving [22, 61] for the next tick.
			this.communicator.updater.loadChip(loadchip);
			this.communicator.updater.callChip(callchip);
			this.communicator.lastCallout = System.currentTimeMillis();
			// Setting pausedTime to -1 makes getIdleTime report 0 until the next pause.
			// lastCallout anchors the period alignment in resumeChipCallerTimer.
			this.communicator.pausedTime = -1; //Indicate we have played a chip here on

			// Re-arms the same timer image, so one tween chain drives all calling.
			Tween.to(this.fakeChipTimerImg, ActorAccessor.CPOS_XY, duration).setCallback(this.chipTimerCallback).setCallbackTriggers(TweenCallback.END).start(manager);



		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}


	}


	/**
	 * The period in seconds plus 0.03 s between calls.
	 */
	public void playChip(){
		this.playChip((ChipManager.PERIOD/1000f)+0.03f); //Wait from the beginning a bit!
	}


	public int returnLevel(double score){

		// The score divided by 1000, clamped to between 1 and 1000, then truncated. Example: 4500
		// gives 4, 200 gives 1 and 2,000,000 gives 1000.
		return (int) Math.min(Math.max(1,score/1000),1000);

	}


	public void shareOnFB(){
		this.game.shareOnFB();

	}

	public void postOnFB(){
		this.game.postOnFB();
	}




}
