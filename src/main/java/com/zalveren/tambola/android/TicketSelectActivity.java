/*
 * Lets a player choose one, two or three tickets for a room whose ticket price, prize table,
 * privacy flag and channel arrive as launch intent extras, then asks them to confirm in a dialog
 * that lists the total cost and the prizes. On OK, launchGame either starts multiplayer at once
 * over a connected game server, or starts a connection and lets the connected callback launch it,
 * or hands the same selection to the login screen when the user has no server id. The fields
 * numticketsId and ticketType, plus the shared counter MWActivity.lastConnectionId, tie a ticket
 * click to the later connection callback. onResume starts the ad rotation, the pulsing invite
 * bubble, the scroll-arrow refresh and a fresh server lookup, and onPause stops them and releases
 * bitmaps. A Facebook share path logs in first when needed and shares once the profile arrives.
 */
package com.zalveren.tambola.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.mw.activity.DownloadManager;
import com.mw.activity.MWBitmap;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.PAdwhirlLayout;
import com.mw.commonutils.U;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.game.TournamentDialog;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.utils.LoadStateListDrawbles;
import com.zalveren.tambola.android.utils.MyHorizontalScrollView;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.server.GameServer;
import com.zalveren.tambola.server.RemoteGameServer;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.StringsHelper;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Room data such as ticket_price, prizes, privateRoom, chName, ticketType, rdsid and gameBank are
 * not declared here, so they are inherited from AbstractMasterActivity; this class fills them from
 * the intent and reads them when launching.
 */
