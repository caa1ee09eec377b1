/*
 * Edits the signed-in user's profile and password and handles logout. On first creation (not a
 * restart) it fills the form from DataManager.CurrentData.loginResponse.user, wires the pickers,
 * checkboxes and gender buttons, and attaches a hometown autocomplete fed by PlacesTask queries to
 * the GeoNames searchJSON service. Travel style, liked places and the three help options are each
 * kept as an integer bit mask, so the label text and the value sent to the server come from the
 * same bits. Saving or changing the password checks the input and runs EditUser, which returns to
 * MainActivity on success.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.connection.SharedConnection;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivityWithRestart {

	TextView 			accountEmail;
	TextView 			accountLogin;
	EditText 			accountName;
	AutoCompleteTextView accountHometown;
	/**
	 * Backs the hometown dropdown with suggestedArray; PlacesTask replaces it with a new adapter
	 * after every search, so code must not keep its own reference to an older one.
	 */
	ArrayAdapter<String> adapter;
	/**
	 * The last started search; it is cancelled before a new one starts, so only the newest query
	 * can add to the suggestion lists.
	 */
	PlacesTask placesTask;
	Button 				accountBirthday;
	Button 				accountBudget;
	Button 				accountHowTravel;
	Button 				accountLikePlaces;
	
	Button 				btnSaveEditAccount;
	EditText 			accountPassword1, accountPassword2;
	Button 				btnChangePasswordAccount;
	Button				eFemale,eMale;

	/**
	 * Static and shared by every instance, holding "male" or "female"; setGender writes it and the
	 * save handler reads it to send "m" or anything else as "f".
	 */
	public static String gender;

	Button 				btn_changeData, btn_changePassword;
	
	View 				view22, view23;
	View 				viewChangeData;
	View 				viewChangePassword;
	
	
	//set param for helpFriendly
	Boolean 			optionHelpB1;
	Boolean 			optionHelpB2;
	Boolean 			optionHelpB3;
	
	public static final String PREFS_NAME = "MyPrefsFilePlaceKnow";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "password";
	
	/**
	 * 99 means no budget chosen yet, which blocks saving; a chosen budget is stored as 0, 1 or 2
	 * (small, medium, high).
	 */
	int bitBudget;
	/**
	 * Bit masks where 0 means nothing picked, which blocks saving. Travel uses 1 family, 2
	 * partner, 4 alone; places use 1 to 64, one bit per category; the help options use 1, 2 and 4.
	 */
	int bitHowTravel;
	int bitPlaces;
	int bitFriendly;
	
	/**
	 * Sent with the hometown on save. It starts as the stored user values and changes only when a
	 * dropdown entry is picked.
	 */
	String countryCode;
	String geonameId;
	
	/**
	 * True while the hometown text was typed but not yet picked from the list; while it is true,
	 * saving is refused.
	 */
	Boolean isTryingInputHomeTown;
	
	Boolean hometownIsChange;
	
	//array for autocomplete hometown input
	public static ArrayList<String> suggestedArray = new ArrayList<String>();
	/**
	 * Kept index-aligned with suggestedArray: entry i in each of the three lists describes the
	 * same GeoNames result.
	 */
	public static ArrayList<String> suggestedArrayGeonameId = new ArrayList<String>();
	public static ArrayList<String> suggestedArrayCountryCode = new ArrayList<String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_account);
		
		// All view lookups, listeners and field defaults run only when the base class's
		// isRestarting flag is false.
		if(!isRestarting)
		{
			optionHelpB1 = false;
			optionHelpB2 = false;
			optionHelpB3 = false;
			
			// Sentinel defaults that the save handler tests; the stored profile values below
			// replace them where present.
			bitBudget = 99;
			bitHowTravel = 0;
			bitPlaces = 0;
			bitFriendly = 0;
			
			isTryingInputHomeTown = false;	

			// Start from the stored ids so that saving without touching the hometown sends the
			// current city again.
			geonameId = DataManager.CurrentData.loginResponse.user.modCitiesCityId;
			countryCode = DataManager.CurrentData.loginResponse.user.userCountryIso;
			
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);

			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			Button btnRight = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_right);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.logout);
			btnRight.setOnClickListener(onActionBarBtnRightClick);
			btnRight.setTextColor(getResources().getColor(R.color.white));
			
			view22 = findViewById(R.id.view22);
			view23 = findViewById(R.id.view23);
			
			viewChangeData = findViewById(R.id.layout_change_data);
			viewChangePassword  = findViewById(R.id.layout_change_password);
			// The password panel starts hidden; the two tab buttons swap visibility between it and
			// the data panel.
			viewChangePassword.setVisibility(View.INVISIBLE);
			
			btn_changeData = (Button) findViewById(R.id.change_data);
			btn_changeData.setOnClickListener(onChangeDataClick);
			btn_changePassword = (Button) findViewById(R.id.change_password);
			btn_changePassword.setOnClickListener(onChangePasswordClick);
			
			TextView text = (TextView) viewActionBar.findViewById(R.id.textT);
			text.setText(R.string.edit_profile);		

			accountEmail = (TextView) viewChangeData.findViewById(R.id.account_email);
			accountLogin = (TextView) viewChangeData.findViewById(R.id.account_login);
			accountName = (EditText) viewChangeData.findViewById(R.id.account_fullname);
			accountHometown = (AutoCompleteTextView) viewChangeData.findViewById(R.id.account_hometown);
			accountBirthday = (Button) viewChangeData.findViewById(R.id.account_birthday);
			accountBirthday.setOnClickListener(onChangeBirthdayClick);
			accountBudget = (Button) viewChangeData.findViewById(R.id.account_budget);
			accountBudget.setOnClickListener(onChangeBudgetClick);
			accountHowTravel = (Button) viewChangeData.findViewById(R.id.account_howtravel);
			accountHowTravel.setOnClickListener(onChangeHowTravelClick);
			accountLikePlaces = (Button) viewChangeData.findViewById(R.id.account_ilikeplaces);
			accountLikePlaces.setOnClickListener(onChangePlacesClick);						
			btnSaveEditAccount = (Button) viewChangeData.findViewById(R.id.btnSaveEditAccount);
			
			eFemale = (Button) findViewById(R.id.female);
			eFemale.setOnClickListener(onFemaleClick);
			
			eMale = (Button) findViewById(R.id.male);
			eMale.setOnClickListener(onMaleClick);
			accountPassword1 = (EditText) viewChangePassword.findViewById(R.id.account_password_1);
			accountPassword2 = (EditText) viewChangePassword.findViewById(R.id.account_password_2);
			btnChangePasswordAccount = (Button) viewChangePassword.findViewById(R.id.btnChangePasswordEdit);
			
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userEmail)) {
				accountEmail.setText(DataManager.CurrentData.loginResponse.user.userEmail);
			}
			
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userNick)) {
				accountLogin.setText(DataManager.CurrentData.loginResponse.user.userNick);
			}
			
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userName)) {
				accountName.setText(DataManager.CurrentData.loginResponse.user.userName);	
			}
			
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userHomeTown))
			{
				accountHometown.setText(DataManager.CurrentData.loginResponse.user.userHomeTown);
			}
			
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userBirthdate)) {
				// Shows only the first four characters, the year; the stored value must have at
				// least four characters, or substring throws.
				accountBirthday.setText(String.valueOf(DataManager.CurrentData.loginResponse.user.userBirthdate).substring(0, 4));
			}
			
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userBudget)) {
				// The stored budget must parse as an integer, or parseInt throws; a value outside
				// 0 to 2 leaves the button text unchanged but still counts as chosen.
				bitBudget = Integer.parseInt(DataManager.CurrentData.loginResponse.user.userBudget);
				if (bitBudget==0)
					accountBudget.setText(R.string.budget_small);
				else if (bitBudget==1)
					accountBudget.setText(R.string.budget_medium);
				else if (bitBudget==2)
					accountBudget.setText(R.string.budget_high);
			}
			
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userHowTravel)) {
				accountHowTravel.setText(DataManager.CurrentData.loginResponse.user.userHowTravel);
				// readHowTravel replaces the raw number set just above with a label built from the
				// bits, e.g. 5 gives family and alone.
				bitHowTravel = Integer.parseInt(DataManager.CurrentData.loginResponse.user.userHowTravel);
				readHowTravel(bitHowTravel);
			}
			
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userPlaces)) {
				accountLikePlaces.setText(DataManager.CurrentData.loginResponse.user.userPlaces);
				bitPlaces = Integer.parseInt(DataManager.CurrentData.loginResponse.user.userPlaces);
				readPlaces(bitPlaces);
			}
			
			// A stored "f" selects female and any other non-empty value male; with no stored
			// gender only the static field is set, and the buttons keep their layout styling.
			if(Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userGender)){
				if("f".equals(DataManager.CurrentData.loginResponse.user.userGender)){
					setGender("female");
				}else{
					setGender("male");
				}
			}else{
				gender = "female";
			}
			
			btnSaveEditAccount.setOnClickListener(onSaveEditAccountClick);
			
			btnChangePasswordAccount.setOnClickListener(onChangePasswordAccountClick);
			
			// setNotifyOnChange(true) makes the adapter refresh the dropdown after each add or
			// clear on it.
			adapter = new ArrayAdapter<String>(this,R.layout.autolay,suggestedArray);
			adapter.setNotifyOnChange(true);
			accountHometown.setAdapter(adapter);
			accountHometown.addTextChangedListener(new TextWatcher(){
		         public void onTextChanged(CharSequence s, int start, int before, int count) {
		            // Any edit, even one that does not start a search, marks the hometown as
		            // unconfirmed until a dropdown item is clicked.
		            isTryingInputHomeTown = true;

		               // Searches start at three characters, and not for text the widget writes
		               // while completing a picked item. Clearing here empties the old suggestions
		               // before the new results arrive.
		               if(!accountHometown.isPerformingCompletion() && s.length() > 2){
		            	   
			            	     adapter.clear();
			            	     
			            	     suggestedArray.clear();
			            	     suggestedArrayGeonameId.clear();
			            	     suggestedArrayCountryCode.clear();
			            	     // Cancelling stops the older task's onPostExecute from running,
			            	     // so its results never mix into the freshly cleared lists.
			            	     if(placesTask != null)
			            	    	 placesTask.cancel(true);
				                 // Dispatching task to geonames api
		            		 	 placesTask = new PlacesTask();
		            		 	 placesTask.execute(s.toString());
		           
		            	     }
		         }
		         public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		         public void afterTextChanged(Editable s) {}
		    });
			
			accountHometown.setOnItemClickListener(onAutoLocationClick);
			
			CheckBox checkBoxHelp1 = (CheckBox) viewChangeData.findViewById(R.id.optionHelp1);
			CheckBox checkBoxHelp2 = (CheckBox) viewChangeData.findViewById(R.id.optionHelp2);
			CheckBox checkBoxHelp3 = (CheckBox) viewChangeData.findViewById(R.id.optionHelp3);
			
			checkBoxHelp1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						optionHelpB1 = true;
					}
					else
					{
						optionHelpB1 = false;
					}
				}
			});
			
			checkBoxHelp2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						optionHelpB2 = true;
					}
					else
					{
						optionHelpB2 = false;
					}
				}
			});
			
			checkBoxHelp3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						optionHelpB3 = true;
					}
					else
					{
						optionHelpB3 = false;
					}
				}
			});
			
			// The checkboxes exist only here, so the stored help mask is applied after their
			// listeners are attached; e.g. 6 checks boxes 2 and 3.
			if (Utils.NotEmpty(DataManager.CurrentData.loginResponse.user.userFriendly)) {
				bitFriendly = Integer.parseInt(DataManager.CurrentData.loginResponse.user.userFriendly);
				checkFriendly(bitFriendly, checkBoxHelp1, checkBoxHelp2, checkBoxHelp3);			
			}
		}
	}
	
	/**
	 * Sets each checkbox and its flag from one bit: 1 for box 1, 2 for box 2, 4 for box 3. For bit
	 * 5, boxes 1 and 3 are checked and box 2 cleared.
	 */
	public void checkFriendly(int bit, CheckBox helpBox1, CheckBox helpBox2, CheckBox helpBox3)
	{
		if((bit & 1) >0)
		{
			helpBox1.setChecked(true);
			optionHelpB1 = true;
		}
		else
		{
			helpBox1.setChecked(false);
			optionHelpB1 = false;
		}
		if((bit & 2) >0)
		{
			helpBox2.setChecked(true);
			optionHelpB2 = true;
		}
		else
		{
			helpBox2.setChecked(false);
			optionHelpB2 = false;
		}
		if((bit & 4) >0)
		{
			helpBox3.setChecked(true);
			optionHelpB3 = true;
		}
		else
		{
			helpBox3.setChecked(false);
			optionHelpB3 = false;
		}
	}
	
	/**
	 * Inverse of checkFriendly: rebuilds bitFriendly from the three flags, e.g. true, false, true
	 * gives 1 | 4 = 5. The flags must not be null, or unboxing throws.
	 */
	public void fillFriendly(Boolean option1, Boolean option2, Boolean option3)
	{
		bitFriendly = 0;

		if(option1)
		{
			bitFriendly |= 1;
		}
		if(option2)
		{
			bitFriendly |= 2;
		}
		if(option3)
		{
			bitFriendly |= 4;
		}
	}
	
	/**
	 * Builds the liked-places label from the mask, adding one category per set bit in the order 1
	 * to 64; e.g. 40 = 8 + 32 lists party then beach.
	 */
	private void readPlaces(int bit) {
		String text = getString(R.string.like_places_)+" ";
		if((bit & 1) >0)
			text = text.concat(getString(R.string.ak)+" ");
		if((bit & 2) >0)
			text = text.concat(getString(R.string.romantic_)+" ");
		if((bit & 4) >0)
			text = text.concat(getString(R.string.culture_)+" ");
		if((bit & 8) >0)
			text = text.concat(getString(R.string.party_)+" ");
		if((bit & 16) >0)
			text = text.concat(getString(R.string.extreme_)+" ");
		if((bit & 32) >0)
			text = text.concat(getString(R.string.beach_)+" ");
		if((bit & 64) >0)
			text = text.concat(getString(R.string.luxury_)+" ");
		accountLikePlaces.setText(text);		
	}
	
	/**
	 * Builds the travel label from bits 1, 2 and 4 in that order; bits above 4 are ignored.
	 */
	private void readHowTravel(int bit) {
		String text = getString(R.string.how_travel_)+" ";
		if((bit & 1) >0)
			text = text.concat(getString(R.string.with_family_)+" ");
		if((bit & 2) >0)
			text = text.concat(getString(R.string.with_partner)+" ");
		if((bit & 4) >0)
			text = text.concat(getString(R.string.alone)+" ");
		accountHowTravel.setText(text);		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics tracking begins in onStart and ends in onStop, so each visible period of the
	    // screen is reported once.
	    EasyTracker.getInstance().setContext(this);
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().setContext(this);
	    EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Closes the active Facebook session and clears its stored token off the UI thread; with no
	 * active session it does nothing.
	 */
	public void disconnectFacebookAccount(){
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				//Facebook 
				if(Session.getActiveSession() != null){
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result){
				if(isFinishing()){
					return;
				}
			}
		}.execute();
	}
	
	/**
	 * Fetches hometown suggestions. doInBackground stores the parsed "geonames" array in ja and
	 * returns null; onPostExecute, on the UI thread, copies each entry into the three shared
	 * lists.
	 */
	private class PlacesTask extends AsyncTask<String, Void, String>{
		JSONArray ja;
		@Override
		protected String doInBackground(String... place) {
			String key = "YOUR_GEONAMES_USERNAME";// username for geonames
			
			// The string starts with one feature code and appends further "&featureCode=" pairs,
			// so the query asks for capitals and several tiers of populated places.
			String featureCode = "PPLC&featureCode=PPLA&featureCode=PPLA2&featureCode=PPLA3&featureCode=PPLA4&featureCode=PPL";
			String username = key;
			
			// At most 10 suggestions come back for each typed prefix.
			String maxRows = "maxRows=" + 10;

			try {
				// The typed text is URL-encoded as UTF-8 so that spaces and accented letters
				// survive inside the query string.
				String input = "name_startsWith=" + URLEncoder.encode(place[0], "UTF-8");
				
				// Building the parameters to the web service
				String parameters = "featureCode="+featureCode+"&username="+username+"&"+maxRows+"&"+input;

				// Building the url to the web service
				String url = "http://api.geonames.org/searchJSON?"+parameters;

				// Fetching the data from web service
				URL myUrl = new URL(url);
				URLConnection urlConnection = myUrl.openConnection();
			    StringBuffer inputDecoded = new StringBuffer();
			    String inputLine;
				// The reader, and with it the connection's stream, is closed also when a read fails.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
					while ((inputLine = in.readLine()) != null) 
						inputDecoded.append(inputLine);
				}
				
				// Creating a JSONObject from JSON String
				JSONObject jObject = new JSONObject(inputDecoded.toString());
				
				//jArray containing all the data received
				ja = new JSONArray(jObject.getString("geonames"));
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Any failure is only printed; ja then stays null and onPostExecute adds no
			// suggestions.
			return null;
		}

		// Executed after the complete execution of doInBackground() method		
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			JSONObject jo; String data; String dataGeonameId; String dataCountryCode;
			try{
				
				// Each result adds "name, countryName" for display plus its geonameId and
				// countryCode at the same index. A JSONException stops the loop, and entries added
				// before it remain.
				if(ja != null)
				for(int i=0;i<ja.length();i++)
				{
					jo = (JSONObject) ja.get(i);
					data = jo.getString("name")+", "+jo.getString("countryName");
					suggestedArray.add(data);
					
					//get geonameid and put to array
					dataGeonameId = jo.getString("geonameId");
					suggestedArrayGeonameId.add(dataGeonameId);
					
					dataCountryCode = jo.getString("countryCode");
					suggestedArrayCountryCode.add(dataCountryCode);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}finally{
				// Runs even after a parse error, so the dropdown is always rebound to the current
				// contents of suggestedArray.
				adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.autolay,suggestedArray);
				accountHometown.setAdapter(adapter);
				adapter.notifyDataSetChanged();
	            }
			}
		}	
	
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener onSaveEditAccountClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The full name must have 2 to 50 characters; e.g. "A" fails and shows the
			// too-short-or-too-long message.
			boolean allFilled = true;
			
			String sendName = accountName.getText().toString();
			allFilled &= sendName.length()>=2;
			allFilled &= sendName.length()<=50;			
			if (allFilled) 
			{
				// Checks run in a fixed order and only the first failing one is reported: hometown
				// picked, budget, travel style, places, then birth year.
				if(!isTryingInputHomeTown)
				{
					if(bitBudget == 99)
					{
						Utils.ShowMessage(R.string.choose_budget, Gravity.CENTER);
					}
					else if(bitHowTravel == 0)
					{
						Utils.ShowMessage(R.string.choose_how_you_travel, Gravity.CENTER);
					}
					else if(bitPlaces == 0)
					{
						Utils.ShowMessage(R.string.choose_your_places, Gravity.CENTER);
					}
					else if(!Utils.NotEmpty(accountBirthday.getText().toString())){
						Utils.ShowMessage(R.string.choose_your_birthyear, Gravity.CENTER);
					}
					else
					{
						// Sends the whole profile in one request. The birth year is the button's
						// current text, and the hometown ids are the ones from the last dropdown
						// pick or from the stored profile.
						RestInputParams nameValuePairs = new RestInputParams();
						nameValuePairs.add(new BasicNameValuePair("userId",String.valueOf(DataManager.CurrentData.loginResponse.user.userId)));
						nameValuePairs.add(new BasicNameValuePair("userBirthdate",accountBirthday.getText().toString()));
						if("male".equals(gender)){
							nameValuePairs.add(new BasicNameValuePair("userGender", "m"));							
						}else{
							nameValuePairs.add(new BasicNameValuePair("userGender", "f"));
						}
						nameValuePairs.add(new BasicNameValuePair("userName", accountName.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("userHomeTown", accountHometown.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("countryCode", String.valueOf(countryCode)));
						nameValuePairs.add(new BasicNameValuePair("geonameId", String.valueOf(geonameId)));
						nameValuePairs.add(new BasicNameValuePair("userBudget", String.valueOf(bitBudget)));			
						nameValuePairs.add(new BasicNameValuePair("userHowTravel", String.valueOf(bitHowTravel)));
						
						// The help mask is rebuilt from the checkbox flags just before sending, so
						// it matches the boxes as they are at the moment of saving.
						fillFriendly(optionHelpB1, optionHelpB2, optionHelpB3);
						nameValuePairs.add(new BasicNameValuePair("userFriendly",String.valueOf(bitFriendly)));
						nameValuePairs.add(new BasicNameValuePair("userPlaces", String.valueOf(bitPlaces)));
						new AccountActivity.EditUser(AccountActivity.this).execute(nameValuePairs);
					}
				}
				else
				{
					Utils.ShowMessage(R.string.you_must_choose_hometown_from_the_list, Gravity.CENTER);
				}
			}
			else
			{
					Utils.ShowMessage(R.string.fullname_is_too_short_or_too_long, Gravity.CENTER);
			}
		}
	};
	
	private OnClickListener onChangePasswordAccountClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String pass1 = accountPassword1.getText().toString();
			String pass2 = accountPassword2.getText().toString();
			// The new password follows the sign-up rule, 2 to 50 characters, and the two fields
			// must match.
			if(pass1.length() < 2 || pass1.length() > 50)
			{
				Utils.ShowMessage(R.string.password_is_too_short_or_too_long, Gravity.CENTER);
			}
			else if(pass1.equals(pass2))
				{
					// Only the user id and the new password are sent, through the same EditUser
					// task as the profile.
					RestInputParams nameValuePairs = new RestInputParams();
					nameValuePairs.add(new BasicNameValuePair("userId",String.valueOf(DataManager.CurrentData.loginResponse.user.userId)));
					nameValuePairs.add(new BasicNameValuePair("userPasswd", accountPassword1.getText().toString()));
					new AccountActivity.EditUser(AccountActivity.this).execute(nameValuePairs);
				}
			else
			{
				Utils.ShowMessage(R.string.password_must_be_the_same, Gravity.CENTER);				
			}
		}
	};

	
	private OnClickListener onActionBarBtnRightClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Blanking the saved username and password keeps stored credentials from being used
			// again. The data reset, cookie clearing and Facebook logout run after MainActivity is
			// started with isLogged false.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			settings.edit().putString(PREF_USERNAME, "").putString(PREF_PASSWORD, "").commit();
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isLogged", false);
			startActivity(i);
			// A new DataManager drops the loginResponse this screen reads its user data from.
			DataManager.CurrentData = new DataManager();//log out user
			SharedConnection.Connection.ClearCookies();
			
			disconnectFacebookAccount(); //disconnect facebook account
		}
	};
	
	private OnItemClickListener onAutoLocationClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			String addresses = (String) adapterView.getAdapter().getItem(position);
			// The typed text may have narrowed the dropdown: index the full lists by the picked text.
			position = suggestedArray.indexOf(addresses);
			// indexOf returns the first match, so when two results share the same "name, country"
			// text, the ids of the first one are used.
			countryCode = suggestedArrayCountryCode.get(position);//setCountryCode
			geonameId = suggestedArrayGeonameId.get(position);//setGeonameid
			
			// setText fires the text watcher, which sets isTryingInputHomeTown to true, so the
			// flag is cleared on the next line after it, or saving would stay blocked.
			accountHometown.setText(addresses);
			isTryingInputHomeTown = false;
		}
	};		
	
	private OnClickListener onChangeDataClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The two tabs swap the panels and the view22 and view23 views, and mark the active
			// tab's text with textColor and the other with grey.
			viewChangeData.setVisibility(View.VISIBLE);
			viewChangePassword.setVisibility(View.INVISIBLE);
			view22.setVisibility(View.VISIBLE);
			view23.setVisibility(View.INVISIBLE);
			
			btn_changeData.setTextColor(getResources().getColor(R.color.textColor));
			btn_changePassword.setTextColor(getResources().getColor(R.color.grey));
		}
	};
				
	private OnClickListener onChangePasswordClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewChangeData.setVisibility(View.INVISIBLE);
			viewChangePassword.setVisibility(View.VISIBLE);
			view22.setVisibility(View.INVISIBLE);
			view23.setVisibility(View.VISIBLE);
			
			btn_changeData.setTextColor(getResources().getColor(R.color.grey));
			btn_changePassword.setTextColor(getResources().getColor(R.color.textColor));
		}
	};
	
	private OnClickListener onChangeHowTravelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each picker gets isEditAccount true and the current mask or value, so it can start
			// from the existing choice.
			DialogFragment newFragment = new PickerHowTravelFragment();
			Bundle args = new Bundle();
			args.putBoolean("isEditAccount", true);
			args.putInt("bitHowTravel", bitHowTravel);
			newFragment.setArguments(args);
			newFragment.show(getSupportFragmentManager(), "howtravel");
		}
	};
	
	private OnClickListener onChangePlacesClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogFragment newFragment = new PickerLikePlacesFragment();
			Bundle args = new Bundle();
			newFragment.setArguments(args);
			args.putBoolean("isEditAccount", true);
			args.putInt("bitPlaces", bitPlaces);
			newFragment.show(getSupportFragmentManager(), "places");
		}
	};							
	
	private OnClickListener onChangeBirthdayClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogFragment newFragment = new PickerBirthYearFragment();
			Bundle args = new Bundle();
			args.putBoolean("isEditAccount", true);
			newFragment.setArguments(args);
			newFragment.show(getSupportFragmentManager(), "birthyear");
		}
	};
	
	public OnClickListener onFemaleClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setGender("female");
		}
	};
	
	public OnClickListener onMaleClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setGender("male");
		}
	};
		
	private OnClickListener onChangeBudgetClick = new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			
			DialogFragment newFragment = new PickerBudgetFragment();
			Bundle args = new Bundle();
			args.putBoolean("isEditAccount", true);
			args.putInt("bitBudget", bitBudget);
			newFragment.setArguments(args);
			
			newFragment.show(getSupportFragmentManager(), "budgetpicker");
		}
	};
	
	/**
	 * Rebuilds bitHowTravel and its label together from the three options, e.g. false, true, true
	 * gives 2 | 4 = 6. No argument may be null, since each is unboxed.
	 */
	public void fillHowTravel(Boolean option1, Boolean option2, Boolean option3)
	{
		bitHowTravel = 0;
		String text = getString(R.string.how_travel_)+" ";
		if(option1)
		{				
			text = text.concat(getString(R.string.with_family_)+" ");
			bitHowTravel |= 1;
		}
		if(option2)
		{
			text = text.concat(getString(R.string.with_partner_)+" ");
			bitHowTravel |= 2;
		}
		if(option3){
			text = text.concat(getString(R.string.alone)+" ");				
			bitHowTravel |= 4;
		}
		
		accountHowTravel.setText(text);	
	}
	
	/**
	 * Same scheme as fillHowTravel for seven place categories, bits 1 to 64; e.g. options 1 and 7
	 * give 1 | 64 = 65.
	 */
	public void fillPlace(Boolean option1, Boolean option2, Boolean option3, Boolean option4, Boolean option5, Boolean option6, Boolean option7)
	{
		bitPlaces = 0;
		String text = getString(R.string.like_places_)+" ";
		if(option1)
		{
			text = text.concat(getString(R.string.ak)+" ");
			bitPlaces |= 1;
		}
		if(option2)
		{					
			text = text.concat(getString(R.string.romantic_)+" ");
			bitPlaces |= 2;
		}
		if(option3)
		{					
			text = text.concat(getString(R.string.culture_)+" ");
			bitPlaces |= 4;
		}
		if(option4)
		{					
			text = text.concat(getString(R.string.party_)+" ");
			bitPlaces |= 8;
		}
		if(option5)
		{					
			text = text.concat(getString(R.string.extreme_)+" ");
			bitPlaces |= 16;
		}
		if(option6)
		{					
			text = text.concat(getString(R.string.beach_)+" ");						
			bitPlaces |= 32;
		}
		if(option7){					
			text = text.concat(getString(R.string.luxury_)+" ");
			bitPlaces |= 64;
		}								
		accountLikePlaces.setText(text);
	}
	
	/**
	 * Whatever text is placed here is sent as userBirthdate on save; empty text blocks saving.
	 */
	public void fillBirthYear(String text)
	{
		accountBirthday.setText(text);
	}
	
	/**
	 * Any value other than "male" selects female. The chosen button gets the background_gender
	 * drawable and white text, and the other is made transparent with black text.
	 */
	private void setGender(String gender){
		if(gender.equals("male")){
			eFemale.setBackgroundResource(android.R.color.transparent);
			eFemale.setTextColor(getResources().getColor(R.color.black));
			eMale.setBackgroundResource(R.drawable.background_gender);
			eMale.setTextColor(getResources().getColor(R.color.white));
			AccountActivity.gender = "male";
		}else{
			eMale.setBackgroundResource(android.R.color.transparent);
			eMale.setTextColor(getResources().getColor(R.color.black));
			eFemale.setBackgroundResource(R.drawable.background_gender);
			eFemale.setTextColor(getResources().getColor(R.color.white));
			AccountActivity.gender = "female";
		}
	}
	/**
	 * Shows the label after the budget prefix and stores the number that is sent; any value other
	 * than 99 counts as chosen.
	 */
	public void fillBudget(String text, int bit){
		
		accountBudget.setText(getString(R.string.budget_)+" "+text);
		bitBudget = bit;
	}
		
	/**
	 * Runs one user update request; the same task serves both the profile save and the password
	 * change.
	 */
	class EditUser extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		public EditUser(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			// The result is always null, so HandleCorrectResult receives null and must not read
			// it.
			DataManager.CurrentData.EditUser(params);			
			return null;
		}

		@Override
		public void HandleException(Exception exc) {
			Utils.ShowMessage(R.string.badMessageInfo, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// On success, shows the changed message and goes back to MainActivity with isLogged
			// true, clearing the activities above it.
			Utils.ShowMessage(R.string.changed, Gravity.CENTER);
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isLogged", true);
			startActivity(i);
		}
	}
					
}
