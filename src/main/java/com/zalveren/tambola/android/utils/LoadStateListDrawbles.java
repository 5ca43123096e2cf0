/*
 * Gives activity buttons a two-state background built from bitmap resources, and later recycles
 * those bitmaps. A fill method first loads the icons list with button and drawable-id pairs,
 * picking one of two drawable sets from the folder_name string resource. loadDrawables then
 * decodes each resource, installs a pressed/normal StateListDrawable and stores the created
 * bitmaps on the entry. freeImagesDelayed schedules a task three seconds out that, if
 * needRecycling is set, calls freeBitmaps and empties the list while holding freeImagesLock.
 * freeBitmaps posts the actual background reset and recycling to the main thread.
 */
package com.zalveren.tambola.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.StateSet;
import android.widget.Button;

import com.zalveren.tambola.android.R;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoadStateListDrawbles {

	/**
	 * Each entry pairs a button with a drawable id and the bitmaps made for it; each fill method
	 * replaces the entries, and the delayed free task empties the list.
	 */
	private ArrayList<ButtonAndRes> icons = null;
	private Activity act = null;
	/**
	 * Compared with R.string.folder_name to choose between the base drawables and the _hdpi
	 * variants.
	 */
	public static final String ldpi = "ldpi";
	public static final String otherdpi = "mdpi";

	public Timer freeImagesTimer = null;
	public TimerTask freeImagesTask = null;
	public Object freeImagesLock = new Object();
	/**
	 * Read by the timer task when it fires; if false at that moment nothing is freed and the timer
	 * fields stay set.
	 */
	public boolean needRecycling = false;

	/**
	 * Constructor that needs Activity param
	 * 
	 * @param act
	 */
	public LoadStateListDrawbles(Activity act) {
		this.act = act;
		icons = new ArrayList<ButtonAndRes>();
	}

	/**
	 * Object fills the buttons array with corresponding button references and
	 * resources IDs to those
	 */
	public void fillTicketButtonsArray() {

		// Cleared first so loadDrawables only touches this screen's buttons, not entries left by
		// an earlier fill.
		icons.clear();

		// Only an exact "ldpi" match selects the base drawables; any other value, "mdpi" included,
		// selects the _hdpi ones.
		if (act.getResources().getString(R.string.folder_name)
				.equals(LoadStateListDrawbles.ldpi)) {
			// A view id missing from the current layout yields a null button, for which
			// setDrawable later returns null.
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.oneticket),
					R.drawable.one_ticket_btn));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.twotickets),
					R.drawable.two_ticket_btn));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.threetickets),
					R.drawable.three_ticket_btn));
		} else {
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.oneticket),
					R.drawable.one_ticket_btn_hdpi));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.twotickets),
					R.drawable.two_ticket_btn_hdpi));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.threetickets),
					R.drawable.three_ticket_btn_hdpi));
		}
	}

	/**
	 * Object fills the buttons array with corresponding button references and
	 * resources IDs to those
	 */
	public void fillHomeButtonsArray() {

		icons.clear();

		// Same density choice as in fillTicketButtonsArray.
		if (act.getResources().getString(R.string.folder_name)
				.equals(LoadStateListDrawbles.ldpi)) {
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.multiplayer_playnow_75),
					R.drawable.home_bingo75_multi_palyer_btn));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.multiplayer_playnow_90),
					R.drawable.home_bingo90_multi_palyer_btn));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.leaderboardButton),
					R.drawable.home_leaderboard_btn));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.shopButton), R.drawable.home_shop_btn));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.settingsButton),
					R.drawable.home_settings_btn));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.statisticsButton),
					R.drawable.home_stats_btn));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.play_with_friends),
					R.drawable.play_with_friends_btn));
		} else {
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.multiplayer_playnow_75),
					R.drawable.home_bingo75_multi_palyer_btn_hdpi));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.multiplayer_playnow_90),
					R.drawable.home_bingo90_multi_palyer_btn_hdpi));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.leaderboardButton),
					R.drawable.home_leaderboard_btn_hdpi));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.shopButton),
					R.drawable.home_shop_btn_hdpi));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.settingsButton),
					R.drawable.home_settings_btn_hdpi));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.statisticsButton),
					R.drawable.home_stats_btn_hdpi));
			icons.add(new ButtonAndRes((Button) act
					.findViewById(R.id.play_with_friends),
					R.drawable.play_with_friends_btn_hdpi));
		}
	}

