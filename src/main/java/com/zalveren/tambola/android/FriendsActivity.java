/*
 * Shows two tabs: one lists rooms where online friends wait or play, and the other lists friend
 * requests with an Add button. fetchDataFromServer builds the query for the current tab and
 * replaces any pending connection. Its callbacks pass the JSON reply to updateRooms or
 * updateFriends, which parse it into model objects and bind list adapters. While the rooms tab is
 * shown, a 4-second timer started from those callbacks triggers the next fetch, and onPause
 * cancels it. Rows load pictures through the shared ImageDownloader, whose callback redraws
 * registered adapters. Joining a room checks coins, builds a prizes object from values found by
 * fillPrizes and launches ticket selection.
 */
package com.zalveren.tambola.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.mw.activity.MWBitmap;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpConnection;
import com.mw.commonutils.U;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.server.NotificationManager;
import com.zalveren.tambola.android.user.TambolaAvailableRoom;
import com.zalveren.tambola.android.user.TambolaFriends;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.server.FriendsRdsIdSender;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.GameMessage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the rooms of online friends and the friend requests
 * fetched from the server.
 */
public class FriendsActivity extends AbstractMasterActivity implements View.OnClickListener {

	/** The imageDownloader object used to asynchronously load images */
	private ImageDownloader imageDownloader;
	
	/** the {@link FriendsImagesCallback} */
	private FriendsImagesCallback friendsImagesCallback;
	
	/** the scroll listeners. */
	public ArrayList<FriendsScrollListener> scrollListeners;
	
	/** The connection used to fetch the data of the current tab from the server. */
	private MWHttpConnection tabDataConnection;

	/** The list view used in the first tab i.e Online Friends */
	protected ListView onlineFriendsList;
	
	/** The list view used in the second tab i.e Friend Requests */
	protected ListView friendRequestsList;
	
	/** The list adapter used to the list view of online friends. */
	protected RoomListAdapter roomsListAdapter;
	
	/** Tab host containing all the tabs. */
	private TabHost tabHost;

	/** the Json array containing the json objects of friends. */
	protected JSONArray friendsJsonArray;
	
	/** the array list containing the tambola friend objects. */
	protected ArrayList<TambolaFriends> friendRequests;
	
	/** flag holding the status of activity whether the activity is destryed or not. */
	private boolean isActivityFinished;
	
	/** reference of the textview to be shown if no results are fetched from the server. */
	private TextView emptylist_hover; 
	
	/** the button to create new bingo room */
	private Button createBingoRoom;
	
	/** the button to create new tambola room */
	private Button createTambolaRoom;
	
	/** the Constant ONLINE_FRIENDS_TAB. */
	public static final String ONLINE_FRIENDS_TAB = "Online Friends Tab";

	/** the Constant FRIEND_REQUESTS_TAB. */
	public static final String FRIEND_REQUESTS_TAB = "Friend Request Tab";
	/**
	 * A class that acts as a callback class called when the image are loaded by
	 * the image downloader classs.
	 */
	private class FriendsImagesCallback implements ImageDownloader.ImageDownloadCallback {

		
		/** all the friends adapters whose data changed. */
		private ArrayList<FriendListAdapter> friendsAdapters = new ArrayList<FriendListAdapter>();
		
		/**
		 * This is called by each friends adapter.
		 */
		public void registerAdapter(FriendListAdapter fa) {
			// ArrayAdapter does not override equals, so contains matches the same adapter object
			// only, and registering one adapter twice keeps a single entry.
			if (!friendsAdapters.contains(fa))
				friendsAdapters.add(fa);
		}

		/**
		 * overriding data changed method .
		 */
		@Override
		public void dataChanged() {
			// The activity's own dataChanged and the adapter refresh sit in separate try blocks,
			// so a failure in the first still lets every registered adapter redraw with the new
			// pictures.
			try {
				FriendsActivity.this.dataChanged();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			} try {
				// Only friend-request adapters are registered here; the rooms list is redrawn when
				// updateRooms swaps its data on the next timed fetch.
				for (FriendListAdapter fa : friendsAdapters) {
					fa.notifyDataSetChanged();
				}
			} catch (Throwable t1) {
				ErrorHandler.handleException(t1);
			}
		}
	}
	
