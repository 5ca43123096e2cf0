/*
 * Runs the account settings screen: it shows and edits the stored user's display name and email,
 * handles Facebook login and logout, and keeps a bottom ad slot refreshed. The email field is
 * validated when it loses focus and again on Back, through a ValidatorSemaphore that counts
 * pending checks and fires its callback when none remain. Validation results appear as extra rows
 * inserted into the table layout, with boolean flags recording which rows exist. On Back with a
 * valid email, changed fields are sent as an update query, the screen closes at once, and the
 * response callbacks later write the server's user into the game data.
 */
package com.zalveren.tambola.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mw.commonutils.MWHttpConnection;
import com.mw.commonutils.PAdwhirlLayout;
import com.zalveren.tambola.android.scoreloop.ScoreloopSDKManager;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.Arrays;
import java.util.regex.Pattern;

public class AccountActivity extends AbstractMasterActivity implements View.OnClickListener {

	public static final String EMAILID_INVALID_ERROR1 = "Email Address is invalid, choose another.";
	public static final String USERNAME_INVALID_ERROR1 = "User Name cannot be empty.";
	public static final String USERNAME_INVALID_ERROR2 = "User Name is invalid. See Help for allowed characters.";
	public static final String USERNAME_INVALID_ERROR3 = "User Name not available, choose another.";

