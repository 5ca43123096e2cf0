/*
 * Shows an overlay listing tournaments for the current ticket type, fetched as JSON from a server,
 * and opens ticket selection for the tournament the player taps. The constructor inflates the
 * overlay into the given container, sizes it to three quarters of the screen, fills it with the
 * rooms layout and starts the fetch behind a progress dialog. A successful response is parsed into
 * a list adapter and cached in config. After repeated failures the cached copy is used, then a
 * bundled asset, and otherwise a retry dialog is shown. A share button logs in through Facebook if
 * needed, and pendingSharing defers the share until onProfileChanged.
 */
package com.zalveren.tambola.android.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpConnection;
import com.mw.commonutils.U;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.AbstractMasterActivity;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.android.common.TournamentsAdapter;
import com.zalveren.tambola.android.data.TambolaTournamentInfo;
import com.zalveren.tambola.android.data.TournamentInfo;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.utils.ErrorHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentDialog {
	
	/**
	 * Number of failed fetches in a row after which connectionFailed stops refetching and falls
	 * back to cached or bundled room data.
	 */
	public static final int RETRY_COUNT = 3;
	private ProgressDialog busyDialog;
	private AbstractMasterActivity parentActivity;
	private ViewGroup tournamentContainer;
	private TicketType ticketType;
	private ViewGroup tournamentDialog;
	private Typeface tf1;
	/**
	 * When true, choosing a tournament finishes the parent activity before ticket selection is
	 * launched, and the flag is also passed on to launchTicketSelectActivity.
	 */
	private boolean killParentActivity = false;
	public void setKillParentActivity(boolean killParentActivity) {
		this.killParentActivity = killParentActivity;
	}
	/**
	 * Consecutive fetch failures; set to zero on a successful response and again when the retry
	 * dialog is shown.
	 */
	int counterforTournament;
	/**
	 * The overlay must be added to the container before the resize and font steps look up its
	 * child views, and tf1 must be set before the fetch, because the adapter and the retry dialog
	 * use it.
	 */
	public TournamentDialog(AbstractMasterActivity parentActivity, ViewGroup dialogviewcontainer, TicketType ticketType) {
		this.parentActivity = parentActivity;
		tournamentContainer = dialogviewcontainer;
		this.ticketType = ticketType;
		tournamentDialog = (ViewGroup) LayoutInflater.from(parentActivity).inflate(R.layout.tournament_overlay, dialogviewcontainer, false);
		tournamentDialog.setVisibility(View.VISIBLE);
		tournamentContainer.addView(tournamentDialog);
		// The shared game font is used when it is loaded; otherwise the font is read from the app
		// assets.
		if(TextUtils.fontStyleGame_textbody!=null){ tf1 = TextUtils.fontStyleGame_textbody;}
		else{ 
			tf1 = Typeface.createFromAsset(parentActivity.getAssets(), "data/fonts/tnr.ttf");
		}
		
			resizingLayouts();
			setContentViewforDialog();
			setActivityDialogSize();
			setFontsforTournament();
			// Bingo 30 and Bingo 75 request the same action and Bingo 90 requests the tambola one;
			// only Bingo 75 relabels the max column. Any other ticket type starts no fetch.
			if (ticketType==TicketType.Bingo_30_RANDOM) {
				fetchTournamentData("https://profile.bingo-host.example:442/gameserver_bingo?websocket=1&action=get_bingo_tournaments");
			}else if(ticketType==TicketType.Bingo_75_RANDOM){
				fetchTournamentData("https://profile.bingo-host.example:442/gameserver_bingo?websocket=1&action=get_bingo_tournaments");
				((TextView)tournamentDialog.findViewById(R.id.titlebetamountmax)).setText("BINGO REWARD");
			}else if(ticketType==TicketType.Bingo_90_RANDOM){
				fetchTournamentData("https://profile.bingo-host.example:442/gameserver_bingo?websocket=1&action=get_tambola_tournaments");
			}
			
			View fbInvite = tournamentDialog.findViewById(R.id.btn_fblike);
			fbInvite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onInviteFriends(v);
					
				}
			});
	
			// Registering with the activity's callback manager routes the share results to
			// shareCallback.
			shareDialog = new ShareDialog(parentActivity);
			shareDialog.registerCallback(parentActivity.callbackManager, shareCallback);
		}
		/**
		 * Every outcome clears pendingSharing, so a later profile change does not start a second
		 * share.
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
			public void onSuccess(Sharer.Result result) {
				pendingSharing = false;
				if (result.getPostId() != null) {

				}
			}

		};

		/**
		 * Reapplies the three-quarter sizing after the screen size changes; fonts and content are
		 * left as they are.
		 */
		public void resizeTournamentDialog() {
			resizingLayouts();
			setActivityDialogSize();
		}


		void setActivityDialogSize(){
			
			
			 Display display = parentActivity.getWindowManager().getDefaultDisplay(); 
			 int width = display.getWidth();  // deprecated
			 int height = display.getHeight();
			 ViewGroup parentLayout = (ViewGroup) tournamentDialog.findViewById(R.id.parentlayout);
			if (parentLayout != null) {
				// Three quarters of each side, e.g. a 1280x720 display gives 960x540.
				parentLayout.getLayoutParams().width = width * 6 / 8;
				parentLayout.getLayoutParams().height = height * 6 / 8;
			}
			tournamentDialog.invalidate();
		
		}
		
		
		private void setFontsforTournament() {
			TextUtils.applyGameScreenFont(parentActivity, tournamentDialog);

			TextView tv = (TextView) tournamentDialog.findViewById(R.id.titletournament_name);
			TextUtils.applyGameScreenFont(parentActivity, tv, Typeface.BOLD);
			TextView tv1 = (TextView) tournamentDialog.findViewById(R.id.titlebetamount);
			TextUtils.applyGameScreenFont(parentActivity, tv1, Typeface.BOLD);

			TextView tv2 = (TextView) tournamentDialog.findViewById(R.id.titlebetamountmax);
			TextUtils.applyGameScreenFont(parentActivity, tv2, Typeface.BOLD);
		
		}

		/**
		 * Also stores the current display size in MWDeviceGlobals, which the retry dialog later
		 * reads to size itself.
		 */
		public void resizingLayouts(){
			Display display = parentActivity.getWindowManager().getDefaultDisplay(); 
			MWDeviceGlobals.setWidth(display.getWidth());  // deprecated
			MWDeviceGlobals.setHeight(display.getHeight());
			ViewGroup.LayoutParams layoutParams = tournamentDialog.findViewById(R.id.dialogparentparent).getLayoutParams();
			layoutParams.width = MWDeviceGlobals.getWidth()*6/8;
			layoutParams.height = MWDeviceGlobals.getHeight()*6/8;
			tournamentDialog.invalidate();

		}

		/**
		 * Clears the container here, then removeDialog hides the overlay and drops the activity's
		 * references to it.
		 */
		public void onCancelDialog(View v){
			tournamentContainer.removeAllViews();
			parentActivity.dialogEnabled =false;
			removeDialog(false);	
		}

		/**
		 * Each fetch stops any earlier request before starting its own, so two responses cannot
		 * both fill the list.
		 */
		MWHttpConnection connection = null;
		void fetchTournamentData(final String query) {
			// A new progress dialog is made for every fetch, including retries. Cancelling it
			// stops the request and closes the whole overlay.
			busyDialog = new ProgressDialog(parentActivity, R.style.NewDialog);
			busyDialog.show();
			busyDialog.setContentView(R.layout.my_progress_bar);
			busyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dif) {
					if (connection != null) {
						connection.stopAndCleanup();
						connection = null;
					}
					removeDialog(true);
					parentActivity.dialogEnabled = false;
				}
			});

			if (connection != null) {
				connection.stopAndCleanup();
				connection = null;
			}
			connection = new MWHttpConnection(query, new BaseConnectionCallback() {

				// Shared by fillTournamentData and the item click listener, so a clicked position
				// indexes the same list the adapter shows; it is cleared and refilled on every
				// parse.
				final ArrayList<TournamentInfo> data = new ArrayList<TournamentInfo>();

				@Override
				public void connectionSuccessful(MWHttpConnection conn, byte[] data, int responseCode) {
					try {
						if (busyDialog != null) {
							busyDialog.dismiss();
						}
					} catch (Exception e) {
					}
					connection = null;
				}

				void fillTournamentData(String serverdata) {
					data.clear();
					// Starts very high so the first ticket_price always becomes the minimum;
					// prices 500, 200 and 1000 leave 200.
					long minTicketPrice=1000000000000000L;
					try{
						JSONObject jObj = new JSONObject(serverdata);
						JSONArray jArr = jObj.getJSONArray("tournaments");
						// A missing key in any entry throws JSONException, which ends the parse
						// before an adapter is set; the finally block still dismisses the progress
						// dialog.
						for(int i = 0; i<=jArr.length()-1;i++){
							String name = jArr.getJSONObject(i).getString("tournament_name");
							long ticket_price = jArr.getJSONObject(i).getLong("ticket_price");
							if(ticket_price<minTicketPrice){
								minTicketPrice = ticket_price;
							}
							int onlinePlayers = jArr.getJSONObject(i).getInt("online_players");
							int tournament_image = jArr.getJSONObject(i).getInt("tournament_image");
							long prize = jArr.getJSONObject(i).getLong("prize");
							// Bingo 75 entries carry only the full-house prize, while Bingo 90
							// entries also read five pattern prizes into a TambolaTournamentInfo.
							if(ticketType==TicketType.Bingo_75_RANDOM){
								data.add(new TournamentInfo(name, tournament_image, ticket_price, onlinePlayers, prize));
							}else if(ticketType==TicketType.Bingo_90_RANDOM){
								long earlyfive_prize = jArr.getJSONObject(i).getLong("earlyfive");
								long fourcorners_prize = jArr.getJSONObject(i).getLong("fourcorners");
								long topline_prize = jArr.getJSONObject(i).getLong("topline");
								long middleline_prize = jArr.getJSONObject(i).getLong("middleline");
								long bottomline_prize = jArr.getJSONObject(i).getLong("bottomline");
								data.add(new TambolaTournamentInfo(name, tournament_image, ticket_price, onlinePlayers, prize, earlyfive_prize, fourcorners_prize, topline_prize, middleline_prize, bottomline_prize));
							}
						}
						// guarantee the player can afford at least the cheapest tournament
						if(jArr.length()>0 && minTicketPrice>parentActivity.gameBank.getAvailableCoins()){

							// For example, a cheapest ticket of 200 with 50 coins available raises
							// the balance to 200.
							parentActivity.gameBank.setAvailableCoins(minTicketPrice);

						}
						TournamentsAdapter adapter = new TournamentsAdapter(parentActivity, data,tf1);
						ListView listView1 = (ListView) tournamentDialog.findViewById(R.id.tournamentlist); 
						listView1.setAdapter(adapter); 
						listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {


							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								TournamentInfo info = data.get(position);
								// A price above the balance shows an alert that offers a purchase;
								// otherwise the overlay closes and the prize map for the game is
								// built.
								if (info.getTicketPrice() > parentActivity.gameBank.getAvailableCoins()) {
									AlertDialog dialog = buildAlertDialogWithOK_GetChipsButton(parentActivity,
											"Not Enough Credits", "You do not have " + U.r1 + info.getTicketPrice() + " virtual credits to join this Tournament. Play another room until you have " + U.r1 + info.getTicketPrice());										
									dialog.show();
								} else {
									removeDialog(false);
									// Keys come from ChannelCommunicator, and each put has its own
									// try, so one failure does not stop the other prizes from
									// being added.
									JSONObject prizes = new JSONObject();
									try {
										prizes.put(ChannelCommunicator.FULL_HOUSE, info.getPrize());
									} catch (Throwable e1) {
										ErrorHandler.handleException(e1);
									}

									if (ticketType == TicketType.Bingo_90_RANDOM) {
										// The cast holds because, for Bingo 90, fillTournamentData
										// only adds TambolaTournamentInfo entries.
										TambolaTournamentInfo tinfo = (TambolaTournamentInfo) info;
										try {
											prizes.put(ChannelCommunicator.EARLY_FIVE, tinfo.getEarlyFivePrize());
										} catch (Throwable e1) {
											ErrorHandler.handleException(e1);
										}
										try {
											prizes.put(ChannelCommunicator.FOUR_CORNERS, tinfo.getFourCornersPrize());
										} catch (Throwable e1) {
											ErrorHandler.handleException(e1);
										}
										try {
											prizes.put(ChannelCommunicator.TOP_LINE, tinfo.getTopLinePrize());
										} catch (Throwable e1) {
											ErrorHandler.handleException(e1);
										}
										try {
											prizes.put(ChannelCommunicator.MIDDLE_LINE, tinfo.getMiddleLinePrize());
										} catch (Throwable e1) {
											ErrorHandler.handleException(e1);
										}
										try {
											prizes.put(ChannelCommunicator.LAST_LINE, tinfo.getBottomLinePrize());
										} catch (Throwable e1) {
											ErrorHandler.handleException(e1);
										}
									}
									if (killParentActivity) {
										parentActivity.finish();
									}
									// An empty string is passed as the last argument.
									parentActivity.launchTicketSelectActivity(ticketType, info.getTicketPrice(), prizes, killParentActivity, "");
								}
							}
						});
					}catch(JSONException jsonException){
						ErrorHandler.handleException(jsonException);
					}finally{
						if (busyDialog != null) {
							busyDialog.dismiss();
						}
					}
				}
				@Override
				public void connectionSuccessful(MWHttpConnection conn, String data) {
					try {
						counterforTournament = 0;
						fillTournamentData(data);
						if(ticketType==TicketType.Bingo_75_RANDOM){
							MWDeviceGlobals.config.put("#rdata_bingo_75_rooms#", data);
						}else if(ticketType==TicketType.Bingo_90_RANDOM){
							MWDeviceGlobals.config.put("#rdata_bingo_90_rooms#", data);
						}
					} catch (Exception e) {
					}
					connection = null;
				}
				@Override
				public void connectionFailed(MWHttpConnection conn, int responseCode,
						String throwableAsString) {
					try {
						if (busyDialog != null) {
							busyDialog.dismiss();
						}
						// Failures below RETRY_COUNT refetch at once with no delay; with a count
						// of 3, the first two failures refetch and the third falls back.
						counterforTournament++;
						if (counterforTournament >= RETRY_COUNT) {
							// fall back to cached rooms data, then to the bundled asset
							String roomsInfo = null;
							InputStream is = null;
							try {
								if (ticketType == TicketType.Bingo_75_RANDOM) {
									roomsInfo = MWDeviceGlobals.config.getString("#rdata_bingo_75_rooms#");
								}else if(ticketType==TicketType.Bingo_90_RANDOM){
									roomsInfo = MWDeviceGlobals.config.getString("#rdata_bingo_90_rooms#");
								}
								// Cached JSON is handed to connectionSuccessful as if it came from
								// the server. If reading the config throws, the catch block tries
								// the bundled asset.
								this.connectionSuccessful(null, roomsInfo);
								return;

							} catch (Throwable t) {
								roomsInfo = null;
								try {
									if (ticketType == TicketType.Bingo_75_RANDOM) {
										is = parentActivity.getAssets().open("roomsdata_bingo.txt");
									} else if (ticketType == TicketType.Bingo_90_RANDOM) {
										is = parentActivity.getAssets().open("roomsdata_tambola.txt");
									}
									// The whole asset is read in one call into a buffer sized by
									// available().
									int size = is.available();
									byte[] buffer = new byte[size];
									is.read(buffer);
									is.close();
									roomsInfo = new String(buffer);
	
								} catch (Exception e) {
								}
								if (roomsInfo != null) {
									this.connectionSuccessful(null, roomsInfo);
									return;
								}
								// Resetting lets Retry start a fresh run of network attempts
								// before the fallback is tried again.
								counterforTournament = 0;
								final Dialog dialog = new Dialog(parentActivity, R.style.Theme_Dialog_Translucent);
								dialog.setContentView(parentActivity.getLayoutInflater().inflate(R.layout.retrydialoglayout, null));
								((ViewGroup) dialog.findViewById(R.id.retrydialogParent)).getLayoutParams().width = MWDeviceGlobals.getWidth() * 2 / 3;
								((ViewGroup) dialog.findViewById(R.id.retrydialogParent)).getLayoutParams().height = MWDeviceGlobals.getHeight() / 2;
								// Sized to two thirds of the stored width and half of the stored
								// height.
								dialog.show();
								TextView tv = (TextView) dialog.findViewById(R.id.title);
								tv.setText("" + parentActivity.getString(R.string.networkError));
								TextView tv1 = (TextView) dialog.findViewById(R.id.message);
								tv1.setTypeface(tf1);
								tv1.setText("" + parentActivity.getString(R.string.checkInternetConnection));
								Button btn_retry = (Button) dialog.findViewById(R.id.btn_retry);
								btn_retry.setTypeface(tf1);
								Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
								btn_cancel.setTypeface(tf1);
								btn_retry.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// Retry repeats the same query, which also makes a new
										// progress dialog.
										fetchTournamentData(query);
									}
								});
								btn_cancel.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}
						} else {
							fetchTournamentData(query);
						}
					} catch (Exception e) {

					}
					connection = null;
				}

			});
			// The request starts only after the callback and the cancel listener are in place.
			connection.fetch();
		}
		/**
		 * Builds an alert with CONTINUE, which only dismisses it, and GET CHIPS, which opens the
		 * purchase screen and finishes the given activity. Null or blank text is replaced with a
		 * default message.
		 */
		public static AlertDialog buildAlertDialogWithOK_GetChipsButton(final AbstractMasterActivity activity,
				String title, String text) {
			AlertDialog.Builder builder = null;
			// API level 14 and above gets the device default dark theme; older levels use the
			// plain builder.
			if (Build.VERSION.SDK_INT >= 14) {
				builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			} else {
				builder = new AlertDialog.Builder(activity);
			}
			builder.setTitle(title);
			if (text != null && text.trim().length() > 0) {
				builder.setMessage(text);
			} else {
				builder.setMessage("Check Internet Connection");
			}
			builder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("GET CHIPS", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					activity.launchPurchaseActivity(false,"TORUNAMENT DIALOG");
					activity.finish();
				}
			});
			return builder.create();
		}
		/**
		 * Replaces the children of dialogparent with a newly inflated rooms layout and animates it
		 * in. It also shows and tags the share button.
		 */
		protected void setContentViewforDialog() {
			tournamentDialog.findViewById(R.id.dialogparentparent).setVisibility(View.VISIBLE);
			RelativeLayout parent = (RelativeLayout) tournamentDialog.findViewById(R.id.dialogparent);
			parent.setVisibility(View.VISIBLE);
			parent.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) parentActivity .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {
				View v = inflater.inflate(R.layout.tournamentrooms, parent, false);
				TextUtils.applyGameScreenFont(parentActivity, (TextView) v.findViewById(R.id.txt_tournamenttitle));
				parent.addView(v);
			

			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
			parent.clearAnimation();
			// Grows from 90% to full size about its centre over 250 ms while fading in from 40%
			// opacity over 500 ms.
			ScaleAnimation zoomoutAnim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			zoomoutAnim.setDuration(250);
			AlphaAnimation fadeinAnim = new AlphaAnimation(0.4f, 1.0f);
			fadeinAnim.setDuration(500);
			AlphaAnimation fadeoutAnim = new AlphaAnimation(1.0f, 0f);
			fadeoutAnim.setDuration(150);
			fadeoutAnim.setStartOffset(250);
			// false lets each animation in the set keep its own interpolator.
			AnimationSet animset = new AnimationSet(false);
			animset.addAnimation(zoomoutAnim);
			animset.addAnimation(fadeinAnim);
			parent.startAnimation(animset);

			View fbButton = tournamentDialog.findViewById(R.id.btn_fblike);
			fbButton.setTag("tournamentrooms");

			fbButton.setVisibility(View.VISIBLE);
		}

		public void onInviteFriends(View view) {
			shareOnFacebook();
		}

		/**
		 * Performs a share deferred by shareOnFacebook once the login has produced a profile; it
		 * does nothing otherwise.
		 */
		public void onProfileChanged() {
			if (pendingSharing) {
				handleSharing();
				pendingSharing = false;
			}
		}
		boolean pendingSharing = false;
		private ShareDialog shareDialog;

		/**
		 * Creates the share dialog if needed and registers shareCallback again before handing the
		 * dialog to postOnFB.
		 */
		public void handleSharing() {
			pendingSharing = false;
			if (shareDialog == null) {
				shareDialog = new ShareDialog(parentActivity);
			}
			shareDialog.registerCallback(parentActivity.callbackManager, shareCallback);
			parentActivity.postOnFB(shareDialog);

		}

		/**
		 * With no network it shows an alert. With no access token it starts a login with read
		 * permissions and marks the share as pending. Otherwise it shares at once.
		 */
		public void shareOnFacebook() {
			if (!NetworkUtils.isInternetWorking(parentActivity)) {
				NetworkUtils.buildNetworkAlertDialogWithOKButton(parentActivity, parentActivity.getString(R.string.networkError), parentActivity.getString(R.string.checkInternetConnection)).show();
				return;
			} else if (AccessToken.getCurrentAccessToken() == null) {
				// share once the login completes (see onProfileChanged)
				pendingSharing = true;
				// Marks the login for the activity's login handling.
				parentActivity.facebookNewLogin = 1;
				LoginManager.getInstance().logInWithReadPermissions(parentActivity, Arrays.asList("public_profile", "email", "user_friends"));
				return;
			}
			handleSharing();
		}

		/**
		 * Empties the overlay only when dialogparent holds a child; the activity's references to
		 * this dialog are cleared in every case.
		 */
		public void removeDialog(boolean isbackpressed) {

			RelativeLayout parent = (RelativeLayout) tournamentDialog.findViewById(R.id.dialogparent);
			if (parent.getChildAt(0) != null) {
				String tag = (String) parent.getChildAt(0).getTag();
				if (tag != null) {
					if (tag.equals("tournamentrooms")) {
						emptyDialog();
					} else
						emptyDialog();
				} else
					emptyDialog();
			}
			parentActivity.tournamentDialog = null;
			parentActivity.tournamentDialogContainer = null;
		}

		/**
		 * Hides the overlay frame and removes its content, then empties and hides the container;
		 * System.gc only asks the runtime for a collection.
		 */
		void emptyDialog() {
			RelativeLayout parent = (RelativeLayout) tournamentDialog.findViewById(R.id.dialogparent);
			tournamentDialog.findViewById(R.id.dialogparentparent).setVisibility(View.GONE);
			try {
				parent.removeAllViews();

			} catch (Exception e) {
			}
			tournamentContainer.removeAllViews();
			tournamentContainer.setVisibility(View.GONE);
			System.gc();
		}
			
}