	/**
	 * This class indicates a particular friend list scroll.
	 */
	private class FriendsScrollListener implements
			android.widget.AbsListView.OnScrollListener {

		/** the list view. */
		private ListView lv = null;
		
		/** the begin item. */
		private int beginItem = 0;
		
		/** the end item. */
		private int endItem = 0;

		/** the total items. */
		private int totalItems = -1;

		/**
		 * Instantiates a new friends scroll listener and
		 * assigns the particular list.
		 * 
		 * @param l
		 *            the list view
		 */
		public FriendsScrollListener(ListView l) {
			// Each listener is bound to one list and reads that list's adapter whenever it runs,
			// so it sees the adapter set at the time of the call.
			lv = l;
		}

		/* (non-Javadoc)
		 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// endItem is one past the last visible row: first visible row 3 with 5 rows on screen
			// gives beginItem 3 and endItem 8.
			beginItem = firstVisibleItem;
			endItem = firstVisibleItem + visibleItemCount;
		}

		/* (non-Javadoc)
		 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			try {
				isScrollCompleted(scrollState);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}

		/**
		 * This function checks whether the list is currently in idle state or not.
		 * 
		 * @param currentScrollState
		 *            the current scroll state
		 */
		private void isScrollCompleted(int currentScrollState) {

			// Picture fetching starts only once scrolling comes to rest, so a fling does not queue
			// a download for every row it passes.
			if (currentScrollState == SCROLL_STATE_IDLE) {

				try {
					bootup();
				} catch (Throwable t) {

					ErrorHandler.handleException(t);
				}
			}
		}

		/**
		 * Bootup.
		 */
		public void bootup() {
			try {
				FriendListAdapter fla = (FriendListAdapter) lv.getAdapter();
				// totalItems starts at -1 to mark the first call, which sets a first window of up
				// to 20 rows: 35 items give rows 0 to 20, while 12 items give rows 0 to 12.
				if (totalItems == -1) {
					beginItem = 0;
					totalItems = fla.getCount();
					if (totalItems <= 20) {
						endItem = totalItems;
					} else {
						endItem = 20;
					}
				}
				totalItems = fla.getCount(); // update total items with each
												// boot call
				for (int i = endItem + 5; i >= beginItem - 5 && i >= 0; i--) {
					if (i < totalItems) {
					}
				}

				// Each other registered listener refreshes its row count from its own adapter, and
				// then the shared downloader is started once for all of them.
				for (FriendsScrollListener fsl : scrollListeners) {
					if (!fsl.equals(this)) {
						fsl.reInsert();
					}
				}
				imageDownloader.startImageFetch(0);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}

		/**
		 * Re insert.
		 */
		public void reInsert() {
			// Unlike bootup, this only refreshes the count and does not start a picture fetch.
			try {
				FriendListAdapter fla = (FriendListAdapter) lv.getAdapter();
				totalItems = fla.getCount(); // update total items with each boot
												// call
				for (int i = endItem; i >= beginItem && i >= 0; i--) {
					if (i < totalItems) {
					}
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}
	}
	
	/**
	 * This class represents the components inside each item of a tambola friends list .
	 * ViewHolder
	 * 
	 */
	class ViewHolder {
		
		/** the picture. */
		ImageView picture;
		
		/** the name. */
		TextView name;
		
		/** the add button. */
		Button add;
		
	}

	/**
	 * Holds the views of one room row; join and message share one slot on screen, and getView
	 * shows exactly one of them per row.
	 */
	class RoomViewHolder {
		
		/** the picture. */
		ImageView picture;
		
		/** the name. */
		TextView name;
		
		/** the join table button. */
		Button join;
		/**
		 * Shown instead of join when the room has no channel name.
		 */
		Button message;
		
	}
	/**
	 * This class acts as a list adapter for the list of
	 * friends.
	 */
	public class FriendListAdapter extends ArrayAdapter<TambolaFriends> {

		/** The friendsList. */
		private ArrayList<TambolaFriends> friendsList;

		/** The friendsActivity. */
		private FriendsActivity friendsActivity;

		/** The m inflater. */
		private LayoutInflater mInflater;

		/**
		 * Instantiates a new tambola friend list adapter.
		 * 
		 * @param activity
		 *            The friendsActivity
		 * @param friendsList
		 *            the friendsList
		 */
		public FriendListAdapter(FriendsActivity activity,
				ArrayList<TambolaFriends> friendsList) {
			// The base ArrayAdapter gets its own copy of the list, while friendsList keeps
			// the caller's list. Both start in the same order, and the add handler removes the
			// clicked friend from both, so that position indexes the same friend in each.
			super(activity, R.layout.friends_item, R.id.friend_item_name,
					new ArrayList<TambolaFriends>(friendsList));
			
			// friendsList is the caller's list itself, so removing a friend from it also changes
			// the friendRequests list the activity keeps.
			this.friendsList = friendsList;
			try {

				this.friendsActivity = activity;

				// Registering lets the picture callback redraw this adapter when a downloaded
				// picture arrives.
				friendsImagesCallback.registerAdapter(this);

				this.mInflater = LayoutInflater.from(friendsActivity
						.getBaseContext());
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {

				TambolaFriends friend = getItem(position);
				View hView = convertView;
				// A recycled row already carries its ViewHolder as a tag, so only new rows are
				// inflated and looked up.
				if (convertView == null) {

					hView = mInflater.inflate(R.layout.friends_item, null);
					ViewHolder holder = new ViewHolder();
					holder.picture = (ImageView) hView
							.findViewById(R.id.friend_item_picture);
					holder.name = (TextView) hView
							.findViewById(R.id.friend_item_name);
					holder.add = ((Button) hView
							.findViewById(R.id.friend_item_add));
					hView.setTag(holder);
				}

				final ViewHolder holder = (ViewHolder) hView.getTag();
				try {
					holder.add.setVisibility(View.VISIBLE);
					// The listener is set again on every bind because rows are recycled, so the
					// captured position always matches the friend now shown in this row.
					holder.add
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {

										playSound(R.raw.button_pressed);

										// friendsList.get(position) gives the same friend as
										// getItem(position), since the add handler removes from
										// both lists together.
										String temprdsid = friendsList
												.get(position).getRdsId();

										gameData.getGameBank().addFriendRdsId(
												temprdsid);

										gameData.getGameBank()
												.addFriendsFailedRdsIds(
														temprdsid);

										FriendsRdsIdSender f_rds_id_sender = FriendsRdsIdSender
												.getInstance(
														gameData.getGameBank(),
														gameData.getUser()
																.getRdsId());
										f_rds_id_sender.start(0);

										// The toast reads the friend's name before the removal
										// below, while position still points at that friend.
										Toast.makeText(
												FriendsActivity.this,
												friendsList.get(position)
														.getName()
														+ " has been added to your friend list.",
												Toast.LENGTH_SHORT).show();

										// The friend is removed from the adapter's copy before the
										// index is removed from friendsList, because
										// get(position) must still find that friend. Swapping the
										// two lines would remove a different friend from the copy.
										remove(friendsList.get(position));
										friendsList.remove(position);
										// Redraws from the shortened copy, so every row after the
										// removed one shifts up by one position.
										notifyDataSetChanged();

									} catch (Throwable t) {
									}
								}
							});
				} catch (Throwable t) {
				}
				MWBitmap mw_bitmap = null;

				try {
					mw_bitmap = imageDownloader.getBitmap(friend.getPicture());
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}

				// A cached bitmap is shown at once, and the image view is recorded in its imViews
				// map only once even when the row is bound again.
				if (mw_bitmap != null && mw_bitmap.bitmap != null) {

					if (!mw_bitmap.imViews.containsKey(holder.picture)) {
						mw_bitmap.imViews.put(holder.picture, holder.picture);
					}
					holder.picture.setImageBitmap(mw_bitmap.bitmap);
				} else {
					// A null or empty picture URL only gets the placeholder; any other URL is
					// queued and fetched, and the placeholder stays until the picture callback
					// redraws the list.
					if (friend.getPicture() != null) {
						if (friend.getPicture().length() > 0) {
							imageDownloader.insertIntoIms(friend
									.getPicture());
							imageDownloader.startImageFetch(0);
						}

					}
					holder.picture
							.setImageResource(R.drawable.fb_tmp_profile_image);
				}

				holder.name.setText(friend.getName());
				return hView;

			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			// Returns null only when building the row threw an exception.
			return null;
		}

	}

	/**
	 * BaseAdapter over a list that updateList replaces on every rooms fetch; getCount and getItem
	 * always read the current list.
	 */
	public class RoomListAdapter extends BaseAdapter {
		/** The roomsList. */
		private ArrayList<TambolaAvailableRoom> roomsList;

		/** The friendsActivity. */
		private FriendsActivity friendsActivity;

		/** The m inflater. */
		private LayoutInflater mInflater;

		/**
		 * Instantiates a new rooms list adapter.
		 * 
		 * @param activity
		 *            The activity
		 */
		public RoomListAdapter(FriendsActivity activity) {
			try {

				this.friendsActivity = activity;
				roomsList = new ArrayList<TambolaAvailableRoom>();

				this.mInflater = LayoutInflater.from(friendsActivity
						.getBaseContext());
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}

		/**
		 * The old list is cleared and then replaced by the new one, so the caller must call
		 * notifyDataSetChanged afterwards, as updateRooms does.
		 */
		public void updateList(ArrayList<TambolaAvailableRoom> list) {
			if (this.roomsList != null) {
				this.roomsList.clear();
			}
			this.roomsList = list;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {

				TambolaAvailableRoom room = getItem(position);

				View hView = convertView;
				if (convertView == null) {

					hView = mInflater.inflate(R.layout.room_item, null);
					RoomViewHolder holder = new RoomViewHolder();
					holder.picture = (ImageView) hView
							.findViewById(R.id.room_item_picture);
					holder.name = (TextView) hView
							.findViewById(R.id.room_item_name);
					holder.join = ((Button) hView
							.findViewById(R.id.room_item_join));
					holder.message = ((Button) hView
							.findViewById(R.id.room_item_message));
					hView.setTag(holder);
				}

				final RoomViewHolder holder = (RoomViewHolder) hView.getTag();
				try {
					// A non-empty channel name means the room can be joined; parseRoomsResponse
					// sets it to an empty string when the channel cannot be read, so such rooms
					// show Message.
					if (room.getChannelName() != null
							&& room.getChannelName().length() > 0) {
						holder.join.setVisibility(View.VISIBLE);
						holder.message.setVisibility(View.INVISIBLE);
						holder.join
								.setOnClickListener(new android.view.View.OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											playSound(R.raw.button_pressed);

											// With 50 coins and a ticket price of 100 the dialog
											// is shown and the handler returns without launching
											// anything; with exactly 100 coins the join goes
											// ahead.
											if (gameBank.getAvailableCoins() < room
													.getTicketPrice()) {
												AlertDialog dialog = NetworkUtils
														.buildNetworkAlertDialogWithOKButton(
																FriendsActivity.this,
																"Not Enough Credits",
																"You do not have "
																		+ U.r1
																		+ room.getTicketPrice()
																		+ " virtual credits to join with 2 tickets. Play another room until you have "
																		+ U.r1
																		+ room.getTicketPrice());

												dialog.show();
												return;
											} else {
												// Full house is always included; only
												// Bingo_90_RANDOM rooms add the five other prize
												// values that fillPrizes copied from the rooms data.
												JSONObject prizes = new JSONObject();
												prizes.put(
														ChannelCommunicator.FULL_HOUSE,
														room.prize);
												if (room.getGameType() == TicketType.Bingo_90_RANDOM) {
													prizes.put(
															ChannelCommunicator.EARLY_FIVE,
															room.earlyfive);

													prizes.put(
															ChannelCommunicator.FOUR_CORNERS,
															room.fourcorners);

													prizes.put(
															ChannelCommunicator.TOP_LINE,
															room.topline);

													prizes.put(
															ChannelCommunicator.MIDDLE_LINE,
															room.middleline);

													prizes.put(
															ChannelCommunicator.LAST_LINE,
															room.bottomline);
												}
												launchTicketSelectActivity(
														room.getGameType(),
														room.getTicketPrice(),
														prizes, false,
														room.getChannelName());
												// The activity is finished after the ticket screen
												// is launched, so going back does not return to this
												// list.
												finish();
											}
										} catch (Throwable t) {

										}
									}
								});

						// Rooms with a channel get the waiting suffix; rooms without one show the
						// plain name.
						holder.name.setText(room.getName()
								+ "(waiting on table)");
					} else {
						holder.message.setVisibility(View.VISIBLE);
						holder.join.setVisibility(View.INVISIBLE);
						holder.message
								.setOnClickListener(new android.view.View.OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											playSound(R.raw.button_pressed);

											// The message id joins the current time in
											// milliseconds with the text of a random double, for
											// example "1700" followed by "0.42", so two sends in
											// the same millisecond still differ.
											String msgid = String.valueOf(System
													.currentTimeMillis())
													+ String.valueOf(Math
															.random());
											GameMessage gameMessage = new GameMessage();
											gameMessage.setTitle("MSG");
											gameMessage
													.setMessage("\""
															+ GameApplication
																	.getInstance()
																	.getGameData()
																	.getUser()
																	.getDisplayName()
															+ "\" is waiting for you to join his game, Tambola & Bingo.");
											gameMessage.setImageUrl("");
											gameMessage.setMsgId(msgid);
											// The notification goes to the rds id of the friend
											// who owns the room row.
											NotificationManager
													.sendNotificationUsingRdsId(
															FriendsActivity.this,
															room.getRdsId(),
															gameMessage
																	.toJsonString());
										} catch (Throwable t) {

										}
									}
								});
						holder.name.setText(room.getName());
					}

				} catch (Throwable t) {
				}
				MWBitmap mw_bitmap = null;

