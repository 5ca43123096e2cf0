/*
 * Help screen that loads a bundled help page into a WebView and opens the app's store listing from
 * a rate button. It pages a ViewFlipper with left and right swipes and shows a banner ad that is
 * re-placed every 30 seconds while the activity is in the foreground. The ad loop lives in
 * adHandler: onResume clears stopped and sends the first message, each handled message re-adds the
 * ad and schedules the next one, and onPause sets stopped and removes the ad. onStart and onStop
 * clear nextAdView, so the next cycle fetches a new ad from adMgr.
 */
package com.zalveren.tambola.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.mw.commonutils.MWActivity;
import com.mw.commonutils.PAdwhirlLayout;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.android.utils.WebViewUtils;
import com.zalveren.tambola.utils.ErrorHandler;

public class HelpActivity extends AbstractMasterActivity implements View.OnClickListener, View.OnTouchListener {
    private ViewFlipper helpViewFlipper;
    private Animation inFromRight, inFromLeft, outToLeft, outToRight;


    /**
     * Minimum horizontal travel, in MotionEvent pixel coordinates, that a fling needs to flip a
     * page.
     */
    private static final float SWIPE_THRESHOLD = 100;
    private FlipperSwipeListener swipeListener;
    private GestureDetector gestureDetector;
    private Handler scrollHandler;

    public View nextAdView = null;
    private Handler adHandler;
    /**
     * Shared between the lifecycle methods and adHandler. Once it is true, a pending message does
     * nothing and no new message is scheduled.
     */
    boolean stopped = false;
    RelativeLayout layout = null;

    {
        // Runs as an instance initializer before onCreate, so adHandler already exists when
        // onResume first sends to it.
        adHandler = new Handler() {    //to handle UI updates sent by the timer, in the main thread.

            @Override
            public void handleMessage(Message msg) {
                if (stopped == false) {
                    try {


                        // With no current ad, a new one comes from adMgr. The manager's
                        // adwhirlLayout is detached from any earlier parent first, because Android
                        // throws IllegalStateException when adding a view that already has a
                        // parent.
                        if (nextAdView == null) {

                            nextAdView = adMgr.getAd(HelpActivity.this);
                            float density = getResources().getDisplayMetrics().density;

                            // Converts a fixed 320 by 50 density-independent size to pixels and
                            // rounds it. At density 1.5 this gives 480.5 and 75.5, which truncate
                            // to 480 by 75.
                            RelativeLayout.LayoutParams paramAdmob = new RelativeLayout.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f));
                            paramAdmob.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            paramAdmob.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            try {
                                ViewGroup vg = (ViewGroup) adMgr.adwhirlLayout.getParent();
                                if (vg != null) {
                                    vg.removeView(adMgr.adwhirlLayout);
                                }
                            } catch (Exception e) {
                            }


                            layout.addView(nextAdView, paramAdmob);
                            layout.invalidate();


                        } else {
                            // With an ad already shown, the same view is detached and re-added at
                            // the bottom right.
                            float density = getResources().getDisplayMetrics().density;

                            RelativeLayout.LayoutParams paramAdmob = new RelativeLayout.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f));
                            paramAdmob.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            paramAdmob.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            try {
                                ViewGroup vg = (ViewGroup) nextAdView.getParent();
                                if (vg != null) {
                                    vg.removeView(nextAdView);
                                }
                            } catch (Exception e) {
                            }


                            layout.addView(nextAdView, paramAdmob);

                            layout.invalidate();
                        }
                    } catch (Exception e) {
                        //ignore
                    }