public class TicketSelectActivity extends AbstractMasterActivity implements
		View.OnClickListener {
	/**
	 * Holds the ticket button drawables; onResume reloads or keeps them and onPause schedules
	 * their release, both under its freeImagesLock.
	 */
	public LoadStateListDrawbles loadStateDrawables = null;
	/**
	 * Set when the share, help or invite screen is opened so repeated taps start only one of them;
	 * onResume clears it when the user returns.
	 */
	private boolean dialogEnabled = false;
	/**
	 * View id of the chosen ticket button (oneticket, twotickets or threetickets), or -1 when
	 * nothing is pending; connected() launches only when it is not -1 and then resets it.
	 */
	private int numticketsId = -1;
	/**
	 * Intent extra keys under which the caller passes the prize JSON, the ticket price, the
	 * private-room flag and the game-type button id.
	 */
	public static final String PRIZE = "PRIZE";
	public static final String TICKET_PRICE = "TICKET_PRICE";
	public static final String PRIVATE_ROOM = "PRIVATE_ROOM";
	public static final String GAMETYPE = "GAMETYPE";

	private int avatarID;
	private ImageDownloader imageDownloader;
	/**
	 * Only ever assigned a bitmap decoded by getAvatarBitmap, never a downloaded one, so onPause
	 * can recycle it without touching images held by the downloader cache.
	 */
	private Bitmap playerBitmap;
	private ImageView playerImage;
	private String playerImageUrl;

	// ADS
	public View nextAdView = null;
	/**
	 * Set in onPause and cleared in onResume; adHandler checks it both before placing an ad and
	 * before scheduling the next round, so no ad work continues after pause.
	 */
	boolean stopped = false;
	RelativeLayout layout = null;
	/**
	 * Self-rescheduling ad loop: each message places an ad view at the bottom-right of the ad
	 * container, then queues the next message 30 seconds later until stopped is set.
	 */
	private Handler adHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!stopped) {
				try {
					if (nextAdView == null) {
						nextAdView = adMgr.getAd(TicketSelectActivity.this);
						// Converts the 320 by 50 dp ad size to pixels, rounding by adding 0.5
						// before truncating; at density 1.5 that gives 480.5 to 480 wide and 75.5
						// to 75 high.
						float ratio = getResources().getDisplayMetrics().density;
						// Generate layout params for the view that you are
						// going to add to the layout
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								(int) (320 * ratio + 0.5f),
								(int) (50 * ratio + 0.5f));

						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						// Add the view to the layout with specified layout
						// params
						try {
							// Detaches the shared adwhirlLayout from whatever parent it has,
							// because Android refuses to add a view that already has a parent;
							// failures are ignored so the ad is still added.
							ViewGroup parent = (ViewGroup) adMgr.adwhirlLayout
									.getParent();
							if (parent != null) {
								parent.removeView(adMgr.adwhirlLayout);
							}
						} catch (Exception e) {
						}

						// The first round keeps the fetched view in nextAdView, so later rounds
						// take the else branch and only re-seat that same view.
						layout.addView(nextAdView, lp);
						layout.invalidate();

					} else {
						// nextAdView already exists, for example after onResume re-sends the first
						// message, so it is reused rather than fetched again.
						float ratio = getResources().getDisplayMetrics().density;
						// Generate layout params for the view that you are
						// going to add to the layout
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								(int) (320 * ratio + 0.5f),
								(int) (50 * ratio + 0.5f));

						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						// Add the view to the layout with specified layout
						// params
						try {
							// Removes the view from its current parent before adding it back,
							// which keeps the add from failing when the ad is still attached from
							// the previous round.
							ViewGroup parent = (ViewGroup) nextAdView
									.getParent();
							if (parent != null) {
								parent.removeView(nextAdView);
							}
						} catch (Exception e) {
						}

						layout.addView(nextAdView, lp);
						layout.invalidate();
					}
				} catch (Exception e) {

				}
				// stopped is checked again because onPause may have run during the work above;
				// only then is the 30 000 ms follow-up posted.
				if (!stopped) {
					Message m = new Message();
					adHandler.sendMessageDelayed(m, 30000);
				}
			}
		}

	};

	// SCROLL ARROWS
	public static int DRAW_ARROWS = 100;
	/**
	 * Shows or hides the left and right scroll arrows from the current horizontal scroll position;
	 * onResume sends one DRAW_ARROWS message 500 ms after resuming.
	 */
	public Handler scrollArrowsHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DRAW_ARROWS) {
				ImageView leftArrow = (ImageView) findViewById(R.id.leftArrow);
				ImageView rightArrow = (ImageView) findViewById(R.id.rightArrow);
				MyHorizontalScrollView scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
				// The furthest scroll offset is content width minus viewport width; with content
				// 1200 px wide in a 720 px view it is 480, so the right arrow hides only at
				// scrollX 480.
				int maxScrollX = scrollView.getChildAt(0).getMeasuredWidth()
						- scrollView.getMeasuredWidth();
				if (scrollView.getScrollX() == 0)
					leftArrow.setVisibility(View.INVISIBLE);
				else
					leftArrow.setVisibility(View.VISIBLE);

				// An exact match is required, so the right arrow stays visible at any position
				// short of the end.
				if (scrollView.getScrollX() == maxScrollX)
					rightArrow.setVisibility(View.INVISIBLE);
				else
					rightArrow.setVisibility(View.VISIBLE);
			}
		};
	};

	private ViewGroup homeContainer;

	private ShareDialog shareDialog;

    /**
     * The ticket confirmation dialog currently on screen, or null; showTDialog replaces it and the
     * dialog's buttons dismiss it and null it out.
     */
    Dialog tdialog;

    /**
     * Amounts shown in the confirmation dialog: price is one ticket, totalprice is price times the
     * ticket count, and the prize fields stay 0 when the prize JSON lacks them.
     */
    private class TicketVals {
        public long price = 0;
        public long totalprice = 0;
        public long fullhouse = 0;

        public long earlyfive = 0;
        public long fourcorners = 0;
        public long topline = 0;
        public long middleline = 0;
        public long bottomline = 0;
    }

	/**
	 * Consumes every touch while the inherited progress dialog is showing, and lets other touches
	 * pass through.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {

		if (progressDialog != null && progressDialog.isShowing())
			return true;

		return false;
	}

    /**
     * Builds the managed dialog for id 500, which reports the current coin balance; any other id,
     * or a failure while building, yields null so no dialog is shown.
     */
    @Override
    public Dialog onCreateDialog(final int dialogid) {
        if (dialogid == 500) {
            try {
                AlertDialog dialog1 = new AlertDialog.Builder(this).create();
                dialog1.setTitle("Resetting Credits on Request");
                // The balance is a double and is truncated to a whole number before formatting, so
                // 12345.9 is shown as 12345.
                double coins = GameApplication.getInstance().getGameData()
                        .getGameBank().getAvailableCoins();
                String coinstr = Utils.insertCommas(String
                        .valueOf((long) coins));
                dialog1.setMessage("Your cash is reset to "
                        + U.r1 + coinstr
                        + " on request.");
                dialog1.setButton("Ok",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    // removeDialog discards the managed dialog instead of just
                                    // closing it, so the next showing is rebuilt with the balance
                                    // at that moment.
                                    removeDialog(dialogid);
                                } catch (Exception e) {
                                }
                            }
                        });
                dialog1.setCancelable(true);
                return dialog1;
            } catch (Throwable thr) {
            }
        }
        return null;
    }

    /**
	 * Setting initial state of GUI
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {


        // Reads the server id first; the download manager is set up only when the id is non-null
        // and non-empty, which is the same test launchGame uses to decide between playing and
        // logging in.
        super.onCreate(savedInstanceState);
        rdsid = GameApplication.getInstance().getGameData().getUser()
                .getRdsId();
		if (rdsid != null && !rdsid.equals("")) {
			DownloadManager.getInstance(this);
		}

        // Registers the share result callback with the inherited callbackManager here, before any
        // share can start, so share results reach shareCallback.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);


		setContentView(R.layout.activity_select_ticket);

        try{
            // Picks the title logo from the game-type button id; an id matching neither button
            // leaves the layout's default logo.
            final int id = getIntent().getExtras().getInt(TicketSelectActivity.GAMETYPE);
            if(id == R.id.multiplayer_playnow_75) {
                ((ImageView)findViewById(R.id.title_logo_id)).setImageResource(R.drawable.title_logo_bingo);
            }else if(id == R.id.multiplayer_playnow_90) {
                ((ImageView) findViewById(R.id.title_logo_id)).setImageResource(R.drawable.title_logo_tambola);
            }
        }catch(Throwable th) {
            ErrorHandler.handleException(th);
        }


		// Each extra is read in its own try block so one missing value does not stop the rest; the
		// defaults are price 0, not private, an empty channel name and an empty prize table.
		try {
			this.ticket_price = getIntent().getExtras().getLong(
					TicketSelectActivity.TICKET_PRICE);
		} catch (Throwable e) {
			this.ticket_price = 0;
			ErrorHandler.handleException(e);
		}

		try {
			this.privateRoom = getIntent().getExtras().getBoolean(
					TicketSelectActivity.PRIVATE_ROOM);
		} catch (Throwable e) {
			this.privateRoom = false;
			ErrorHandler.handleException(e);
		}

		try {
			this.chName = getIntent().getExtras().getString("channel");
		} catch (Throwable e) {
			this.chName = "";
			ErrorHandler.handleException(e);
		}

		try {
			// Bundle.getString returns null for a missing key and the JSONObject constructor then
			// throws, which lands in the catch and leaves an empty table, so later prize reads all
			// fall back to 0.
			this.prizes = new JSONObject(getIntent().getExtras().getString(
					TicketSelectActivity.PRIZE));
		} catch (Throwable e) {
			this.prizes = new JSONObject();
			ErrorHandler.handleException(e);
		}

		try {
			this.homeContainer = (ViewGroup) findViewById(R.id.homeContainer);
			TextUtils.applyGameScreenFont(this, homeContainer);
		} catch (Exception e) {

		}
		gameApplication = GameApplication.getInstance();
		userManager = AccountManager.getInstance();
		gameData = gameApplication.getGameData();
		// Registers this activity as the downloader's callback so a finished player image download
		// can refresh the avatar through dataChanged.
		imageDownloader = gameApplication.getImageDownloader();
		imageDownloader.setImageDownloadCallback(this);
		playerImage = (ImageView) findViewById(R.id.imgPlayer);

		// Ticket, help, share, brag and the two bubble buttons all route through onClick, which
		// tells them apart by view id.
		findViewById(R.id.oneticket).setOnClickListener(this);
		findViewById(R.id.twotickets).setOnClickListener(this);
		findViewById(R.id.threetickets).setOnClickListener(this);
		findViewById(R.id.helpButton).setOnClickListener(this);
		findViewById(R.id.shareButton).setOnClickListener(this);
        findViewById(R.id.bragButton).setOnClickListener(this);
		((BragButton) findViewById(R.id.btnInviteBubble)).setOnClickListener(this);
		((BragButton) findViewById(R.id.btnChipsBubble)).setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.gameActivityAdContainer);

		loadStateDrawables = new LoadStateListDrawbles(this);

	}

	/**
	 * Clearing nextAdView on start and stop makes the next ad round fetch a new ad view instead of
	 * re-seating the old one.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		nextAdView = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		nextAdView = null;
	}


	/**
	 * Writes the formatted balance with the U.r prefix in the game font; if that fails, it falls
	 * back to the bare formatted number.
	 */
	public void setCoinsText(final long coins) {
		try {
			TextView tv =((TextView) findViewById(R.id.playerCoins_home_topbar));
			tv.setText(U.r + Utils.insertCommas(String.valueOf(coins)));
			TextUtils.applyGameScreenFont(this, tv);
		} catch (Throwable th) {
			((TextView) findViewById(R.id.playerCoins_home_topbar))
					.setText(Utils.insertCommas(String.valueOf(coins)));
			ErrorHandler.handleException(th);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Starts the invite bubble cycle 1.5 seconds after resuming; onPause removes all pending
        // invite messages.
        try {
            Message msg = new Message();
            msg.what = SHOW_INVITE_BUTTON;
            inviteButtonHandler.sendMessageDelayed(msg,INVITE_BUTTON_SHOW_DELAY);
        }catch(Throwable th) {
        }

		try{
			// Holds the drawables lock so the delayed free scheduled in onPause cannot run halfway
			// through: the drawables are rebuilt only when no free timer or task is recorded, and
			// any pending free is then cancelled.
			synchronized(loadStateDrawables.freeImagesLock) {
				loadStateDrawables.needRecycling = false;
				if(loadStateDrawables.freeImagesTimer == null && loadStateDrawables.freeImagesTask == null) {
					loadStateDrawables.fillTicketButtonsArray();
					loadStateDrawables.loadDrawables();
				}
				loadStateDrawables.cancelFreeImagesTimer();
			}
		}catch(Throwable th) {}

        try{
            // Drops any current game-server connection and clears the static remote server, then
            // looks up a fresh one only for users with a non-empty server id.
            accquireRemoteServer();
            disconnectToGameServer();

        }catch(Throwable th) {

        }
		GameServer.remoteServer = null;
		try {
			rdsid = GameApplication.getInstance().getGameData().getUser()
					.getRdsId();
			if (rdsid != null && !rdsid.equals("")) {
				remoteServer = GameServer
						.getRemoteServer(
								rdsid,
								GameApplication.getInstance().getGameData()
										.getUser().getRdsServerInfo(),
								GameServer.GAME_SERVER);
			}
		} catch (Exception exp) {
		}

		// Returning here re-enables the share, help and invite buttons that onClick locked.
		dialogEnabled = false;
		try {
			loadDefaultGameSettings2();
		} catch (Exception e) {
		}

		// In Facebook-image mode the image view is filled inside fetchPlayerFbImage and the return
		// value is ignored; otherwise the decoded avatar is set here and kept in playerBitmap so
		// onPause can recycle it.
		if (gameData.isUseFacebookImage()) {
			buildPlayerImage();
		} else {
			playerBitmap = buildPlayerImage();
			if (playerBitmap != null) {
				playerImage.setImageBitmap(playerBitmap);
				playerImage.invalidate();
			}
		}

		try {
			String dpname = GameApplication.getInstance()
					.getGameData().getUser().getDisplayName();
			dpname = StringsHelper.capitalizeFirstCharacter(StringsHelper
					.displayNameOrDefault(dpname));

			// An empty display name after capitalising is shown as "Guest".
			if (dpname == null || dpname.length() <= 0) {
				((TextView) findViewById(R.id.playerName_home_topbar))
						.setText("Guest");
			} else {
				((TextView) findViewById(R.id.playerName_home_topbar))
						.setText(dpname);
			}
		} catch (Exception exp) {
		}

		try {
			double coins = GameApplication.getInstance().getGameData()
					.getGameBank().getAvailableCoins();
			setCoinsText((long) coins);
		} catch (Exception exp) {

		}
		homeContainer.invalidate();

		// Clears stopped before sending the first ad message; otherwise adHandler would do
		// nothing.
		stopped = false;
		Message adMsg = new Message();
		adHandler.sendMessage(adMsg);

		try {
			((PAdwhirlLayout) adMgr.adwhirlLayout).startAds();
		} catch (Exception e) {
		}

		// SCROLL ARROWS
		((MyHorizontalScrollView) findViewById(R.id.scrollView))
				.setActivity(this);
		// The delay gives the scroll view time to measure; before layout its measured widths are 0
		// and the arrow test would use wrong sizes.
		Message msg = new Message();
		msg.what = DRAW_ARROWS;
		scrollArrowsHandler.sendMessageDelayed(msg, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Undoes the work of onResume: stops the invite cycle, releases the avatar bitmap, stops ads
	 * and schedules the drawables for release.
	 */
	@Override
	public void onPause() {
		super.onPause();

        try{
            // Hides without animation and removes every queued show or hide message, so the bubble
            // cannot reappear while the activity is paused.
            hideInviteButtonAnim(false);
            inviteButtonHandler.removeCallbacksAndMessages(null);
        }catch(Throwable th) {}

		try {
			// Detaches the bitmap from the view before recycling it, so the view never draws a
			// recycled bitmap.
			playerImage.setImageBitmap(null);
			if (playerBitmap != null)
				playerBitmap.recycle();
			playerBitmap = null;
		} catch (Throwable th) {

		}

		// Setting stopped first keeps any pending adHandler message from adding the ad back after
		// it is removed.
		stopped = true;
		try {
			if (nextAdView != null) {
				layout.removeView(nextAdView);
				((PAdwhirlLayout) adMgr.adwhirlLayout).stopAds();
			}
		} catch (Exception e) {

		}
		try {
			// Marks the drawables for recycling and asks for a delayed free; onResume cancels it
			// if the user comes back before it runs.
			loadStateDrawables.needRecycling = true;
			loadStateDrawables.freeImagesDelayed();
		} catch (Throwable th) {
		}
	}

	/**
	 * Shows the user's Facebook picture from the downloader cache, or shows the placeholder and
	 * queues a download when the picture is not cached.
	 */
	public void fetchPlayerFbImage() {
		playerImageUrl = gameData.getUser().getImageUrl();
		MWBitmap mw_bitmap = imageDownloader.getBitmap(playerImageUrl);
		if (mw_bitmap != null && mw_bitmap.bitmap != null) {
			// Records this image view against the cached bitmap, keyed by the view itself so
			// repeated calls add no duplicate entry.
			if (!mw_bitmap.imViews.containsKey(playerImage))
				mw_bitmap.imViews.put(playerImage, playerImage);
			playerImage.setImageBitmap(mw_bitmap.bitmap);

		} else {
			// not cached yet: queue the download and show a placeholder
			if (playerImageUrl != null && playerImageUrl.length() > 0) {
				// A null or empty URL queues nothing and leaves only the placeholder.
				imageDownloader.insertIntoIms(playerImageUrl);
				imageDownloader.startImageFetch(0);
			}
			playerImage.setImageResource(R.drawable.fbtmp);
		}
		playerImage.invalidate();
	}

	/**
	 * A negative avatar id means the Facebook picture is used; ids of 0 or more select a bundled
	 * avatar, which is decoded and kept in playerBitmap.
	 */
	public Bitmap buildPlayerImage() {
		avatarID = gameData.getPlayerAvatarId();
		if (avatarID < 0) {
			fetchPlayerFbImage();
		} else {
			playerBitmap = getAvatarBitmap(avatarID);
		}
		return playerBitmap;
	}

	/**
	 * Decodes the bundled avatar for ids 0 to 8, mapping id n to avatar_(n+1); decoding failures
	 * return null and the caller then leaves the image view unchanged.
	 */
	private Bitmap getAvatarBitmap(int avatarId) {
		int id;

		switch (avatarId) {
		case 0:
			id = R.drawable.avatar_1;
			break;
		case 1:
			id = R.drawable.avatar_2;
			break;
		case 2:
			id = R.drawable.avatar_3;
			break;
		case 3:
			id = R.drawable.avatar_4;
			break;
		case 4:
			id = R.drawable.avatar_5;
			break;
		case 5:
			id = R.drawable.avatar_6;
			break;
		case 6:
			id = R.drawable.avatar_7;
			break;
		case 7:
			id = R.drawable.avatar_8;
			break;
		case 8:
			id = R.drawable.avatar_9;
			break;
		// Any id outside 0 to 8 falls back to the first avatar, so an id of 9 shows avatar_1.
		default:
			id = R.drawable.avatar_1;
		}
		Bitmap bitmap = null;
		try {
			// Decodes with the resources of the activity MWActivity reports as current, not
			// necessarily this one.
			bitmap = BitmapFactory.decodeResource(MWActivity
					.getCurrentKnownActivity().getResources(), id);
		} catch (Throwable th) {

		}
		return bitmap;
	}

	/**
	 * Enables and wires the 90-ball play button only while the remote server reports a connection;
	 * otherwise it just shows a long toast.
	 */
	public void setMultiplayerButtonStatus() {
		if (remoteServer.isConnected()) {
			findViewById(R.id.multiplayer_playnow_90).setEnabled(true);
			findViewById(R.id.multiplayer_playnow_90).setOnClickListener(this);
		} else {
			Toast multiplayerButtonDisabledToast = Toast
					.makeText(
							TicketSelectActivity.this,
							"Multiplayer mode is disabled because of no Internet connection",
							Toast.LENGTH_LONG);
			multiplayerButtonDisabledToast.show();
		}
	}

	/**
	 * Opens the login screen with the full ticket selection as extras, so login can carry on with
	 * the same room, price, ticket count and prizes.
	 */
	private void launchLogin(int val, long price, int numticketsid,
			JSONObject prizes, boolean privateRoom, String channelName) {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.putExtra("LAST_ACTIVITY", val);
		loginIntent.putExtra("NUM_TICKETS_ID", numticketsid);
		loginIntent.putExtra(PRIVATE_ROOM, privateRoom);
		loginIntent.putExtra("channel", channelName);
		loginIntent.putExtra("TICKET_PRICE", price);
		loginIntent.putExtra("PRIZES", prizes.toString());
		startActivity(loginIntent);
	}

	/**
	 * Maps the game-type button id to a ticket type; anything other than the 75-ball button,
	 * including an id of 0 from a missing extra, gives the 90-ball type.
	 */
	public TicketType getTicketType(int id) {

		if (id == R.id.multiplayer_playnow_75) {
			return TicketType.Bingo_75_RANDOM;
		}

		if (id == R.id.multiplayer_playnow_90) {
			return TicketType.Bingo_90_RANDOM;
		}

		return TicketType.Bingo_90_RANDOM;
	}

	/**
	 * Called from the dialog's OK button: plays at once when the server is connected, otherwise
	 * starts a connection that connected() will finish, and sends users without a server id to
	 * login.
	 */
	public void launchGame() {
		int id = R.id.multiplayer_playnow_90;
		try {
			// If reading the extra throws, id keeps the 90-ball default and ticketType keeps
			// whatever value it already held.
			id = getIntent().getExtras().getInt(
					TicketSelectActivity.GAMETYPE);
			ticketType = getTicketType(id);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}

		runInBackground = false;
		rdsid = GameApplication.getInstance().getGameData().getUser()
				.getRdsId();
		if (rdsid != null && !rdsid.equals("")) {
			// Connected already: launch with the stored selection and clear ticketType so a later
			// connected callback does not launch a second game.
			if (accquireRemoteServer().isConnected()) {
				launchMultiplayer(true, ticketType, ticket_price, numticketsId,
						prizes, privateRoom);
				// numticketsId is left set here; only connected() resets it to -1.
				ticketType = null;

			} else {
				// Not connected: reset the retry count and start a connection; ticketType and
				// numticketsId stay set so connected() can launch the game.
				loginRetryCount = 0;
				tryGameServerConnection(null);
			}
		} else {
			// No server id: hand the selection to login and close this screen so Back does not
			// return to a selection that is already being handled.
			launchLogin(id, ticket_price, numticketsId, prizes, privateRoom,
					chName);
			finish();
		}
	}

	/**
	 * Copies prize amounts from the prize JSON into vals; JSONObject.getLong throws on a missing
	 * key, so reading stops at the first missing prize and the remaining fields stay 0.
	 */
	public void fillTicketVals(TicketVals vals) {
		try {
			vals.fullhouse = prizes.getLong(ChannelCommunicator.FULL_HOUSE);

			try {
				int id = getIntent().getExtras().getInt(
						TicketSelectActivity.GAMETYPE);
				// Only the 90-ball game reads the line and corner prizes; for 75-ball only the
				// full-house prize is filled.
				if (id == R.id.multiplayer_playnow_90) {
					vals.earlyfive = prizes
							.getLong(ChannelCommunicator.EARLY_FIVE);
					vals.fourcorners = prizes
							.getLong(ChannelCommunicator.FOUR_CORNERS);
					vals.topline = prizes.getLong(ChannelCommunicator.TOP_LINE);
					vals.middleline = prizes
							.getLong(ChannelCommunicator.MIDDLE_LINE);
					vals.bottomline = prizes
							.getLong(ChannelCommunicator.LAST_LINE);
				}
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

    /* Invite Button */

    public final int INVITE_BUTTON_SHOW_DELAY = 1500;
    /**
     * Message codes for inviteButtonHandler, and the show delay in milliseconds used by onResume
     * and after each hide.
     */
    public final int SHOW_INVITE_BUTTON = 1024;
    public final int HIDE_INVITE_BUTTON = 1025;
    /**
     * Runs the invite bubble: SHOW scales it in, and HIDE scales it out and queues the next SHOW
     * 1.5 seconds later, so a hide always leads back to a show.
     */
    private Handler inviteButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                if(msg.what == SHOW_INVITE_BUTTON) {
                    startInviteButtonAnim();
                }else if(msg.what == HIDE_INVITE_BUTTON){
                    hideInviteButtonAnim(true);
                    Message newMsg = new Message();
                    newMsg.what = SHOW_INVITE_BUTTON;
                    inviteButtonHandler.sendMessageDelayed(newMsg,INVITE_BUTTON_SHOW_DELAY);

                }
            }catch(Throwable th) {
                ErrorHandler.handleException(th);
            }
        }
    };

    /**
     * Makes the bubble visible and grows it from zero to full size around its centre over 200 ms.
     */
    public void startInviteButtonAnim() {
        try{
            final  BragButton invite = (BragButton)findViewById(R.id.btnInviteBubble);
            invite.setVisibility(View.VISIBLE);
            ScaleAnimation anim = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            anim.setDuration(200);
            invite.startAnimation(anim);
        }catch(Throwable th) {
            ErrorHandler.handleException(th);
        }
    }

    /**
     * With animate true it shrinks the bubble around its centre over 200 ms and hides it when the
     * animation ends; with false it hides it at once, as onPause needs.
     */
    public void hideInviteButtonAnim(boolean animate) {
        try{
            final  BragButton invite = (BragButton)findViewById(R.id.btnInviteBubble);
            if(animate) {
                ScaleAnimation anim = new ScaleAnimation(1,0,1,0, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                anim.setDuration(200);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try{
                            // A scale animation does not change visibility and the view would snap
                            // back to full size when it ends, so it is made invisible here.
                            invite.setVisibility(View.INVISIBLE);
                        }catch(Throwable th) {
                            ErrorHandler.handleException(th);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                invite.startAnimation(anim);
            }else {
                invite.setVisibility(View.INVISIBLE);
            }
        }catch(Throwable th) {
            ErrorHandler.handleException(th);
        }

    }

	/**
	 * Plays the click sound when sound effects are on, then acts on the tapped view's id; any
	 * exception in a branch is swallowed so a bad tap cannot crash the screen.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (GameApplication.getInstance().getSettingsData()
					.isSoundEffectsOn()) {
				try {
					playSound(R.raw.button_pressed);
				} catch (IllegalStateException exp) {
					ErrorHandler.handleException(exp);
				} catch (Exception exp) {
				}
			}

			Intent i;
			switch (v.getId()) {

				case R.id.bragButton :
                    // Opens the store page for this app's package through a market URI.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id=com.zalveren.tambola.android"));
                    startActivity(goToMarket);
						break;
				case R.id.shareButton :
					// Only the first tap opens the share screen; dialogEnabled blocks more taps
					// until onResume.
					if (!dialogEnabled)
					{
						dialogEnabled = true;
						i = new Intent(TicketSelectActivity.this,
								NewShareActivity.class);
						i.putExtra("##intent_from##", AppUtilsCallBack.INVITE);
						i.putExtra("act",false);
						startActivity(i);
					}
					break;
				case R.id.helpButton :
					if (!dialogEnabled)
					{
						dialogEnabled = true;
						i = new Intent(TicketSelectActivity.this, HelpActivity.class);
						startActivity(i);
					}
					break;
				case R.id.playerCoins_home_topbar:
				case R.id.imgCoin:
				case R.id.btnChipsBubble:
					// Opens the purchase list only when the application allows purchases;
					// otherwise a toast asks the user to retry, and each outcome is tracked as an
					// analytics event.
					if (GameApplication.getInstance().allowPurchases()) {

						((GameApplication) getApplication()).trackEvent(
								"PurchaseActivity", "Show_Purchase_List",
								"+CHIPS", "Success");
						i = new Intent(TicketSelectActivity.this, PurchaseActivity.class);
						i.putExtra("BEST_DEAL", false);
						i.putExtra("act",false);
						startActivity(i);
					} else {
						((GameApplication) getApplication()).trackEvent(
								"PurchaseActivity", "Show_Purchase_List",
								"+CHIPS", "Fail");
						Toast
								.makeText(
										TicketSelectActivity.this,
										"In Progress! Getting Available Packs of Chips... Please try again in a moment.",
										Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.btnInviteBubble:
					if (!dialogEnabled)
					{
						dialogEnabled = true;
						i = new Intent(TicketSelectActivity.this,NewShareActivity.class);
						i.putExtra("##intent_from##", AppUtilsCallBack.SHARE);
						i.putExtra("act",false);
						startActivity(i);
					}
					break;
				case R.id.oneticket :
							// Each ticket click bumps the shared connection id, so connected()
							// ignores callbacks from connections started for an earlier click.
							MWActivity.lastConnectionId++;
							numticketsId = R.id.oneticket;

							String dialogText = "You are playing with 1 ticket.";
                            TicketVals vals = new TicketVals();
                            vals.price = ticket_price;
                            // With one ticket the total equals the single ticket price, and no
                            // balance check is made before the dialog.
                            vals.totalprice = ticket_price;

							fillTicketVals(vals);

							showTDialog("ONE TICKET!", dialogText, vals);

					break;
				case R.id.twotickets :
						// For two tickets the balance must cover twice the price: at price 500 the
						// player needs 1000, so 900 available coins show the not-enough-credits
						// dialog instead of the confirmation.
						if (gameBank.getAvailableCoins() < 2 * ticket_price) {
							AlertDialog dialog = TournamentDialog.buildAlertDialogWithOK_GetChipsButton(
											TicketSelectActivity.this,
												"Not Enough Credits",
												"You do not have " + U.r1 + 2 * ticket_price +
														" virtual credits to join with 2 tickets. Play another room until you have "
														+ U.r1 + 2 * ticket_price);
							dialog.show();
						} else {
							MWActivity.lastConnectionId++;
							numticketsId = R.id.twotickets;

							dialogText = "You are playing with 2 tickets.";
							vals = new TicketVals();
							vals.price = ticket_price;
							// The numbers shown match what is checked: at price 500, two tickets
							// give a total of 1000.
							vals.totalprice = 2 * ticket_price;
							fillTicketVals(vals);

							showTDialog("TWO TICKETS!", dialogText, vals);
						}


					break;
				case R.id.threetickets :

						if (gameBank.getAvailableCoins() < 3 * ticket_price) {
							AlertDialog dialog = TournamentDialog.buildAlertDialogWithOK_GetChipsButton(
											TicketSelectActivity.this,
											"Not Enough Credits",
											"You do not have " + U.r1 + 3 * ticket_price +
													" virtual credits to join with 3 tickets. Play another room until you have "
													+ U.r1 + 3 * ticket_price);
							dialog.show();
						} else {
							MWActivity.lastConnectionId++;
							numticketsId = R.id.threetickets;

							dialogText = "You are playing with 3 tickets.";
							vals = new TicketVals();
							vals.price = ticket_price;
							vals.totalprice = 3 * ticket_price;

							fillTicketVals(vals);

							showTDialog("THREE TICKETS!", dialogText, vals);
						}


					break;
				default :
					break;
			}

		} catch (Exception exp) {
		}
	}

	/**
	 * Raw server messages are acknowledged with true and not otherwise handled on this screen.
	 */
	@Override
	public boolean rawResponse(String responseMessage) {

		return true;
	} // End of rawResponse

	/**
	 * Runs the launch on gameServerHandler's thread; a launch happens only for a game-server
	 * connection, a pending ticketType and a connection id equal to the latest ticket click.
	 */
	@Override
	public boolean connected(RemoteGameServer gs, RemoteGameServer.SimpleCallbacks scb) {
		super.connected(gs, scb);
		final RemoteGameServer gsfin = gs;
		final RemoteGameServer.SimpleCallbacks scbf = scb;
		gameServerHandler.post(new Runnable() {

			@Override
			public void run() {
				// A callback for an older click has a smaller connectionId than
				// MWActivity.lastConnectionId and is ignored, so only the newest selection can
				// launch.
				if (gsfin.serverType == GameServer.GAME_SERVER
						&& TicketSelectActivity.this.ticketType != null
						&& MWActivity.lastConnectionId == scbf.connectionId) {
					hideProgressDialog();
					if (numticketsId != -1) {
						launchMultiplayer(true, ticketType, ticket_price,
								numticketsId, prizes, privateRoom);
					}
					// Clearing both makes any repeat callback for this connection a no-op.
					ticketType = null;
					numticketsId = -1;
				}
			}
		});

		return true;
	}

	/**
	 * Re-reads the cached Facebook picture for the stored URL, falling back to the downloader's
	 * temporary bitmap while it is not cached.
	 */
	public void setPlayerFBImageBitmap() {
		MWBitmap mw_bitmap = imageDownloader.getBitmap(playerImageUrl);
		if (mw_bitmap != null && mw_bitmap.bitmap != null) {
			if (!mw_bitmap.imViews.containsKey(playerImage))
				mw_bitmap.imViews.put(playerImage, playerImage);
			playerImage.setImageBitmap(mw_bitmap.bitmap);
		} else {
			playerImage.setImageBitmap(imageDownloader.getFBTempBitmap());
		}
		playerImage.invalidate();
	}

	/**
	 * Lets the superclass handle the change first, logging its failure without stopping, and then
	 * refreshes the player picture.
	 */
	@Override
	public void dataChanged() {
		try {
			try {
				super.dataChanged();
			} catch (Exception exp) {
				ErrorHandler.handleException(exp);
			}
			setPlayerFBImageBitmap();
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
	}

	/**
	 * Closes any confirmation dialog still showing and opens a new one; if building fails or gives
	 * null, the exception from show is swallowed and no dialog appears.
	 */
	protected void showTDialog(final String title, final String msg,
							   final TicketVals vals) {
		try {
			if (tdialog != null && tdialog.isShowing()) {
				tdialog.dismiss();

			}
		} catch (Throwable th) {
			try {
				// If dismiss throws, cancel and then hide are tried in turn, and tdialog is
				// cleared in every case.
				tdialog.cancel();
			} catch (Throwable t) {
				try {
					tdialog.hide();
				} catch (Throwable thr) {
				}
			}
		}
		tdialog = null;

		try {
			tdialog = buildDialog(title, msg, vals);
			tdialog.show();
		} catch (Throwable th) {

		}
	}

	/**
	 * Chooses the 75-ball or 90-ball dialog layout from the game-type extra.
	 */
	private Dialog buildDialog(final String title, final String msg, TicketVals vals) {
		try {
			int id = getIntent().getExtras().getInt(
					TicketSelectActivity.GAMETYPE);
			if (id == R.id.multiplayer_playnow_75) {
				return this.buildDialog(title, msg,
						R.layout.ticketselectdialoglayout75, vals);
			}
			if (id == R.id.multiplayer_playnow_90) {
				return this.buildDialog(title, msg,
						R.layout.ticketselectdialoglayout90, vals);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		// Reached when the game type matches neither button or reading it fails; showTDialog then
		// shows nothing.
		return null;
	}

	/**
	 * Builds the confirmation dialog: fills price, total and prizes, sizes it to the screen, and
	 * wires OK to launchGame, CANCEL to close and the like button to Facebook sharing.
	 */
	private Dialog buildDialog(final String title, final String msg, int layout,
                               TicketVals vals) {
		final Dialog dialog = new MyDialog(this,
				R.style.Theme_Dialog_Translucent);
		dialog.setContentView(layout);
		// Copies the window's current attributes and changes only width and height, so the theme's
		// other window settings stay.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

		TextView tv = (TextView) dialog.findViewById(R.id.title);
		tv.setText(title);

		TextView tv1 = (TextView) dialog.findViewById(R.id.message);
		tv1.setText(msg);

        TextView tv2 = (TextView) dialog.findViewById(R.id.tp);
        tv2.setText(U.r1 + Utils.insertCommas(String.valueOf(vals.price)));

        TextView tv3 = (TextView) dialog.findViewById(R.id.ttp);
        tv3.setText(U.r1 + Utils.insertCommas(String.valueOf(vals.totalprice)));

        TextView tv4 = (TextView) dialog.findViewById(R.id.fh);
        tv4.setText(U.r1 + Utils.insertCommas(String.valueOf(vals.fullhouse)));

        RelativeLayout parent = (RelativeLayout) dialog
        .findViewById(R.id.retrydialogParent);
		// The content area takes three fifths of the screen width and three quarters of its
		// height; on a 1080 by 1920 screen that is 648 by 1440 pixels.
		parent.getLayoutParams().width = MWDeviceGlobals.getWidth() * 3 / 5;
		parent.getLayoutParams().height = MWDeviceGlobals.getHeight() * 6 / 8;

        // Only the 90-ball layout has the early-five, corner and line prize fields, so they are
        // filled only for it.
        if(layout == R.layout.ticketselectdialoglayout90) {
            TextView tv5 = (TextView) dialog.findViewById(R.id.ef);
            tv5.setText(U.r1 + Utils.insertCommas(String.valueOf(vals.earlyfive)));

            TextView tv6 = (TextView) dialog.findViewById(R.id.fc);
            tv6.setText(U.r1 + Utils.insertCommas(String.valueOf(vals.fourcorners)));

            TextView tv7 = (TextView) dialog.findViewById(R.id.tl);
            tv7.setText(U.r1 + Utils.insertCommas(String.valueOf(vals.topline)));

            TextView tv8 = (TextView) dialog.findViewById(R.id.ml);
            tv8.setText(U.r1 + Utils.insertCommas(String.valueOf(vals.middleline)));

            TextView tv9 = (TextView) dialog.findViewById(R.id.bl);
            tv9.setText(U.r1 + Utils.insertCommas(String.valueOf(vals.bottomline)));
        }

        Button btn_retry = (Button) dialog.findViewById(R.id.btn_retry);
		btn_retry.setText("OK");
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_cancel.setText("CANCEL");

        // OK closes the dialog before launchGame so it does not stay over the next screen or the
        // progress dialog.
        btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					tdialog.dismiss();
				} catch (Throwable th) {
					try {
						tdialog.cancel();
					} catch (Throwable t) {
						try {
							tdialog.hide();
						} catch (Throwable thr) {
						}
					}
				}
				tdialog = null;

                launchGame();

			}
		});

        // CANCEL only closes the dialog; numticketsId keeps the last selection until the next
        // ticket click replaces it.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					tdialog.dismiss();
				} catch (Throwable th) {
					try {
						tdialog.cancel();
					} catch (Throwable t) {
						try {
							tdialog.hide();
						} catch (Throwable thr) {
						}
					}
				}
				tdialog = null;
			}
		});

		ViewGroup dilogParent = (ViewGroup) dialog
				.findViewById(R.id.retrydialogParent);
		TextUtils.applyGameScreenFont(this, dilogParent);
		TextView tv5 = (TextView) dialog.findViewById(R.id.message);
		TextUtils.applyGameScreenFont(this, tv5, 1);

        // Starts the Facebook share flow; any error is swallowed so the dialog stays usable.
        Button fb_like = (Button) dialog.findViewById(R.id.btn_fblike);
        fb_like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    shareOnFacebook();
                } catch (Throwable th) {
                }
            }
        });

		return dialog;
	}

    /**
     * True while a share waits for Facebook login to finish; onProfileChanged then runs the share
     * once.
     */
    boolean pendingSharing = false;
    /**
     * Every share outcome, whether success, cancel or error, clears the pending flag so no extra
     * share follows.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            pendingSharing = false;
        }

        @Override
        public void onError(FacebookException error) {
            pendingSharing = false;
        }

        @Override
        public void onSuccess(com.facebook.share.Sharer.Result result) {
            pendingSharing = false;
        }
    };

    /**
     * Forwarding the result to callbackManager is what delivers login and share results to the
     * Facebook SDK callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Call to let the SDK handle the facebook login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After a login started by shareOnFacebook, the profile change triggers the pending share and
     * clears the flag.
     */
    @Override
    public void onProfileChanged() {
        super.onProfileChanged();
        if(pendingSharing) {
            handleSharing();
            pendingSharing = false;
        }
    }


    /**
     * Creates the share dialog if needed, registers the result callback again and hands the dialog
     * to postOnFB.
     */
    public void handleSharing() {
        pendingSharing = false;
        if(shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        shareDialog.registerCallback(callbackManager, shareCallback);
        postOnFB(shareDialog);
    }

    /**
     * Shows a network alert when offline; when there is no access token it logs in first and marks
     * the share pending; otherwise it shares at once.
     */
    public void shareOnFacebook() {
            if (!NetworkUtils.isInternetWorking(this)) {
                NetworkUtils.buildNetworkAlertDialogWithOKButton(this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
            } else if (AccessToken.getCurrentAccessToken() == null) {
                pendingSharing = true;
                facebookNewLogin = 1;
                // Requests read permissions only; the share itself goes through ShareDialog once
                // login finishes.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email","user_friends"));
            } else {
                handleSharing();
            }
    }



}
