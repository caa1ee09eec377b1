/*
 * A gate screen for actions that need an account. It reads an action-bar title and an integer
 * loginCode from the Intent. It offers three buttons: log in, sign up and take a tour. Login
 * passes loginCode on to LoginActivity and closes this screen. Sign-up and tour open on top of it
 * and leave it in the back stack.
 */
package com.calvaren.placeknow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class MustLoginActivity extends Activity {
	
	/**
	 * Comes from the "loginCode" extra, defaulting to 0 when the extra is absent. It is passed on
	 * unchanged to LoginActivity.
	 */
	int loginCode;
	
	 private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener()
	  {
	    @Override
	    public void onClick(View v)
	    {
	      finish();
	    }//onClick
	  };
	  
	  private View.OnClickListener onLoginClick = new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
	    		loginIntent.putExtra("loginCode", loginCode);
				startActivity(loginIntent);
				// Finishing after the start means pressing back on the login screen skips this
				// gate.
				finish();
	    	}
		};
		
		private View.OnClickListener onSignUpClick = new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		Intent registerIntent = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(registerIntent);
	    	}
		};
		
		private View.OnClickListener onTakeTourClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(getApplicationContext(), TakeTourActivity.class);
				startActivity(registerIntent);
			}
		};
	  
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		// This class extends plain Activity and has no isRestarting check, so the views are wired
		// on every create, including after a restart.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_must_login);
		
		Intent intent = getIntent();
		String titleActionBar = intent.getStringExtra("actionBarTitle");
		// No range check is made here. Any int, including the default 0, is forwarded as is.
		loginCode = intent.getIntExtra("loginCode", 0);
		
		View viewActionBar = findViewById(R.id.action_bar);
		Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		
		TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(titleActionBar);
		
		Button btnLogin = (Button)findViewById(R.id.login);
		btnLogin.setOnClickListener(onLoginClick);
		Button btnSignUp = (Button)findViewById(R.id.signup);
		btnSignUp.setOnClickListener(onSignUpClick);
		Button btnTakeTour = (Button)findViewById(R.id.takeatour);
		btnTakeTour.setOnClickListener(onTakeTourClick);
	 }
	 
	@Override
	 public void onStart() {
	     super.onStart();
	     EasyTracker.getInstance().setContext(this);
	     EasyTracker.getInstance().activityStart(this);
	}
			 
	@Override
	 public void onStop() {
	     super.onStop();
	     EasyTracker.getInstance().setContext(this);
	     EasyTracker.getInstance().activityStop(this);
	}
}