	public static final Pattern USERID_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,32}");

	private Button loginwithfb;
	private Button logoutfromfb;
	private EditText displayNameText;
	private EditText emailIdText;
	private TextView userNameAvailabilityLabel;
	private TextView userNameAvailabilityLabelDummy;

	/* To keep track of position of label in tableview, using which we can remove it immediately. */
	private TableLayout tl;
	/**
	 * Row position in tl that removeUserNameErrorLabel deletes, so it must match where the
	 * username error row sits among the table's children.
	 */
	public static final int USERNAME_UNAVAILABLE_INDEX = 1;

	MWHttpConnection accountConn = null;
	/**
	 * These flags record whether the matching error row is currently in tl; checks read them so a
	 * row is never added twice and removal only happens when a row exists.
	 */
	private boolean username_unavailable_shown = false;
	private boolean emailid_invalid_shown = false;
	public String username_invalid_error = "";
	public String emailid_invalid_error = "";

	/**
	 * Values sent in the update query; resetNewVars fills them from the stored user and
	 * hasDataChanged overwrites the ones the user edited.
	 */
	private String newUid = "";
	private String newDisplayName = "";
	private String newEmailID = "";

	/**
	 * When null, the next ad message fetches a fresh view from adMgr instead of re-attaching the
	 * current one.
	 */
	public View nextAdView = null;
    /**
     * Set in onPause and cleared in onResume; while true the ad handler neither touches views nor
     * reschedules itself.
     */
    boolean stopped = false;

    RelativeLayout layout = null;

	/* Shows the ad at the bottom right and refreshes it every 30 seconds while the activity runs. */
	private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(stopped) {
                // doNothing
            } else {
                try {
                    RelativeLayout.LayoutParams lp;
                    // The first branch obtains a new ad view; the second re-attaches the existing
                    // one. Both place it at 320x50 dp in the bottom right corner of layout.
                    if (nextAdView == null) {

                        nextAdView = adMgr.getAd(AccountActivity.this);
                        // Converts dp to pixels with rounding: at density 1.5 the slot becomes
                        // (int)(480.5) = 480 by (int)(75.5) = 75 pixels.
                        float scale = getResources().getDisplayMetrics().density;
                        lp = new RelativeLayout.LayoutParams(
                                (int) (320 * scale + 0.5f),
                                (int) (50 * scale + 0.5f));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // A view can have only one parent, and addView throws if the child is
                        // still attached elsewhere, so the shared ad layout is first detached from
                        // any parent it has.
                        try {
                            ViewGroup parent = (ViewGroup) adMgr.adwhirlLayout.getParent();
                            if (parent != null) {
                                parent.removeView(adMgr.adwhirlLayout);
                            }
                        } catch (Exception e) {
                        }
                        layout.addView(nextAdView, lp);
                        layout.invalidate();

                    } else {
                        float scale = getResources().getDisplayMetrics().density;
                        lp = new RelativeLayout.LayoutParams(
                                (int) (320 * scale + 0.5f),
                                (int) (50 * scale + 0.5f));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        try {
                            ViewGroup parent = (ViewGroup) nextAdView.getParent();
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
            }

            // The chain ends once stopped is true: a message already queued still arrives but does
            // nothing and posts no successor, and onResume starts a new chain.
            if(!stopped) {
                Message m = new Message();
                adHandler.sendMessageDelayed(m, 30000L);
            }
		}
	};

	/**
	 * Any connection held here is stopped before the account update request is sent.
	 */
	MWHttpConnection checkusername_connection = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		/* Listener to process focus change events on Text Views. */
		AccountSettingsListener accountSettingsListener = new AccountSettingsListener();

		tl = (TableLayout) findViewById(R.id.tableLayout1);

		displayNameText = (EditText) findViewById(R.id.displayNameValue);
		displayNameText.setOnFocusChangeListener(accountSettingsListener);

		emailIdText = (EditText) findViewById(R.id.emailIdValue);
		emailIdText.setOnFocusChangeListener(accountSettingsListener);

		logoutfromfb = (Button) findViewById(R.id.fblogout);
		logoutfromfb.setOnClickListener(this);

		loginwithfb = (Button) findViewById(R.id.fblogin);
		loginwithfb.setOnClickListener(this);

		ViewGroup fieldsParent = (ViewGroup)findViewById(R.id.profileFieldsContainer);
		TextUtils.applyGameScreenFont(this, fieldsParent);

		applyValues();

		toggleFacebookButton();

		// The ad handler dereferences layout; its first message is posted in onResume, which runs
		// after onCreate, so layout is set by then.
		layout = (RelativeLayout) findViewById(R.id.gameActivityAdContainer);
	}

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh chain first, then detaches the ad view and pauses the shared ad
        // layout; failures are ignored so pausing cannot crash.
        stopped = true;

        try {
            if(nextAdView != null) {
                layout.removeView(nextAdView);
				((PAdwhirlLayout) adMgr.adwhirlLayout).stopAds();
            }
        }catch(Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;

        Message adMsg = new Message();
        // Posted without delay, so the ad appears as soon as the screen resumes; the handler then
        // repeats every 30 seconds.
        adHandler.sendMessage(adMsg);

		try {
			((PAdwhirlLayout) adMgr.adwhirlLayout).startAds();
		} catch(Exception e) {}

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forces a newly fetched ad view each time the activity becomes visible.
        nextAdView = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the reference so a stopped screen does not hold the ad view.
        nextAdView = null;
    }

	/**
	 * Builds a two-cell TableRow whose first cell is an empty TextView, so the message lines up
	 * under the value column, and inserts it into tl at index. The created labels replace the
	 * fields' previous label references.
	 */
	private void addErrorLabels(String msg, int index) {
		userNameAvailabilityLabel = new TextView(this);
		userNameAvailabilityLabelDummy = new TextView(this);

		TableRow.LayoutParams layoutparams = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		userNameAvailabilityLabel.setLayoutParams(layoutparams);
		userNameAvailabilityLabelDummy.setLayoutParams(layoutparams);

		userNameAvailabilityLabel.setText(msg);

		TableRow tr = new TableRow(this);
		float scale = getResources().getDisplayMetrics().density;
		// 5 dp of padding in pixels, rounded: density 2.0 gives (int)(10.5) = 10.
		int sizeInPx = (int)(5 * scale + 0.5f);
		tr.setPadding(sizeInPx, sizeInPx, sizeInPx, sizeInPx);

		tr.addView(userNameAvailabilityLabelDummy);
		tr.addView(userNameAvailabilityLabel);

		tl.addView(tr, index, new TableRow.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Copies the stored user's name and email into the fields; runOnUiThread makes it usable from
	 * network callbacks, and it runs immediately when already on the UI thread.
	 */
	public void applyValues(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AccountUser accountUser = gameData.getUser();

                ((EditText) findViewById(R.id.displayNameValue)).setText(accountUser.getDisplayName());
                ((EditText) findViewById(R.id.emailIdValue)).setText(accountUser.getEmailId());

            }
        });
	}

	public void toggleFacebookButton(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing or expired token counts as logged out, so only the login button is
                // shown.
                if (AccessToken.getCurrentAccessToken()==null || AccessToken.getCurrentAccessToken().isExpired() ) {
                    loginwithfb.setVisibility(View.VISIBLE);
                    logoutfromfb.setVisibility(View.INVISIBLE);
                } else {
                    logoutfromfb.setVisibility(View.VISIBLE);
                    loginwithfb.setVisibility(View.INVISIBLE);
                }
            }
        });
	}

	/**
	 * When called on the UI thread, as hasDataChanged is from Back handling, runOnUiThread runs
	 * this at once, so the fields are reset before hasDataChanged reads them.
	 */
	public void resetNewVars(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountUser accountUser = gameData.getUser();

                newUid = accountUser.getUserId();
                newDisplayName = accountUser.getDisplayName();
                newEmailID = accountUser.getEmailId();
            }
        });
	}

	/**
	 * Compares trimmed field text with the stored user case-insensitively and puts edited values
	 * into the new* fields. Example: stored name "Player1" and field "player1 " trims to an equal
	 * string, so no change is reported. A blank name becomes the user id.
	 */
	private boolean hasDataChanged(){
		boolean dataChanged = false;
		resetNewVars();

		AccountUser accountUser = gameData.getUser();
		String stringValue = ((TextView)findViewById(R.id.displayNameValue)).getText().toString().trim();
		if( !stringValue.equalsIgnoreCase(accountUser.getDisplayName()) ){
			if("".equals(stringValue)){
				newDisplayName = newUid;
			}else{
				newDisplayName = stringValue;
			}
			dataChanged = true;
		}
		stringValue =((TextView)findViewById(R.id.emailIdValue)).getText().toString().trim();
		if( !stringValue.equalsIgnoreCase(accountUser.getEmailId()) ){
			newEmailID = stringValue;
			dataChanged = true;
		}

		return dataChanged;
	}

	/**
	 * Writes the same comparison into the current stored user object: a blank name falls back to
	 * the user id, and the email is replaced only when it differs ignoring case.
	 */
	public void applyChangedData(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountUser accountUser = gameData.getUser();

                String stringValue = ((TextView)findViewById(R.id.displayNameValue)).getText().toString().trim();
                if( !stringValue.equalsIgnoreCase(accountUser.getDisplayName()) ){
                    if("".equals(stringValue)){
                        accountUser.setDisplayName(accountUser.getUserId());
                    }else{
                        accountUser.setDisplayName(stringValue);
                    }
                }
                stringValue =((TextView)findViewById(R.id.emailIdValue)).getText().toString().trim();
                if( !stringValue.equalsIgnoreCase(accountUser.getEmailId()) ){
                    accountUser.setEmailId(stringValue);
                }
            }
        });
	}

	/**
	 * Both arguments are string resource ids, resolved here and passed to the NetworkUtils dialog
	 * builder.
	 */
	public void showNetworkErrorDialog(int networkError, int checkInternetConnection) {
		NetworkUtils.buildNetworkAlertDialogWithOKButtonToFinishActivity(this, getString(networkError),
				getString(checkInternetConnection)).show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fblogin:
			onFacebookLogin(v);
			break;
		case R.id.fblogout:
			logoutFromFacebook();
			break;
        default:
            break;
		}

	}

	/**
	 * Requires a working connection. Only a null token starts a new login with public_profile,
	 * email and user_friends read permissions and sets facebookNewLogin to 1; any existing token,
	 * expired or not, goes to queryFacebookUser.
	 */
	public void onFacebookLogin (View view) {
		if (!NetworkUtils.isInternetWorking(this)){
			showNetworkErrorDialog(R.string.networkError, R.string.checkInternetConnection);
		}else{
			if( AccessToken.getCurrentAccessToken() == null ){
				facebookNewLogin = 1;
				LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
			}else{
				facebookManager.queryFacebookUser();
			}
		}
	}

	/**
	 * After the parent's cleanup, clears the held Facebook user, closes the busy dialog, refreshes
	 * which Facebook button is visible and resets the friends-added-as-buddies flag.
	 */
	@Override
	public void removeSpinningDialogs(){

		super.removeSpinningDialogs();

		facebookManager.facebookUser = null;

		removeBusyDialog();

		toggleFacebookButton();
		gameData.setFacebookFriendsAddedAsBuddies(false);

	}

	/**
	 * Shows the busy dialog before logging out; exceptions are passed to ErrorHandler instead of
	 * propagating.
	 */
	public void logoutFromFacebook() {
		if (!NetworkUtils.isInternetWorking(this)){
			showNetworkErrorDialog(R.string.networkError, R.string.checkInternetConnection);
		}else{
			try{
				startBusyDialog();
				LoginManager.getInstance().logOut();

			}catch(Exception e){
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * Removes by fixed position, so it must only run while username_unavailable_shown is true or
	 * another row would be deleted.
	 */
	private void removeUserNameErrorLabel() {
		tl.removeViewAt(USERNAME_UNAVAILABLE_INDEX);
		username_unavailable_shown = false;
	}

	/**
	 * Appended at the current child count, so the email error row becomes the last row of tl.
	 */
	private void showEmailidInvalidErrorLabel(String msg) {
		addErrorLabels(msg, tl.getChildCount());
		emailid_invalid_shown = true;
	}

	/**
	 * Deletes the last row, which holds the email error only while no row has been appended after
	 * it.
	 */
	private void removeEmailidInvalidErrorLabel() {
		tl.removeViewAt(tl.getChildCount()-1);
		emailid_invalid_shown = false;
	}

	public static final Pattern EMAIL_ADDRESS = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
					"\\@" +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(" +
					"\\." +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
					")+"
					);

	/**
	 * An empty email is accepted and clears any shown error. Otherwise the pattern decides, the
	 * error row is added or removed only when its state changes, and validationDone is always
	 * called last so the semaphore can finish.
	 */
	private void checkEmail(ValidatorSemaphore semaphore) {
		String emailString = ((EditText)findViewById(R.id.emailIdValue)).getText().toString().trim();
		if( emailString.equalsIgnoreCase("") ){
			semaphore.emailValid = true;
			if(emailid_invalid_shown){
				removeEmailidInvalidErrorLabel();
			}
		}else{
			semaphore.emailValid = EMAIL_ADDRESS.matcher(emailString).matches();

			if(!semaphore.emailValid && !emailid_invalid_shown){
				emailid_invalid_error = "Email Address is invalid, choose another.";
				showEmailidInvalidErrorLabel(EMAILID_INVALID_ERROR1);
			}else if( semaphore.emailValid && emailid_invalid_shown){
				removeEmailidInvalidErrorLabel();
			}
		}
		semaphore.validationDone();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBackPress();
			handled = true;
			break;
        default:
            break;
		}
		// Back is always consumed here; other keys go to the default handling.
		return (handled) ? handled : super.onKeyDown(keyCode, event);
	}

	/**
	 * Without a connection only the network dialog is shown and the screen stays open. Otherwise
	 * the email is validated and the callback either saves and leaves or lists the errors.
	 */
	private void handleBackPress() {
		if (!NetworkUtils.isInternetWorking(this)){
			showNetworkErrorDialog(R.string.networkError, R.string.checkInternetConnection);
		}else{
			final ValidatorSemaphore semaphore = new ValidatorSemaphore(new ValidatorCallback() {
				@Override
				public void onComplete(ValidatorSemaphore semaphore) {
					if( semaphore.emailValid ){
						String udid = gameData.getUdid();
						AccountUser accountUser = gameData.getUser();
						if( hasDataChanged() ){
							// Sends the stored user's udid and image URL with the new id, display
							// name and email.
							String query = userManager.getUpdateUserQuery(udid, newUid, newDisplayName, newEmailID, accountUser.getImageUrl(), accountUser );
							if(checkusername_connection != null){
								try {
									checkusername_connection.stopAndCleanup();
								} catch (Exception e) {
									ErrorHandler.handleException(e);
								}
							}
							MWHttpConnection connection = new MWHttpConnection(query, new BaseConnectionCallback() {
								@Override
								public void connectionSuccessful(MWHttpConnection conn, byte[] body, int responseCode){
									applyValues();
								}

								@Override
								public void connectionSuccessful(MWHttpConnection conn, String body) {
									// The response is accepted only if it parses to a user with a
									// non-blank id; otherwise an "update failed" toast is shown.
									AccountUser accountUser = AccountManager.parseAccountResponse(body);
									if( accountUser != null && !"".equals(accountUser.getUserId().trim())){
										GameApplication.getInstance().getGameData().setUser(accountUser);
										GameApplication.getInstance().getGameData().setScoreloopSyncDone(false);
										ScoreloopSDKManager scoreloopManager = ScoreloopSDKManager.getInstance();
										// Scoreloop sync runs only after its service agreement was
										// accepted: Facebook accounts push their data up, others
										// pull it down.
										if( scoreloopManager.userAcceptedServiceAgreement() ){
											if( accountUser.isFacebookLogin() )
												ScoreloopSDKManager.getInstance().upSyncAccount(accountUser, null);
											else
												ScoreloopSDKManager.getInstance().downSyncAccount(accountUser, null);

										}
										// Writes the field values into the newly stored user, then
										// shows that user's values in the fields.
										applyChangedData();
										applyValues();
									}else{
										Toast updateFailedToast
										= Toast.makeText(AccountActivity.this, "update failed" , Toast.LENGTH_LONG);
										updateFailedToast.show();
									}
								}

								@Override
								public void connectionFailed(MWHttpConnection conn, int error, String message) {
									Toast updateFailedToast
									= Toast.makeText(AccountActivity.this, "update failed" , Toast.LENGTH_LONG);
									updateFailedToast.show();
								}
							});
							connection.fetch();
						}

						try{
							if(accountCreationConnection != null) {
								accountCreationConnection.stopAndCleanup();
								accountCreationConnection = null;
							}

						}catch(Exception e){
							ErrorHandler.handleException(e);
						}

						// Leaves the screen without waiting for the update response; its callbacks
						// run afterwards.
						AccountActivity.super.onBackPressed();

					}else{
						// Collects messages only for error rows currently shown, one "- message"
						// line each.
						if(username_unavailable_shown){
							semaphore.appendErrorMessage(username_invalid_error);
						}
						if(emailid_invalid_shown){
							semaphore.appendErrorMessage(emailid_invalid_error);
						}
						showErrorDialog(semaphore);
					}
				}
			});
			// The count is raised before checkEmail so its validationDone brings it to zero and
			// fires the callback synchronously.
			semaphore.validationBegin();
			checkEmail(semaphore);
		}
	}

	/**
	 * Dismissing with OK removes the shown error rows and, if the email was invalid, restores the
	 * stored email into the field.
	 */
	private void showErrorDialog(final ValidatorSemaphore semaphore) {
		String errorMessage = semaphore.getErrorMessage();
		final AlertDialog alertDialog = new AlertDialog.Builder(AccountActivity.this).create();
		alertDialog.setTitle("Account Update");
		alertDialog.setMessage("Errors: \n"+errorMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if(username_unavailable_shown){
					removeUserNameErrorLabel();
				}
				if( !semaphore.emailValid ){
					((EditText)findViewById(R.id.emailIdValue)).setText(gameData.getUser().getEmailId());
				}
				if(emailid_invalid_shown){
					removeEmailidInvalidErrorLabel();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Validates the email when it loses focus, only to update the error row; its callback does
	 * nothing.
	 */
	private class AccountSettingsListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ValidatorSemaphore semaphore = new ValidatorSemaphore(new ValidatorCallback() {
				@Override
				public void onComplete(ValidatorSemaphore semaphore) {
				}
			});
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.emailIdValue:
					semaphore.validationBegin();
					checkEmail(semaphore);
					break;
				default:
					break;
				}
			}
		}

	}

	private interface ValidatorCallback {

		public void onComplete(ValidatorSemaphore semaphore);

	}

	/**
	 * Counts pending validators: each validationBegin adds one and each validationDone removes
	 * one, and the callback fires when the count reaches zero. Methods synchronize on this object;
	 * emailValid starts true.
	 */
	private class ValidatorSemaphore {

		private int validatorsWaiting;
		private ValidatorCallback validatorCallback;
		private boolean emailValid = true;
		private StringBuilder errorMessageBuilder = new StringBuilder();

		public ValidatorSemaphore(ValidatorCallback validatorCallback) {
			super();
			this.validatorCallback = validatorCallback;
		}

		private synchronized String getErrorMessage() {
			return errorMessageBuilder.toString();
		}

		private synchronized void validationBegin() {
			validatorsWaiting++;
		}

		private synchronized void appendErrorMessage(String errorMessage) {
			errorMessageBuilder.append("- ").append(errorMessage).append("\n");
		}

		/**
		 * The count never goes below zero, so a done call without a matching begin still fires the
		 * callback.
		 */
		private synchronized void validationDone() {
			if (validatorsWaiting > 0) {
				validatorsWaiting--;
			}
			if (validatorsWaiting <= 0) {
				validatorCallback.onComplete(this);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {

		super.onActivityResult(requestCode, responseCode, intent);

		// Passes the result on so the login screen opened by logInWithReadPermissions can report
		// back through callbackManager.
		callbackManager.onActivityResult(requestCode, responseCode, intent);

	}
	public AbstractMasterActivity getYourActivity(){
		return this;
	}

	@Override
	public void showAccountCreationFail() {
		Toast.makeText(this, "Logging in failed", Toast.LENGTH_SHORT).show();
	}
}
