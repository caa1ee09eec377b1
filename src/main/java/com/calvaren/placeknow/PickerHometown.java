/*
 * Asks the user for a hometown in a top-aligned dialog with an autocomplete field. Once three or
 * more characters are typed, a PlacesTask queries the GeoNames search service in the background.
 * It fills three static parallel lists (label, country code, geonameId) that back the dropdown.
 * Picking a suggestion looks up its code and id, registers the user through
 * DataManager.CurrentData.RegisterUser with the cached Facebook profile, and on success starts
 * MainActivity with "isLogged" set. The view comes from onCreateView, which DialogFragment places
 * into the bare borderless dialog from onCreateDialog.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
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

public class PickerHometown extends DialogFragment {
	Boolean isTryingInputHomeTown;
	AutoCompleteTextView eHometown;
	/**
	 * The three lists are parallel: index i in each describes the same place. They are cleared
	 * together on each new query and filled together in onPostExecute, and because they are
	 * static, every instance shares them.
	 */
	public static ArrayList<String> suggestedArray=new ArrayList<String>();
	public static ArrayList<String> suggestedArrayCountryCode=new ArrayList<String>();
	public static ArrayList<String> suggestedArrayGeonameId=new ArrayList<String>();
	Context c;
	/**
	 * The latest query task, kept so that the next keystroke can cancel it.
	 */
	PlacesTask placesTask;
	ArrayAdapter<String> adapter;
	String addresses,geonameId,countryCode,sendNick,sendPassword,sendEmail,facebookId;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.picker_hometown, container);
		
		// Sets the gravity on the window's layout attributes so that the dialog appears at the top
		// of the screen.
		getDialog().getWindow().getAttributes().gravity = Gravity.TOP; 
		
		eHometown=(AutoCompleteTextView) view.findViewById(R.id.editHometown);
		
		// ArrayAdapter works on the list it is given, so clearing the adapter also empties
		// suggestedArray.
		adapter=new ArrayAdapter<String>(getActivity(),R.layout.autolay,suggestedArray);
		adapter.setNotifyOnChange(true);
				
		eHometown.setAdapter(adapter);
		
		eHometown.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				isTryingInputHomeTown=true;
				
				// isPerformingCompletion is true only while the widget itself writes a chosen
				// suggestion into the field, so that write starts no query. Otherwise more than
				// two characters are needed: "Ber" starts a query, "Be" does not.
				if(!eHometown.isPerformingCompletion())
				 {if(s.length()>2)
					{adapter.clear();
					suggestedArray.clear();
					suggestedArrayGeonameId.clear();
					suggestedArrayCountryCode.clear();
					// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older
					// query cannot append stale rows after the lists were cleared.
					if(placesTask!=null)
						placesTask.cancel(true);
					placesTask=new PlacesTask();
					placesTask.execute(s.toString());
					}
				 }
			}});
		
		eHometown.setOnItemClickListener(onAutoLocationClick);		
		
		// Focus the field and open the keyboard once the dialog is shown
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	
		    	eHometown.requestFocus();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(eHometown,InputMethodManager.SHOW_IMPLICIT);
				// After the focus request and showSoftInput, a synthetic down-then-up touch at 0,0
				// is dispatched to the field.
				eHometown.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				eHometown.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
						MotionEvent.ACTION_UP, 0, 0, 0));
				
		    }
		}, 200);
		
	    
	    return view;
	    
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog pickerHometown=new Dialog(getActivity(),R.style.Dialog_No_Border);
		
		return pickerHometown;
	}
	
	private AdapterView.OnItemClickListener onAutoLocationClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			Utils.HideKeyboard(getActivity());
			addresses = (String) arg0.getAdapter().getItem(arg2);
			// The typed text may have narrowed the dropdown: index the full lists by the picked text,
			// before setText fires the watcher, which clears them.
			arg2=suggestedArray.indexOf(addresses);
			countryCode=suggestedArrayCountryCode.get(arg2);
			geonameId=suggestedArrayGeonameId.get(arg2);
			// This runs outside the widget's own completion, so the watcher treats it as an edit:
			// it clears the lists, and because the label is longer than two characters, it starts
			// a new query for it.
			eHometown.setText(addresses);
			
			// Nick, email and Facebook id come from the cached Facebook login, which must have
			// completed before this dialog is used, or these dereferences throw.
			sendNick=DataManager.CurrentData.facebookResponse.user.userNick;
			sendPassword="xxxxxxx";
			sendEmail=DataManager.CurrentData.facebookResponse.user.userEmail;
			facebookId=DataManager.CurrentData.facebookUserId;
			
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("userNick",sendNick));
			nameValuePairs.add(new BasicNameValuePair("userPasswd",sendPassword));
			nameValuePairs.add(new BasicNameValuePair("userEmail",sendEmail));
			nameValuePairs.add(new BasicNameValuePair("userFacebookId",facebookId));
			// Read after setText, so this is the picked label, e.g. "Paris, France".
			nameValuePairs.add(new BasicNameValuePair("userHomeTown",eHometown.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("countryCode",countryCode));
			nameValuePairs.add(new BasicNameValuePair("geonameId",geonameId));
			nameValuePairs.add(new BasicNameValuePair("sendMail","1"));
			// The result is not awaited here; success is handled in
			// RegisterUser.HandleCorrectResult.
			new RegisterUser(getActivity()).execute(nameValuePairs);
		}
	};
	
	private class PlacesTask extends AsyncTask<String, Void, String> {
	    
	    /**
	     * Filled by doInBackground and read in onPostExecute. It stays null if the request or
	     * parse fails, and the loop there then adds nothing.
	     */
	    JSONArray ja;
	    
	    @Override
	    protected String doInBackground(String... s) {
	        
	      try {
	        // Restricts results to populated-place feature codes, at most 10 rows, whose names
	        // start with the typed text, URL-encoded as UTF-8.
	        URL geonamesUrl = new URL(
	            "http://api.geonames.org/searchJSON?featureCode=PPLC&featureCode=PPLA&featureCode=PPLA2&featureCode=PPLA3&featureCode=PPLA4&featureCode=PPL&username=YOUR_GEONAMES_USERNAME&maxRows=10&name_startsWith="
	                + URLEncoder.encode(s[0], "UTF-8"));
	        URLConnection tc = geonamesUrl.openConnection();
	        StringBuffer sb = new StringBuffer();
	        String line = "";
	        
	        // The reader, and with it the connection's stream, is closed also when a read fails.
	        try (BufferedReader in = new BufferedReader(new InputStreamReader(
	            tc.getInputStream()))) {
	          while ((line = in.readLine()) != null) {
	            sb.append(line);
	          }
	        }
	        // The response body is a JSON object whose "geonames" member holds the result array.
	        JSONObject jObject = new JSONObject(sb.toString());
	        ja = new JSONArray(jObject.getString("geonames")); 
	        
	      } catch (MalformedURLException e) {
	    	  e.printStackTrace();
	      } catch (IOException e) {
	    	  e.printStackTrace();
	      } catch (JSONException e) {
			e.printStackTrace();
		}
	      
	      // Always returns null; the results travel in ja instead.
	      return null;
	    }
	    
	    protected void onPostExecute(String result) {
	      super.onPostExecute(result);
	      // The dialog may be gone (dismissed or recreated) by now, and with it the activity.
	      if (getActivity() == null)
	    	  return;
	     
	      try {
	    	  // Each result appends one entry to all three lists, keeping them aligned. For
	    	  // example, name "Paris" and countryName "France" give the label "Paris, France".
	    	  for (int i = 0; ja != null && i < ja.length(); i++) {
			      JSONObject jo = (JSONObject) ja.get(i);
			      String data=jo.getString("name")+", "+jo.getString("countryName");
			      suggestedArray.add(data);
			      String dataGeonameId=jo.getString("geonameId");
			      suggestedArrayGeonameId.add(dataGeonameId);
			      String dataCountryCode=jo.getString("countryCode");
			      suggestedArrayCountryCode.add(dataCountryCode);
			      
				  }
		     
	      } 
	      catch (JSONException e) {
	        e.printStackTrace();
	      }
	      finally
	      {
	    	  
	    	  // Runs even after a parse error. A fresh adapter is bound over the same list so that
	    	  // the dropdown shows the refilled rows, and the adapter field is updated so that the
	    	  // watcher's next clear() reaches this adapter.
	    	  adapter=new ArrayAdapter<String>(getActivity(),R.layout.autolay,suggestedArray);
			
			  eHometown.setAdapter(adapter);
		      adapter.notifyDataSetChanged();  
	      }
	    }
	  }
	
	class RegisterUser extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public RegisterUser(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.RegisterUser(params);
			return null;
		}

		/**
		 * Errors are ignored: nothing is shown and the dialog stays open.
		 */
		@Override
		public void HandleException(Exception e) {
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP finishes every activity above an existing MainActivity in the task before
            // it is shown.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("isLogged", true);
            startActivity(i);
		}

	}
}
