/*
 * Signs a user in either with an email and password or through a Facebook session, then sends them
 * on to the screen chosen by the loginCode extra that launched this activity. onCreate wires the
 * buttons and the Facebook LoginButton. The email path builds its parameters in onBtnLoginClick
 * and runs LoginUser, and the Facebook path goes through loginByFacebook and runs LoginByFacebook.
 * Both tasks call DataManager.CurrentData on a background thread and, on success, call
 * openNewActivity, which marks the shared DataManager state as logged in and closes this screen.
 * The Facebook UiLifecycleHelper must receive every lifecycle call, but only when it was created,
 * so each override checks isRestarting first.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.LoginButton.UserInfoChangedCallback;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.DataManagerToSave;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivityWithRestart {

	/**
	 * Keys under which a successful email login stores the entered email and password in the
	 * PREFS_NAME preferences file.
	 */
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "password";
	public static final String PREFS_NAME = "MyPrefsFilePlaceKnow";
	/**
	 * Bound in onCreate and read twice: once when the login request is built, and again after it
	 * succeeds, when the entered values are saved.
	 */
	EditText loginEmail, loginPassword;
	/**
	 * Of these fields, only facebookId is set in this class, in loginByFacebook. It is later
	 * passed to RegisterActivity when the Facebook login does not report a finished registration.
	 */
	String email, fullName, gender, birthday, facebookId;
	/**
	 * Created only when isRestarting is false, so every lifecycle method that forwards to it must
	 * check the same flag, or it would call into a null field.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * The last Facebook user reported by the LoginButton; loginByFacebook sends nothing while this
	 * is still null.
	 */
	private GraphUser user;
	/**
	 * Read from the launching intent's loginCode extra, which defaults to 0. openNewActivity uses
	 * it to pick the next screen, and any value of 0 or less leads to MainActivity.
	 */
	int loginCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		// All setup, including the Facebook helper, is skipped when isRestarting is set; only the
		// layout above is still inflated.
		if (!isRestarting) {
			// The helper reports session changes to callback, which starts a Facebook login as
			// soon as the session reaches OPENED.
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);

			loginCode = getIntent().getIntExtra("loginCode", 0);

			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			// The left action-bar button is made visible here; its listener only finishes this
			// screen, with no login.
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			TextView textT = (TextView) viewActionBar.findViewById(R.id.textT);
			textT.setText(R.string.login);

			Button btnRegister = (Button) findViewById(R.id.btn_register);
			btnRegister.setOnClickListener(onBtnRegisterClick);

			Button btnLogin = (Button) findViewById(R.id.btn_login);
			btnLogin.setOnClickListener(onBtnLoginClick);
			loginEmail = (EditText) findViewById(R.id.login_email);
			loginPassword = (EditText) findViewById(R.id.login_password);

			LoginButton authButton = (LoginButton) findViewById(R.id.login_button);
			// Asks for read access to email and user_location when the user logs in with Facebook.
			authButton.setReadPermissions(Arrays.asList("email",
					"user_location"));
			authButton
					.setUserInfoChangedCallback(new UserInfoChangedCallback() {
						@Override
						public void onUserInfoFetched(GraphUser user) {
							// The user is stored before the call because loginByFacebook reads
							// this field, not a parameter.
							LoginActivity.this.user = user;
							loginByFacebook();					

						}
					});

			Button btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
			btnForgotPassword.setOnClickListener(onForgotPasswordClick);
		}
	}

	/**
	 * Builds the Facebook login request from the stored user and the active session's access
	 * token, then starts LoginByFacebook. It is reached both from the LoginButton's user callback
	 * and from onSessionStateChange when the session opens, and it does nothing until user has
	 * been set.
	 */
	protected void loginByFacebook() {

		Session session = Session.getActiveSession();
		if (user != null) {
			// Kept in a field so that LoginByFacebook can hand it to RegisterActivity if the
			// server response reports no finished registration.
			facebookId = user.getId();
			RestInputParams nameValuePairs = new RestInputParams();

			// The language parameter is pl when the app language is Polish and en in every other
			// case.
			if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
				nameValuePairs.add(new BasicNameValuePair("language", "pl"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("language", "en"));
			}
			nameValuePairs.add(new BasicNameValuePair("deviceId",
					DataManager.CurrentData.deviceId));
			nameValuePairs.add(new BasicNameValuePair("facebookid", user
					.getId()));
			nameValuePairs.add(new BasicNameValuePair("token", session
					.getAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("deviceId",
					DataManagerToSave.CurrentData.deviceId));
			// The request runs off the UI thread, and its outcome is handled in
			// LoginByFacebook.HandleCorrectResult or HandleException.
			new LoginByFacebook(this).execute(nameValuePairs);

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking follows the visible lifetime of this activity, and the context is set
		// before each start and stop call.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same guard as in onCreate, because uiHelper exists only when that setup ran.
		if (!isRestarting) {
			uiHelper.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isRestarting) {
			uiHelper.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isRestarting) {
			uiHelper.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!isRestarting) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only the OPENED state starts a login; every other state, and any exception passed in, is
		// ignored.
		if (state == SessionState.OPENED) {
			loginByFacebook();
		}

	}

	/**
	 * Passed to uiHelper in onActivityResult. It only logs the outcome of a Facebook dialog and
	 * changes no state.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall,
				Exception error, Bundle data) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall,
				Bundle data) {
			Log.d("HelloFacebook", "Success!");
		}
	};

	/**
	 * Opens RegisterActivity on top of this screen, which stays open underneath.
	 */
	private OnClickListener onBtnRegisterClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent registerIntent = new Intent(getApplicationContext(),
					RegisterActivity.class);
			startActivity(registerIntent);

		}
	};

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	private OnClickListener onForgotPasswordClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent forgotPasswordIntent = new Intent(getApplicationContext(),
					ForgotPasswordActivity.class);
			startActivity(forgotPasswordIntent);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isRestarting) {
			// Forwards the activity result to the Facebook helper so the active session can
			// process the result of the Facebook login screen.
			uiHelper.onActivityResult(requestCode, resultCode, data,
					dialogCallback);
		}
	}

	private OnClickListener onBtnLoginClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
		
			// Sends the email and password exactly as typed, with no check on the device, so an
			// empty field goes out as an empty value, together with the saved device id.
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("email", loginEmail
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("password", loginPassword
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("deviceId",
					DataManagerToSave.CurrentData.deviceId));
			new LoginUser(LoginActivity.this).execute(nameValuePairs);

		}
	};

	// Opens the screen that asked for the login (by loginCode), or the main screen.
	public void openNewActivity() {
		// Codes 1 to 39 each select a target class. Every code except 1 and 2 is passed on
		// unchanged as the loginCode extra, and several codes share a class and differ only in
		// that extra. For example, codes 18, 25 and 26 all open DetailHotel, carrying 18, 25 or
		// 26.
		Intent mainIntent = null;
		if (loginCode > 0) {
			if (loginCode == 1) {
				mainIntent = new Intent(getApplicationContext(),
						AddPhotoActivity.class);
			} else if (loginCode == 2) {
				// Code 2 clears this shared flag before SavedPlacesActivity is opened.
				DataManager.CurrentData.isEnterSavedPlace = false;
				mainIntent = new Intent(getApplicationContext(),
						SavedPlacesActivity.class);
			} else if (loginCode == 3) {
				mainIntent = new Intent(getApplicationContext(),
						SearchPlaceCityBoardActivity.class);
				mainIntent.putExtra("loginCode", 3);
			} else if (loginCode == 4) {
				mainIntent = new Intent(getApplicationContext(),
						SearchPlaceCityBoardActivity.class);
				mainIntent.putExtra("loginCode", 4);
			} else if (loginCode == 5) {
				mainIntent = new Intent(getApplicationContext(),
						ListHotels.class);
				mainIntent.putExtra("loginCode", 5);
			} else if (loginCode == 6) {
				mainIntent = new Intent(getApplicationContext(),
						ListAttractions.class);
				mainIntent.putExtra("loginCode", 6);
			} else if (loginCode == 7) {
				mainIntent = new Intent(getApplicationContext(),
						ListCommunity.class);
				mainIntent.putExtra("loginCode", 7);
			} else if (loginCode == 8) {
				mainIntent = new Intent(getApplicationContext(),
						ListHolidayRentals.class);
				mainIntent.putExtra("loginCode", 8);
			} else if (loginCode == 9) {
				mainIntent = new Intent(getApplicationContext(),
						ListPanoramas.class);
				mainIntent.putExtra("loginCode", 9);
			} else if (loginCode == 10) {
				mainIntent = new Intent(getApplicationContext(),
						ListPlaces.class);
				mainIntent.putExtra("loginCode", 10);
			} else if (loginCode == 11) {
				mainIntent = new Intent(getApplicationContext(),
						ListPosts.class);
				mainIntent.putExtra("loginCode", 11);
			} else if (loginCode == 12) {
				mainIntent = new Intent(getApplicationContext(),
						ListQTravel.class);
				mainIntent.putExtra("loginCode", 12);
			} else if (loginCode == 13) {
				mainIntent = new Intent(getApplicationContext(),
						ListRestaurants.class);
				mainIntent.putExtra("loginCode", 13);
			} else if (loginCode == 14) {
				mainIntent = new Intent(getApplicationContext(),
						ListThingsToDo.class);
				mainIntent.putExtra("loginCode", 14);
			} else if (loginCode == 15) {
				mainIntent = new Intent(getApplicationContext(),
						DetailAttractions.class);
				mainIntent.putExtra("loginCode", 15);
			} else if (loginCode == 16) {
				mainIntent = new Intent(getApplicationContext(),
						DetailAttractions.class);
				mainIntent.putExtra("loginCode", 16);
			} else if (loginCode == 17) {
				mainIntent = new Intent(getApplicationContext(),
						DetailHolidayRental.class);
				mainIntent.putExtra("loginCode", 17);
			} else if (loginCode == 18) {
				mainIntent = new Intent(getApplicationContext(),
						DetailHotel.class);
				mainIntent.putExtra("loginCode", 18);
			} else if (loginCode == 19) {
				mainIntent = new Intent(getApplicationContext(),
						DetailPlaces.class);
				mainIntent.putExtra("loginCode", 19);
			} else if (loginCode == 20) {
				mainIntent = new Intent(getApplicationContext(),
						DetailPosts.class);
				mainIntent.putExtra("loginCode", 20);
			} else if (loginCode == 21) {
				mainIntent = new Intent(getApplicationContext(),
						DetailRestaurants.class);
				mainIntent.putExtra("loginCode", 21);
			} else if (loginCode == 22) {
				mainIntent = new Intent(getApplicationContext(),
						PanoramaDetailsActivity.class);
				mainIntent.putExtra("loginCode", 22);
			} else if (loginCode == 23) {
				mainIntent = new Intent(getApplicationContext(),
						PhotoDetailsActivity.class);
				mainIntent.putExtra("loginCode", 23);
			} else if (loginCode == 24) {
				mainIntent = new Intent(getApplicationContext(),
						PhotoDetailsActivity.class);
				mainIntent.putExtra("loginCode", 24);
			} else if (loginCode == 25) {
				mainIntent = new Intent(getApplicationContext(),
						DetailHotel.class);
				mainIntent.putExtra("loginCode", 25);
			} else if (loginCode == 26) {
				mainIntent = new Intent(getApplicationContext(),
						DetailHotel.class);
				mainIntent.putExtra("loginCode", 26);
			} else if (loginCode == 27) {
				mainIntent = new Intent(getApplicationContext(),
						DetailRestaurants.class);
				mainIntent.putExtra("loginCode", 27);
			} else if (loginCode == 28) {
				mainIntent = new Intent(getApplicationContext(),
						DetailRestaurants.class);
				mainIntent.putExtra("loginCode", 28);
			} else if (loginCode == 29) {
				mainIntent = new Intent(getApplicationContext(),
						DetailHolidayRental.class);
				mainIntent.putExtra("loginCode", 29);
			} else if (loginCode == 30) {
				mainIntent = new Intent(getApplicationContext(),
						DetailHolidayRental.class);
				mainIntent.putExtra("loginCode", 30);
			}else if (loginCode == 31) {
				mainIntent = new Intent(getApplicationContext(),
						PhotoDetailsActivity.class);
				mainIntent.putExtra("loginCode", 31);
			} else if (loginCode == 32) {
				mainIntent = new Intent(getApplicationContext(),
						PhotoDetailsActivity.class);
				mainIntent.putExtra("loginCode", 32);
			}else if (loginCode == 33) {
				mainIntent = new Intent(getApplicationContext(),
						DetailAttractions.class);
				mainIntent.putExtra("loginCode", 33);
			} else if (loginCode == 34) {
				mainIntent = new Intent(getApplicationContext(),
						DetailAttractions.class);
				mainIntent.putExtra("loginCode", 34);
			}else if (loginCode == 35) {
				mainIntent = new Intent(getApplicationContext(),
						DetailPlaces.class);
				mainIntent.putExtra("loginCode", 35);
			} else if (loginCode == 36) {
				mainIntent = new Intent(getApplicationContext(),
						DetailPlaces.class);
				mainIntent.putExtra("loginCode", 36);
			}	else if (loginCode == 37) {
				mainIntent = new Intent(getApplicationContext(),
						DetailThingsToDo.class);
				mainIntent.putExtra("loginCode", 37);
			}else if (loginCode == 38) {
				mainIntent = new Intent(getApplicationContext(),
						DetailPosts.class);
				mainIntent.putExtra("loginCode", 38);
			}else if (loginCode == 39) {
				mainIntent = new Intent(getApplicationContext(),
						BonActivity.class);
				mainIntent.putExtra("loginCode", 39);
			}

		} else {
			mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		}
		// CLEAR_TOP removes the activities above an existing instance of the target in the task,
		// so a screen already in the back stack is brought forward instead of being stacked again.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("isLogged", true);
		// The shared login flags are set on DataManager.CurrentData before the next screen starts,
		// so that screen sees the logged-in state; the isLogged extra carries the same fact inside
		// the intent.
		DataManager.CurrentData.isLogged = true;
		DataManager.CurrentData.isFromMore = true;
		startActivity(mainIntent);

		// Closing this screen keeps the login form out of the back stack behind the target.
		finish();

	}

	/**
	 * Runs the email login through DataManager.CurrentData.loginUser on a background thread.
	 * DoBackgroundWork always returns null, so HandleCorrectResult gets null and acts only on
	 * shared state, never on its parameter.
	 */
	class LoginUser extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		public LoginUser(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.loginUser(params);

			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// One message covers both wrong credentials and server problems, because the exception
			// is not inspected.
			Utils.ShowMessage(R.string.incorrect_input_data_or_problems_with_server_,
					Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			

			// The credentials are stored only after a successful login and are read back from the
			// fields, which still hold what was sent. commit writes them synchronously, before
			// navigation starts.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			settings.edit().putString(PREF_USERNAME, loginEmail
					.getText().toString()).putString(PREF_PASSWORD, loginPassword
							.getText().toString()).commit();
		
			
			
			openNewActivity();

		}

	}

	/**
	 * Runs the Facebook login through DataManager.CurrentData.loginFacebook on a background
	 * thread. Like LoginUser it returns null, and it takes its outcome from
	 * DataManager.CurrentData.facebookResponse instead.
	 */
	class LoginByFacebook extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		public LoginByFacebook(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.loginFacebook(params);

			return null;
		}

		@Override
		public void HandleException(Exception e) {

			Utils.ShowMessage(R.string.incorrect_input_data_or_problems_with_server_,
					Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// If the response reports a finished registration, navigation continues as for an
			// email login. Otherwise the user goes to RegisterActivity with the nick and email
			// from the response and the facebookId saved in loginByFacebook. This screen is not
			// finished in that case, so it stays underneath.
			if (DataManager.CurrentData.facebookResponse.didRegisterSuccesfully) {
				openNewActivity();
			} else {
				String nick = DataManager.CurrentData.facebookResponse.user.userNick;
				String email = DataManager.CurrentData.facebookResponse.user.userEmail;

				Intent intent = new Intent(getApplicationContext(),
						RegisterActivity.class);
				intent.putExtra("nick", nick);
				intent.putExtra("email", email);
				intent.putExtra("facebookId", facebookId);
				startActivity(intent);
			}

		}

	}

}