                    // Checked again here so that a pause during this message does not schedule
                    // another cycle; otherwise the next cycle fires after 30000 ms.
                    if (!stopped) {
                        Message m = new Message();
                        adHandler.sendMessageDelayed(m, 30000);
                    }

                }

            }
        };
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // Any failure during setup is swallowed, so later handlers may find these fields null
            // and fall back on their own catch blocks.
            setContentView(R.layout.activity_help);
            Button rateBtn = (Button) findViewById(R.id.rate_help);
            rateBtn.setOnClickListener(this);

            WebView webViewA = (WebView) findViewById(R.id.webview_helpContent_a);
            webViewA.loadUrl("file:///android_asset/helppage_a.html");
            WebViewUtils.makeTransparent(webViewA);

            scrollHandler = new Handler();
            outToLeft = AnimationUtils.loadAnimation(this, R.anim.flip_out_to_left);
            inFromRight = AnimationUtils.loadAnimation(this, R.anim.flip_in_from_right);
            outToRight = AnimationUtils.loadAnimation(this, R.anim.flip_out_to_right);
            inFromLeft = AnimationUtils.loadAnimation(this, R.anim.flip_in_from_left);

            helpViewFlipper = (ViewFlipper) findViewById(R.id.helpViewsFlipper);
            initViewFlipper();

            swipeListener = new FlipperSwipeListener();
            gestureDetector = new GestureDetector(this, swipeListener);

            ViewGroup dilogParent = (ViewGroup) findViewById(R.id.helpParent);
            TextUtils.applyGameScreenFont(this, dilogParent);


        } catch (Exception ex) {
            //ignore
        }

        // Sits outside the try block so the ad container is looked up even when part of the setup
        // above fails.
        layout = (RelativeLayout) findViewById(R.id.gameActivityAdContainer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before the ad is removed, so any pending adHandler message finds stopped and ends
        // the loop.
        stopped = true;
        try {
            if (nextAdView != null) {
                layout.removeView(nextAdView);
                ((PAdwhirlLayout) adMgr.adwhirlLayout).stopAds();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event sets ShowBestDeal, not key repeats, before normal back
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            MWActivity.ShowBestDeal = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the ad view sends the handler's next cycle down its first branch, which fetches
        // a fresh ad.
        nextAdView = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        nextAdView = null;
    }

    @Override
    protected void onResume() {
        loadDefaultGameSettings2();
        super.onResume();

        // Cleared before the message is sent, because handleMessage ignores messages while stopped
        // is true.
        stopped = false;
        Message adMsg = new Message();
        adHandler.sendMessage(adMsg);
        try {
            ((PAdwhirlLayout) adMgr.adwhirlLayout).startAds();
        } catch (Exception ex) {
        }
    }

    private void initViewFlipper() {
    }


    private void showNextHelpView() {
        try {
            helpViewFlipper.setInAnimation(inFromRight);
            helpViewFlipper.setOutAnimation(outToLeft);

            helpViewFlipper.getDisplayedChild();


            helpViewFlipper.showNext();
            // Posted so the scroll runs after the flip has been handled, which moves the newly
            // shown page back to its top.
            scrollHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebView currentView = (WebView) helpViewFlipper.getCurrentView();
                    currentView.scrollTo(0, 0);
                }
            });

        } catch (Exception ex) {
            ErrorHandler.handleException(ex);
        }
    }


    private void showPreviousHelpView() {
        try {
            helpViewFlipper.setInAnimation(inFromLeft);
            helpViewFlipper.setOutAnimation(outToRight);
            helpViewFlipper.getDisplayedChild();
            helpViewFlipper.showPrevious();
            scrollHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebView currentView = (WebView) helpViewFlipper.getCurrentView();
                        currentView.scrollTo(0, 0);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            });
        } catch (Exception ex) {
            ErrorHandler.handleException(ex);
        }

    }


public void onClick(View v) {
	switch(v.getId()) {	
		case R.id.rate_help:
            // The rate button opens the app's listing through a market URI.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.zalveren.tambola.android"));                                       
            startActivity(goToMarket);
			break;
		}
	}

	private void closeDialog() {
		finish();
	}

	private class FlipperSwipeListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture at touch-down, which GestureDetector requires
			// before it will report onFling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean flipped = false;
			float start_X = e1.getX(), start_Y = e1.getY(), stop_X = e2.getX(), stop_Y = e2.getY();
			float diff_X = stop_X - start_X;
			// Example: a fling from x 300 to x 150 gives diff_X of -150, past the 100 threshold.
			// With a vertical move of 40 the fling is mainly horizontal, and the negative sign
			// shows the next page. A rightward fling of the same size shows the previous page.
			if(Math.abs(diff_X) < SWIPE_THRESHOLD) return flipped;
			if(Math.abs(stop_Y - start_Y) > Math.abs(diff_X)) return flipped;
			if(diff_X > 0)	showPreviousHelpView();
			else			showNextHelpView();
			return flipped = true;
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches reach the swipe logic only for views that register this activity as their touch
		// listener.
		return gestureDetector.onTouchEvent(event);
	}
}
