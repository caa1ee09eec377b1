/*
 * Runs the sign-up screen, which registers a user either from a form or through Facebook login.
 * The form takes a nick, password and email and a hometown that must be picked from a GeoNames
 * suggestion dropdown. PlacesTask fills three static lists whose entries match by index, and
 * picking an item copies its country code and geonameId into fields. isTryingInputHomeTown blocks
 * sign-up until a pick follows the last edit. The Facebook path stores the fetched GraphUser and
 * runs LoginByFacebook, which either opens MainActivity or pre-fills the form. Lifecycle calls
 * reach UiLifecycleHelper only when isRestarting is false.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.DataManagerToSave;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivityWithRestart {

	EditText eNick;
	EditText ePassword;
	EditText eEmail;
	AutoCompleteTextView eHometown;
	Drawable img;
	public String facebookId;
	private UiLifecycleHelper uiHelper;
	private GraphUser user;
	public static String gender;
	PlacesTask placesTask;
	String countryCode, geonameId;
	/**
	 * True after any edit of the hometown text and false only after a dropdown pick; onSignUpClick
	 * refuses to register while it is true.
	 */
	Boolean isTryingInputHomeTown;
	ArrayAdapter<String> adapter;
	/**
	 * These three lists match by index: entry i of each describes the same place. They are cleared
	 * together in the TextWatcher and filled together in PlacesTask.onPostExecute. Being static,
	 * they are shared by every instance of this activity.
	 */
	public static ArrayList<String> suggestedArray = new ArrayList<String>();
	public static ArrayList<String> suggestedArrayCountryCode = new ArrayList<String>();
	public static ArrayList<String> suggestedArrayGeonameId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		// When isRestarting is set, nothing is built, uiHelper stays null and fields stay unset,
		// so every later use of them is guarded by the same flag.
		if (!isRestarting) {

			isTryingInputHomeTown = true;
			Button btnSignUp = (Button) findViewById(R.id.btnSignUp);
			btnSignUp.setOnClickListener(onSignUpClick);
			eEmail = (EditText) findViewById(R.id.register_email);
			eEmail.setOnFocusChangeListener(onEditTextChange);
			eNick = (EditText) findViewById(R.id.register_login);
			eNick.setOnFocusChangeListener(onEditTextChange);
			ePassword = (EditText) findViewById(R.id.register_password);
			ePassword.setOnFocusChangeListener(onEditTextChange);
			eHometown = (AutoCompleteTextView) findViewById(R.id.register_hometown);

			Button TermsOfUse = (Button) findViewById(R.id.termsOf);
			TermsOfUse.setOnClickListener(onTermsOfUseClick);

			// The helper gets the session callback, which calls registerByFacebook once the
			// session reaches OPENED.
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);

			LoginButton authButton = (LoginButton) findViewById(R.id.login_button);
			authButton.setReadPermissions(Arrays.asList("email",
					"user_location"));
			authButton
					.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
						@Override
						public void onUserInfoFetched(GraphUser user) {
							RegisterActivity.this.user = user;
							// The user is stored before the call because registerByFacebook sends
							// nothing while user is null.
							registerByFacebook();
						}
					});

			// Missing extras come back as null, so facebookId stays null and later sign-up omits
			// userFacebookId.
			Intent i = getIntent();
			String email = i.getStringExtra("email");
			String nick = i.getStringExtra("nick");
			String facebookIdLogin = i.getStringExtra("facebookId");
			eNick.setText(nick);
			eEmail.setText(email);
			facebookId = facebookIdLogin;

			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			TextView txtTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			txtTitle.setText(R.string.create_account);
			
			// The dropdown reads straight from suggestedArray, so it follows whatever PlacesTask
			// puts in that list.
			adapter = new ArrayAdapter<String>(
					this, R.layout.autolay, suggestedArray);
			adapter.setNotifyOnChange(true);
			eHometown.setAdapter(adapter);
			eHometown.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Set before the completion check, so even text written by a pick or by
					// setText marks the hometown as not chosen.
					isTryingInputHomeTown = true;
					if (eHometown.isPerformingCompletion() != true) {
						// A search starts only from three characters: "ab" starts none, "abc"
						// starts one.
						if (s.length() > 2) {
							// Old suggestions are dropped from all three lists at once, so the new
							// results line up by index.
							adapter.clear();
							suggestedArray.clear();
							suggestedArrayGeonameId.clear();
							suggestedArrayCountryCode.clear();
							// The previous search is cancelled, and a cancelled AsyncTask does not
							// run onPostExecute, so slower older replies cannot add to the lists.
							if (placesTask != null)
								placesTask.cancel(true);
							placesTask = new PlacesTask();
							placesTask.execute(s.toString());
						}
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});

			eHometown.setOnItemClickListener(onAutoLocationClick);
		}
	}

	
	/**
	 * Downloads matching places in the background and hands them to the UI thread through the ja
	 * field. The String result is always null and is not used.
	 */
	private class PlacesTask extends AsyncTask<String, Void, String> {

		JSONArray ja;

		@Override
		protected String doInBackground(String... s) {
			try {
				// Asks for at most 10 places of the listed feature codes whose names start with
				// the typed text, encoded as UTF-8.
				URL geonamesUrl = new URL(
						"http://api.geonames.org/searchJSON?featureCode=PPLC&featureCode=PPLA&featureCode=PPLA2&featureCode=PPLA3&featureCode=PPLA4&featureCode=PPL&username=YOUR_GEONAMES_USERNAME&maxRows=10&name_startsWith="
								+ URLEncoder.encode(s[0], "UTF-8"));
				URLConnection tc = geonamesUrl.openConnection();
				String line;
				StringBuffer sb = new StringBuffer();
				// The reader, and with it the connection's stream, is closed also when a read fails.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						tc.getInputStream()))) {
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
				}
				// The reply must be an object holding a "geonames" array; a malformed URL, I/O
				// failure or JSON error is printed and leaves ja null.
				JSONObject jObject = new JSONObject(sb.toString());
				ja = new JSONArray(jObject.getString("geonames"));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// ja stays null when the download or parsing failed
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject jo = (JSONObject) ja.get(i);
					// The label is "name, countryName", for example name "Abc" and country "Def"
					// give "Abc, Def"; onItemClick later finds the entry by this exact text.
					String data = jo.getString("name") + ", "
							+ jo.getString("countryName");
					suggestedArray.add(data);
					String dataGeonameId = jo.getString("geonameId");
					suggestedArrayGeonameId.add(dataGeonameId);
					String dataCountryCode = jo.getString("countryCode");
					suggestedArrayCountryCode.add(dataCountryCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs also after a failure, rebinding the dropdown to a new adapter over
				// suggestedArray, which then shows whatever the list holds.
				adapter = new ArrayAdapter<String>(getApplicationContext(),
						R.layout.autolay, suggestedArray);
				eHometown.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		}

	}
	
	private AdapterView.OnItemClickListener onAutoLocationClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the dropdown, which the typed text may have narrowed; the parallel
			// lists filled by PlacesTask are indexed by the picked text.
			String item = (String) parent.getAdapter().getItem(position);
			// indexOf returns the first match, so two suggestions with identical text both resolve
			// to the first one's country code and geonameId.
			position = suggestedArray.indexOf(item);
			countryCode = suggestedArrayCountryCode.get(position);
			geonameId = suggestedArrayGeonameId.get(position);
			// setText fires the TextWatcher, which sets isTryingInputHomeTown back to true, so the
			// flag must be cleared after this line.
			eHometown.setText(item);
			isTryingInputHomeTown = false;
		}
	};

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only the OPENED state triggers a request; other states and any exception are ignored.
		if (state == SessionState.OPENED)
			registerByFacebook();
	}

	/**
	 * Called from both the user-info callback and the session's opening. It only sends a request
	 * once a GraphUser has been fetched. The language is "pl" for a Polish app, otherwise "en".
	 */
	protected void registerByFacebook() {
		if (user != null) {
			// Storing the id here means a later form sign-up also sends it as userFacebookId.
			facebookId = user.getId();
			RestInputParams nameValuePairs = new RestInputParams();
			if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
				nameValuePairs.add(new BasicNameValuePair("language", "pl"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("language", "en"));
			}
			nameValuePairs.add(new BasicNameValuePair("facebookid", user
					.getId()));
			// The token comes from the active session, so this path depends on a session that
			// Session.getActiveSession returns.
			nameValuePairs.add(new BasicNameValuePair("token", Session
					.getActiveSession().getAccessToken()));
			// deviceId is read from DataManagerToSave.CurrentData.
			nameValuePairs.add(new BasicNameValuePair("deviceId",
					DataManagerToSave.CurrentData.deviceId));
			new LoginByFacebook(this).execute(nameValuePairs);
		}
	}

	private OnFocusChangeListener onEditTextChange = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				// The listener is shared by three fields, so the view's id picks which one to
				// mark; focus gain changes nothing.
				if (eNick.getId() == ((EditText) v).getId()) {
					setIcon(eNick);
				}
				if (ePassword.getId() == ((EditText) v).getId()) {
					setIcon(ePassword);
				}
				if (eEmail.getId() == ((EditText) v).getId()) {
					setIcon(eEmail);
				}
			}

		}
	};

	/**
	 * Shows the icon for lengths 2 to 50 and clears it otherwise, matching the bounds checked on
	 * sign-up: "a" gets none, 50 characters get it, 51 lose it.
	 */
	protected void setIcon(EditText editText) {
		String text = editText.getText().toString();
		int length = text.length();
		if (length < 51 & length >= 2) {
			img = getResources().getDrawable(R.drawable.icon_cool);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, img,
					null);
		} else {
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}
	}

	private OnClickListener onSignUpClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order nick, password, email, then hometown, and only the first failing
			// one shows its message.
			String sendNick = eNick.getText().toString();
			String sendPassword = ePassword.getText().toString();
			String sendEmail = eEmail.getText().toString();
			if (sendNick.length() >= 2 & sendNick.length() <= 50) {
				if (sendPassword.length() >= 2 & sendPassword.length() <= 50) {
					if (sendEmail.length() >= 2 & sendEmail.length() <= 50) {
						if (!isTryingInputHomeTown) {
							RestInputParams nameValuePairs = new RestInputParams();
							nameValuePairs.add(new BasicNameValuePair(
									"userName", sendNick));
							nameValuePairs.add(new BasicNameValuePair(
									"userEmail", sendEmail));
							// The Facebook id is added only when Utils.NotEmpty accepts it, so a
							// form-only sign-up sends no userFacebookId.
							if (Utils.NotEmpty(facebookId)) {
								nameValuePairs
										.add(new BasicNameValuePair(
												"userFacebookId", facebookId));
							}
							nameValuePairs.add(new BasicNameValuePair(
									"userPasswd", sendPassword));
							nameValuePairs.add(new BasicNameValuePair(
									"userHomeTown", eHometown.getText()
											.toString()));
							// countryCode and geonameId are those copied by the last dropdown
							// pick, which the isTryingInputHomeTown check requires.
							nameValuePairs.add(new BasicNameValuePair(
									"countryCode", countryCode));
							nameValuePairs.add(new BasicNameValuePair(
									"geonameId", geonameId));
							new RegisterUser(RegisterActivity.this)
									.execute(nameValuePairs);
						} else {
							Utils.ShowMessage(
									R.string.you_must_choose_hometown_from_the_list,
									Gravity.CENTER);
						}
					} else {
						Utils.ShowMessage(R.string.email_is_too_short_or_too_long,
								Gravity.CENTER);
					}
				} else {
					Utils.ShowMessage(
							R.string.password_is_too_short_or_too_long,
							Gravity.CENTER);
				}

			} else {
				Utils.ShowMessage(R.string.login_is_too_short_or_too_long,
						Gravity.CENTER);
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Each forwarded lifecycle call is guarded like onCreate, since uiHelper is created only
		// when isRestarting is false.
		if (!isRestarting)
			uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isRestarting)
			uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isRestarting)
			uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!isRestarting)
			uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isRestarting)
			uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tracker context is set before each start and stop call.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	};

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	};

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RegisterActivity.this.finish();
		}
	};

	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall,
				Exception error, Bundle data) {
			Log.d("HelloFacebook",
					String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall,
				Bundle data) {
			Log.d("HelloFacebook", "Success!");
		}
	};

	private OnClickListener onTermsOfUseClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(),
					TermsOfUseActivity.class);
			startActivity(i);
		}
	};

	/**
	 * Sends the form data through DataManager.CurrentData.RegisterUser. A thrown exception's
	 * message is shown, and otherwise MainActivity opens with CLEAR_TOP and isLogged set to true.
	 */
	class RegisterUser extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public RegisterUser(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.RegisterUser(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(ex.getMessage(), Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(RegisterActivity.this.getApplicationContext(),
					MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isLogged", true);
			startActivity(i);
		}

	}

	/**
	 * Sends the Facebook id, token, language and deviceId through
	 * DataManager.CurrentData.loginFacebook. The outcome is then read from
	 * DataManager.CurrentData.facebookResponse, not from the returned value.
	 */
	class LoginByFacebook
			extends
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
		public void HandleException(Exception ex) {
			// On failure a fixed message asks the user to finish the form, which is pre-filled
			// when a user came back.
			Utils.ShowMessage("Proszę uzupełnić resztę danych",
					Gravity.CENTER);
			if (DataManager.CurrentData.facebookResponse.user != null) {
				// The nick is userName and userSurname joined with no separator, so "A" and "B"
				// give "AB".
				eNick.setText(DataManager.CurrentData.facebookResponse.user.userName
						+ DataManager.CurrentData.facebookResponse.user.userSurname);
				eEmail
						.setText(DataManager.CurrentData.facebookResponse.user.userEmail);
			}

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// A completed registration goes to MainActivity; otherwise the returned user's data
			// pre-fills the form for manual sign-up.
			if (DataManager.CurrentData.facebookResponse.didRegisterSuccesfully) {
				Intent mainIntent = new Intent(
						RegisterActivity.this.getApplicationContext(),
						MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.putExtra("isLogged", true);
				startActivity(mainIntent);
			} else {
				eNick.setText(DataManager.CurrentData.facebookResponse.user.userName
						+ DataManager.CurrentData.facebookResponse.user.userSurname);
				eEmail
						.setText(DataManager.CurrentData.facebookResponse.user.userEmail);
			}

		}

	}

}