/**
 * method to free up the resources referred by the loadstatelistdrawables object
 * a few seconds after invoking it, if recycling is needed by then
 */
	public void freeImagesDelayed() {
		try {
			// Any pending task is cancelled first, so repeated calls push the free back to three
			// seconds after the latest call.
			cancelFreeImagesTimer();
			freeImagesTimer = new Timer();
			freeImagesTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread.
					synchronized (freeImagesLock) {
						if (needRecycling) {
							try {
								// freeBitmaps copies the buttons and bitmaps before the entries
								// are cleared below, so the posted runnable still has them.
								freeBitmaps(act);
								for (ButtonAndRes ic : icons) {
									ic.clear();
								}
								icons.clear();
							} catch (Throwable t) {
								ErrorHandler.handleException(t);
							}
							// Fields are nulled so a later cancelFreeImagesTimer has nothing left
							// to cancel.
							freeImagesTask = null;
							try {
								// Cancelling from inside its own task makes this run the timer's
								// last.
								freeImagesTimer.cancel();
							} catch (Throwable t) {
								ErrorHandler.handleException(t);
							}
							freeImagesTimer = null;
						}
					}
				}
			};
			// Delay in milliseconds.
			freeImagesTimer.schedule(freeImagesTask, 3000);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * method that needs to be invoked whenever the timer which invokes the
	 * recycle bitmap method should be cancelled.
	 */
	public void cancelFreeImagesTimer() {
		try {
			// Both fields are nulled after cancelling, so a second call does nothing.
			if (freeImagesTask != null) {
				freeImagesTask.cancel();
				freeImagesTask = null;
			}

			if (freeImagesTimer != null) {
				freeImagesTimer.cancel();
				freeImagesTimer = null;
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Object sets the array of Backgrounds for corresponding buttons
	 */
	public void loadDrawables() {
		try {

			for (ButtonAndRes icon : icons) {
				// A failed setDrawable stores null here, which freeBitmaps treats as nothing to
				// recycle.
				icon.bms = setDrawable(act, icon.b, icon.resid);
			}

		} catch (Throwable t) {

		}

	}

	/**
	 * Resets the button backgrounds and recycles the bitmaps created for them
	 */
	public void freeBitmaps(Context c) {
		try {
			// The buttons and bitmaps are copied now, since callers may clear the entries right
			// after this call.
			final ArrayList<Button> buttons = new ArrayList<Button>();
			// Kept parallel to buttons by index; a null slot means the entry had no bitmaps.
			final ArrayList<ArrayList<Bitmap>> bitmaps = new ArrayList<ArrayList<Bitmap>>();
			for (ButtonAndRes ic : icons) {
				buttons.add(ic.b);
				bitmaps.add(ic.bms == null ? null : new ArrayList<Bitmap>(ic.bms));
			}
			// The Handler is bound to the main thread's looper. Recycling happens later on that
			// thread, not during this call.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < buttons.size(); i++) {
						// Entries without bitmaps keep their current background.
						if (bitmaps.get(i) == null) {

						} else {
							// The background is swapped before recycling, so the button no longer
							// draws bitmaps that are about to be recycled.
							buttons.get(i).setBackgroundResource(R.drawable.home_bingo75_multi_palyer_btn);

							for (Bitmap bm : bitmaps.get(i)) {
								if (bm == null) {

								} else {
									try {
										// Skips bitmaps that are already recycled.
										if (bm.isRecycled() == false) {
											bm.recycle();
										}
									} catch (Throwable t) {
									}
								}
							}
						}
					}
				}
			});

		} catch (Throwable t) {

		}

	}

	/**
	 * Decodes resid, makes a translucent copy, installs both on b as pressed and default states,
	 * and returns [original, copy] so both can be recycled later; any failure returns null.
	 */
	public ArrayList<Bitmap> setDrawable(Context act, Button b, int resid) {
		ArrayList<Bitmap> bms;

		try {

			bms = new ArrayList<Bitmap>();
			StateListDrawable states = new StateListDrawable();

			Bitmap bmp = BitmapFactory.decodeResource(act.getResources(),
					resid);

			BitmapDrawable icon = new BitmapDrawable(act.getResources(), bmp);

			// Translucent copy of the image used for the pressed state
			Bitmap bm = Bitmap.createBitmap(icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			Paint p = new Paint();
			// 126 out of 255, about half opacity.
			p.setAlpha(126);

			canvas.drawBitmap(bmp, 0, 0, p);

			BitmapDrawable iconPressed = new BitmapDrawable(act.getResources(), bm);
			// StateListDrawable uses the first state that matches, so pressed-and-enabled must
			// come before the wildcard, which matches every state.
			states.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, iconPressed);
			states.addState(StateSet.WILD_CARD, icon);

			b.setBackgroundDrawable(states);
			bms.add(bmp);
			bms.add(bm);

		} catch (Throwable t) {
			bms = null;

		}

		return bms;

	}

}