				try {
					mw_bitmap = imageDownloader.getBitmap(room.getPicture());
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}

				if (mw_bitmap != null && mw_bitmap.bitmap != null) {

					if (!mw_bitmap.imViews.containsKey(holder.picture)) {
						mw_bitmap.imViews.put(holder.picture, holder.picture);
					}
					holder.picture.setImageBitmap(mw_bitmap.bitmap);
				} else {
					if (room.getPicture() != null) {
						if (room.getPicture().length() > 0) {
							imageDownloader.insertIntoIms(room.getPicture());
							imageDownloader.startImageFetch(0);
						}

					}
					holder.picture
							.setImageResource(R.drawable.fb_tmp_profile_image);
				}

				return hView;

			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			return null;
		}

		@Override
		public int getCount() {
			// Reads the list set by the last updateList call, so the count is zero until the first
			// rooms reply is parsed.
			return roomsList.size();
		}

		@Override
		public TambolaAvailableRoom getItem(int position) {
			return roomsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Timer that refreshes the online friends tab periodically.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * Creates the timer only when none exists and does not start it; removeCountdownTimer sets the
	 * field to null, so the next call builds a fresh timer.
	 */
	public void createCountDownTimer() {
		try {
			if (countDownTimer == null) {
				// The timer is used as a single 4000 ms delay with no ticks. onFinish refetches
				// and starts it again only when no request is in flight, since the request
				// callbacks start it again, so tab 0 refreshes about every 4 seconds while shown.
				countDownTimer = new CountDownTimer(4000,
						4000) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						try {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										fetchDataFromServer();
										// fetchDataFromServer sets tabDataConnection unless it
										// fails first, so this start only happens when no request
										// went out.
										if (tabDataConnection == null && countDownTimer != null)
											countDownTimer.start();
									} catch (Throwable t) {
									}
								}
							});
						} catch (Throwable t) {

						}
					}
				};
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * The field is set to null after cancelling, so the connection callbacks, which check for
	 * null, cannot restart a timer after the activity has paused.
	 */
	public void removeCountdownTimer() {
		try {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			countDownTimer = null;
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * If the logged-in token lacks user_friends, login is requested again with all three
	 * permissions. Installed friends are fetched only once that permission is held and they have
	 * not yet been added as buddies. The refresh timer restarts only if the rooms tab was showing
	 * when the activity paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (AccessToken.getCurrentAccessToken() != null) {
				if (!AccessToken.getCurrentAccessToken().getPermissions()
						.contains("user_friends")) {
					LoginManager.getInstance().logInWithReadPermissions(this,
							Arrays.asList(new String[] { "public_profile",
									"email", "user_friends" }));
				}
			}

		} catch (Throwable t) {
		}

		try {
			if (AccessToken.getCurrentAccessToken() != null) {
				if (!gameData.areFacebookFriendsAddedAsBuddies()) {
					if (AccessToken.getCurrentAccessToken().getPermissions()
							.contains("user_friends")) {
						fetchInstalledFacebookFriends();
					}
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		createCountDownTimer();
		try {
			// showingTab is -1 on the first resume after onCreate, so the timer is not started
			// here; the first fetch started in buildCreateGameFriendsView starts it from its
			// callback instead.
			if (showingTab == 0) {
				if (tabDataConnection == null && countDownTimer != null)
					countDownTimer.start();
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/** indicates the currently shown tab */
	private int showingTab = -1;

	@Override
	public void onPause() {
		// The current tab is stored before the timer is removed, so onResume knows whether to
		// resume polling.
		showingTab = tabHost.getCurrentTab();
		removeCountdownTimer();
		super.onPause();
	}

	/**
	 * Shows the shared progress bar; fetchDataFromServer calls this once per request, and the
	 * connection callbacks hide it again.
	 */
	public void showProgressBar() {

		try {
			LinearLayout pbar = (LinearLayout) findViewById(R.id.myprogressbar);
			pbar.setVisibility(View.VISIBLE);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	public void hideProgressBar() {

		try {
			LinearLayout pbar = (LinearLayout) findViewById(R.id.myprogressbar);
			pbar.setVisibility(View.INVISIBLE);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The picture callback is created only when the application has a downloader;
			// clearImViews then drops the image views recorded for earlier screens.
			imageDownloader = GameApplication.getInstance().getImageDownloader();
			if (imageDownloader != null) {
				friendsImagesCallback = new FriendsImagesCallback();
				imageDownloader.setImageDownloadCallback(friendsImagesCallback);
			}

			imageDownloader.clearImViews();
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		try {

			// The rooms adapter and scroll listener list must exist before
			// buildCreateGameFriendsView, which binds the adapter and starts the first fetch.
			roomsListAdapter = new RoomListAdapter(this);

			scrollListeners = new ArrayList<FriendsScrollListener>();

			setContentView(R.layout.activity_friends);
			isActivityFinished = false;

			this.createBingoRoom = (Button) findViewById(R.id.createBingoPrivateRoom);
			this.createTambolaRoom = (Button) findViewById(R.id.createTambolaPrivateRoom);

			createBingoRoom.setOnClickListener(this);
			createTambolaRoom.setOnClickListener(this);

			// Reset so the onResume that follows onCreate does not start the timer before the
			// first reply arrives.
			showingTab = -1;

			buildCreateGameFriendsView();
			emptylist_hover = (TextView) findViewById(R.id.emptylist_addmorefriends_textview);

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.friendsactivityParent);
			TextUtils.applyGameScreenFont(FriendsActivity.this, rl);

		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	@Override
	public void onClick(View v) {

		try {
			// The invite button opens the share screen in invite mode; the two create buttons open
			// the tournament dialog, with Bingo_75_RANDOM for bingo and Bingo_90_RANDOM for
			// tambola.
			switch (v.getId()) {

			case R.id.fbinvite:
				Intent i = new Intent(this, NewShareActivity.class);
				i.putExtra("##intent_from##", AppUtilsCallBack.INVITE);
				i.putExtra("act", false);
				startActivity(i);
				break;

			case R.id.createBingoPrivateRoom:

				showTournamentDialog(TicketType.Bingo_75_RANDOM, true);
				break;
			case R.id.createTambolaPrivateRoom:

				showTournamentDialog(TicketType.Bingo_90_RANDOM, true);
				break;
			default:
				break;
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes an open tournament dialog and consumes the key; only when no dialog is
		// shown does it reach the code below and the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			try {

				if (tournamentDialogContainer != null
						&& tournamentDialogContainer.getChildCount() > 0) {
					if (tournamentDialog != null) {
						tournamentDialog.removeDialog(true);
						dialogEnabled = false;
						return true;
					}
				}
			} catch (Exception e1) {
			}

		}

		// Only the first press of a held back key sets ShowBestDeal; repeats pass straight to
		// super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			MWActivity.ShowBestDeal = true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onProfileChanged() {
		super.onProfileChanged();

		// A share started before login continues here once the profile is available after login.
		if (pendingSharing) {
			handleSharing();
		}
	}

	/**
	 * The pending flag is cleared first, so a later profile change does not start the same share
	 * again; the dialog object is reused across calls.
	 */
	public void handleSharing() {

		pendingSharing = false;

		if (shareDialog == null) {
			shareDialog = new ShareDialog(this);
		}

		shareDialog.registerCallback(FriendsActivity.this.callbackManager,
				shareCallback);

		postOnFB(shareDialog);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarding the result to callbackManager is what delivers the login and share results to
		// their registered Facebook callbacks.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private ShareDialog shareDialog;

	/**
	 * With no internet only an error dialog is shown. Without a token the share is marked pending
	 * and login is started, and onProfileChanged then calls handleSharing; with a token the share
	 * starts at once.
	 */
	public void shareOnFacebook() {

		if (!NetworkUtils.isInternetWorking(this)) {
			AlertDialog dialog = NetworkUtils
					.buildNetworkAlertDialogWithOKButton(this,
							getString(R.string.networkError),
							getString(R.string.checkInternetConnection));
			dialog.show();

		} else {

			if (AccessToken.getCurrentAccessToken() == null) {
				pendingSharing = true;
				facebookNewLogin = 1;
				LoginManager.getInstance().logInWithReadPermissions(this,
						Arrays.asList(new String[] { "public_profile", "email",
								"user_friends" }));
			} else {

				handleSharing();
			}
		}

	}

	boolean pendingSharing = false;

	/**
	 * All three outcomes clear pendingSharing, so a later profile change never repeats a finished
	 * or failed share.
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
	 * Containers of the online friends and friend requests lists.
	 */
	private ViewGroup onlineListContainer = null, friendRequestsListContainer = null;

	/**
	 * This function initializes the Online Friends and Friend Requests tabs.
	 */
	private void buildCreateGameFriendsView() {
		// tabHost.setup is required before tabs are added, because the TabHost was found by id
		// rather than hosted by a TabActivity. Only the rooms list is bound here; the requests
		// list gets a new adapter on each requests fetch.
		try {

			tabHost = (TabHost) findViewById(R.id.tabHost);
			tabHost.setup();

			TabHost.TabSpec tabOnlineFriends = tabHost
					.newTabSpec(ONLINE_FRIENDS_TAB);
			tabOnlineFriends.setContent(R.id.tabOnline);

			onlineListContainer = (ViewGroup) tabHost
					.findViewById(R.id.tabOnline);
			onlineFriendsList = (ListView) onlineListContainer
					.findViewById(R.id.online_friends_list);
			onlineFriendsList.setAdapter(roomsListAdapter);

			View onlineTabView = getLayoutInflater().inflate(
					R.layout.game_tab_item, tabHost.getTabWidget(), false);

			View tabButton = onlineTabView.findViewById(R.id.tabButton);
			tabButton.setBackgroundResource(R.drawable.onlinefriends_btn_sel);
			tabOnlineFriends.setIndicator(onlineTabView);
			tabHost.addTab(tabOnlineFriends);

			TabHost.TabSpec tabFriendRequests = tabHost
					.newTabSpec(FRIEND_REQUESTS_TAB);
			tabFriendRequests.setContent(R.id.tabFriendRequests);
			friendRequestsListContainer = (ViewGroup) tabHost
					.findViewById(R.id.tabFriendRequests);
			friendRequestsList = (ListView) friendRequestsListContainer
					.findViewById(R.id.friend_requests_list);

			View friendRequestsTabView = getLayoutInflater().inflate(
					R.layout.game_tab_item, tabHost.getTabWidget(), false);

			View tabButton1 = friendRequestsTabView.findViewById(R.id.tabButton1);
			tabButton1.setBackgroundResource(R.drawable.friend_requests_btn_sel);
			tabFriendRequests.setIndicator(friendRequestsTabView);
			tabHost.addTab(tabFriendRequests);

			// The first fetch is made here directly, before the change listener is attached, so it
			// runs once and without the button sound.
			tabHost.setCurrentTab(0);
			fetchDataFromServer();

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					try {
						playSound(R.raw.button_pressed);
						// Every tab switch fetches again; switching to the requests tab also
						// cancels the timer inside fetchDataFromServer.
						fetchDataFromServer();
					} catch (Throwable t) {
						ErrorHandler.handleException(t);
					}
				}
			});
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Index 0 is the empty text for the rooms tab and index 1 for the requests tab, matching the
	 * tab indexes.
	 */
	public final String msgs[] = {
			"Your friends are not online at the moment. Tap CREATE above to create a game and invite friends.",
			"You do not have any friend requests. You receive friend requests when your friends invite you." };

	/**
	 * This function fetches the user specific data with the updates from the
	 * server.
	 */
	private void fetchDataFromServer() {

		try {

			try {
				hideProgressBar();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			String query = "";
			switch (tabHost.getCurrentTab()) {
			case 0:
				// The rooms tab makes sure a timer exists, and the connection callbacks start it;
				// the requests tab removes the timer, so only the rooms tab polls.
				createCountDownTimer();
				query = userManager
						.getTambolaOnlineRoomsQuery(gameData.getUser().getRdsId());
				break;
			case 1:
				removeCountdownTimer();
				query = userManager
						.getTambolaFriendRequestsQuery(gameData.getUser().getRdsId());
				break;
			default:
				break;
			}

			try {
				showProgressBar();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			// A request still pending is stopped before the field is replaced, so a single
			// connection is held at a time.
			if (tabDataConnection != null) {
				tabDataConnection.stopAndCleanup();
			}

			tabDataConnection = new MWHttpConnection(query,
					new BaseConnectionCallback() {
						@Override
						public void connectionSuccessful(
								MWHttpConnection conn, byte[] resp, int respCode) {
							// A byte reply is treated as no list data: the empty text for the
							// current tab is shown and polling goes on for the rooms tab. The tab
							// is read when the reply arrives, not when the request was sent.
							tabDataConnection = null;
							hideProgressBar();
							try {
								emptylist_hover.setVisibility(View.VISIBLE);
								switch (tabHost.getCurrentTab()) {
								case 0:
									emptylist_hover.setText(msgs[0]);
									try {
										if (countDownTimer != null)
											countDownTimer.start();
									} catch (Throwable t) {

									}
									break;
								case 1:
									emptylist_hover.setText(msgs[1]);
									break;
								default:
									break;
								}
							} catch (Throwable t) {

							}
						}

						@Override
						public void connectionSuccessful(
								MWHttpConnection conn, String result) {
							// Clearing the field marks that no request is pending, which onResume
							// and the timer check before starting the timer.
							tabDataConnection = null;
							switch (tabHost.getCurrentTab()) {
							case 0:
								updateRooms(onlineFriendsList, result);
								try {
									if (countDownTimer != null)
										countDownTimer.start();
								} catch (Throwable t) {

								}
								break;
							case 1:
								updateFriends(friendRequestsList, result);
								break;
							default:
								break;
							}
							try {
								hideProgressBar();
							} catch (Throwable t) {
								ErrorHandler.handleException(t);
							}
						}

						@Override
						public void connectionFailed(MWHttpConnection conn,int responsecode,String response) {
							// A failed request shows the same empty text as a byte reply, and
							// polling goes on for the rooms tab, so a failure is retried four
							// seconds later.
							tabDataConnection = null;
							hideProgressBar();
							try {
								
								emptylist_hover.setVisibility(View.VISIBLE);
								switch (tabHost.getCurrentTab()) {
								case 0:
									emptylist_hover.setText(msgs[0]);
									try {
										if (countDownTimer != null)
											countDownTimer.start();
									} catch (Throwable t) {

									}
									break;
								case 1:
									emptylist_hover.setText(msgs[1]);
									break;
								default:
									break;
								}
							} catch (Throwable t) {

							}
						}});
			tabDataConnection.fetch();

		} catch (Exception x) {
		}
	}

	/**
	 * This function updates the user interface with updated data as specified
	 * in the variable result which is initialized in the rest of response
	 * handler defined in function fetchDataFromServer.
	 * 
	 * @param result
	 *            String containing the server response
	 */
	protected void updateRooms(final ListView roomsListView,
			final String result) {

		// Adapters and views must be changed on the UI thread. A reply without a "data" array
		// returns early and leaves the list as it was; an empty array shows the empty text and
		// clears the list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject responseJson = new JSONObject(result);

					JSONArray roomsArray = null;
					try {
						roomsArray = responseJson.getJSONArray("data");
					} catch (Throwable s) {
						ErrorHandler.handleException(s);
						return;
					}
					try {
						if (roomsArray.length() == 0) {
							emptylist_hover.setVisibility(View.VISIBLE);
							emptylist_hover.setText(msgs[0]);
						} else {
							emptylist_hover.setVisibility(View.INVISIBLE);
						}
					} catch (Throwable t) {
						ErrorHandler.handleException(t);
					}

					// parseRoomsResponse skips elements that fail to parse, so the list can be
					// shorter than the array while the empty text stays hidden.
					ArrayList<TambolaAvailableRoom> rooms = parseRoomsResponse(roomsArray);
					
					roomsListAdapter.updateList(rooms);
					roomsListAdapter.notifyDataSetChanged();
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
			}
		});
	}

	protected void updateFriends(final ListView friendRequestsListView,
			final String result) {

		// Each reply builds a new adapter and scroll listener for the requests list, and bootup
		// runs at once so pictures of the first rows load without waiting for a scroll.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					try {

						final JSONObject responseJson = new JSONObject(result);

						// The raw array is kept in a field, while friendRequests holds the parsed
						// objects that the adapter edits when a friend is added.
						friendsJsonArray = responseJson.getJSONArray("data");

						try {
							if (friendsJsonArray.length() == 0) {
								emptylist_hover.setVisibility(View.VISIBLE);
								emptylist_hover.setText(msgs[1]);

							} else {
								emptylist_hover.setVisibility(View.INVISIBLE);
							}
						} catch (Throwable t) {
							ErrorHandler.handleException(t);
						}

						friendRequests = parseResponse(friendsJsonArray);

						FriendListAdapter aaFriendsList = new FriendListAdapter(
								FriendsActivity.this, friendRequests);
						friendRequestsListView.setAdapter(aaFriendsList);

						FriendsScrollListener fsl = new FriendsScrollListener(
								friendRequestsListView);
						friendRequestsListView.setOnScrollListener(fsl);
						if (!scrollListeners.contains(fsl)) {
							scrollListeners.add(fsl);
						}
						fsl.bootup();

					} catch (JSONException e) {
						ErrorHandler.handleException(e);
					} catch (Exception e) {
						ErrorHandler.handleException(e);
					}

				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
			}
		});
	}
	
	/**
	 * This function fills the prizes of the given room from the rooms data
	 * whose ticket price matches the room's ticket price.
	 * 
	 * @param this_room
	 *            the room to fill
	 */
	public void fillPrizes(TambolaAvailableRoom this_room) {

		// Rooms data comes from the config string for the room's game type, or from the matching
		// asset file when that string is missing or empty. The first tournament whose ticket_price
		// equals the room's price supplies the prizes: a room priced 100 takes its values from the
		// entry with ticket_price 100. With no match, or when the data cannot be parsed, the room
		// keeps its prize fields unchanged.
		try {
			String rdata = null;
			if (this_room.getGameType() == TicketType.Bingo_75_RANDOM) {
				rdata = MWDeviceGlobals.config.optString("#rdata_bingo_75_rooms#", null);
			} else if (this_room.getGameType() == TicketType.Bingo_90_RANDOM) {
				rdata = MWDeviceGlobals.config.optString("#rdata_bingo_90_rooms#", null);
			}
			if (rdata == null || rdata.length() <= 0) {
				rdata = "";

				try {
					InputStream is = null;
					if (this_room.getGameType() == TicketType.Bingo_75_RANDOM) {
						is = getAssets().open("roomsdata_bingo.txt");
					} else if (this_room.getGameType() == TicketType.Bingo_90_RANDOM) {
						is = getAssets().open("roomsdata_tambola.txt");
					}
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();

					rdata = new String(buffer);
				} catch (Exception x) {

				}
			}

			JSONObject jObj = null;
			jObj = new JSONObject(rdata);

			JSONArray jArr = jObj.getJSONArray("tournaments");

			// The break below stops at the first match, so a later entry with the same price is
			// ignored.
			for (int i = 0; i <= jArr.length() - 1; i++) {
				long tprice = jArr.getJSONObject(i).getLong("ticket_price");
				if (tprice == this_room.getTicketPrice()) {

					this_room.prize = jArr.getJSONObject(i).getLong("prize");
					if (this_room.getGameType() == TicketType.Bingo_90_RANDOM) {
						this_room.earlyfive = jArr.getJSONObject(i).getLong(
								"earlyfive");
						this_room.fourcorners = jArr.getJSONObject(i).getLong(
								"fourcorners");
						this_room.topline = jArr.getJSONObject(i).getLong(
								"topline");
						this_room.middleline = jArr.getJSONObject(i).getLong(
								"middleline");
						this_room.bottomline = jArr.getJSONObject(i).getLong(
								"bottomline");
					}
					break;

				}
			}

		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Each array element becomes one room; an element missing rds_id, name or pic_square is
	 * reported and left out.
	 */
	private ArrayList<TambolaAvailableRoom> parseRoomsResponse(JSONArray response) {

		ArrayList<TambolaAvailableRoom> result = new ArrayList<TambolaAvailableRoom>();
		try {
			for (int i = 0; i < response.length(); i++) {
				try {

					JSONObject roomJson = response.getJSONObject(i);

					TambolaAvailableRoom room = new TambolaAvailableRoom();
					room.setRdsId(roomJson.getString("rds_id"));
					room.setName(roomJson.getString("name"));
					room.setPicture(alterPicUrl(roomJson
							.getString("pic_square")));
					try {
						room.setChannelName(roomJson.getString("channel"));
						// The channel is split on underscores: the first token is skipped, the
						// second holds the price before "TAMBOLA", and the third is the game. For
						// example "X_100TAMBOLA_90" gives price 100 and Bingo_90_RANDOM.
						StringTokenizer st = new StringTokenizer(
								room.getChannelName(), "_");

						st.nextToken();
						long price = Long
								.valueOf(st.nextToken().split("TAMBOLA")[0]);

						String game_name = st.nextToken();

						room.setTicketPrice(price);

						if (game_name.equals("75")) {
							room.setGameType(TicketType.Bingo_75_RANDOM);
						} else if (game_name.equals("90")) {
							room.setGameType(TicketType.Bingo_90_RANDOM);
						}

					} catch (Throwable s) {
						// A missing or unreadable channel gives price 0, type Bingo_90_RANDOM and
						// an empty channel, so the row shows Message instead of Join.
						room.setTicketPrice(0L);
						room.setGameType(TicketType.Bingo_90_RANDOM);

						room.setChannelName("");

					}
					fillPrizes(room);

					result.add(room);

				} catch (JSONException e) {
					ErrorHandler.handleException(e);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		return result;
	}
	/**
	 * Builds friend objects with the same three fields as rooms; an element missing any of them is
	 * reported and left out.
	 */
	private ArrayList<TambolaFriends> parseResponse(JSONArray response) {

		ArrayList<TambolaFriends> result = new ArrayList<TambolaFriends>();
		try {
			for (int i = 0; i < response.length(); i++) {
				try {

					JSONObject friendJson = response.getJSONObject(i);

					TambolaFriends friend_obj = new TambolaFriends();
					friend_obj.setRdsId(friendJson.getString("rds_id"));
					friend_obj.setName(friendJson.getString("name"));
					friend_obj.setPicture(alterPicUrl(friendJson.getString("pic_square")));
					result.add(friend_obj);

				} catch (JSONException e) {
					ErrorHandler.handleException(e);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		return result;
	}
	/**
	 * Alter url.
	 * 
	 * @param url
	 *            the url
	 * @return the string
	 */
	public String alterPicUrl(String url) {
		// Replaces every "_q.jpg" in the URL with "_s.jpg"; a null URL throws inside the try and
		// is returned as null, which getView then shows as the placeholder.
		try {
			url = url.replace("_q.jpg", "_s.jpg");
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		return url;
	}
	
	/**
	 * Show network error dialog.
	 * 
	 * @param titleId
	 *            the title id
	 * @param messageId
	 *            the message id
	 */
	public void showNetworkErrorDialog(int titleId, int messageId) {

		// The dialog is built and shown only while isActivityFinished is false, using the two
		// string resources passed in for title and message.
		try {
			if (!isActivityFinished) {
				NetworkUtils
						.buildNetworkAlertDialogWithOKButtonToFinishActivity(
								this, this.getString(titleId),
								this.getString(messageId)).show();
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

}
