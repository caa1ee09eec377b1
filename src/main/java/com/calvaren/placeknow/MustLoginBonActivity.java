/*
 * A login prompt without the tour button. It always passes login code 39, instead of reading one
 * from the Intent. It joins two string resources into one line and makes a fixed character range
 * in it clickable and coloured. Tapping that range opens an email chooser addressed to a fixed
 * contact address. If no app can handle the request, it shows the no_client string.
 */
package com.calvaren.placeknow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public class MustLoginBonActivity extends Activity {
	
	/**
	 * Set once in onCreate and read by onLoginClick when building the login Intent.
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
				// The prompt closes once login starts. Sign-up, by contrast, leaves it open.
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
	  
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_must_login_bon);
		
		loginCode = 39;
		
		View viewActionBar = findViewById(R.id.action_bar);
		Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		
		Button btnLogin = (Button)findViewById(R.id.login);
		btnLogin.setOnClickListener(onLoginClick);
		Button btnSignUp = (Button)findViewById(R.id.signup);
		btnSignUp.setOnClickListener(onSignUpClick);
		
		//MAIL		
	    String tekst = getResources().getString(R.string.bon_kontakt_tekst) + " " + getResources().getString(R.string.bon_email_tekst);
		 
		 SpannableString ss = new SpannableString(tekst);
		 ClickableSpan clickableSpan = new ClickableSpan() {         
		                    @Override
		                    public void onClick(View view) 
		                    {
		    				// sendEmail declares checked exceptions that it never actually throws.
		    				// They are caught here only to satisfy the compiler's check, and
		    				// printed.
		    				try {
		    					sendEmail();
		    				} catch (FileNotFoundException e) {
		    					e.printStackTrace();
		    				} catch (UnsupportedEncodingException e) {
		    					e.printStackTrace();
		    				}
		                    }
		                 };
		 
		 // The span covers offsets 52 up to, but not including, 73: 21 characters. The joined text
		 // must be at least 73 characters long, or setSpan throws. If either resource changes
		 // length, for example in a translation, the link moves to other characters.
		 ss.setSpan(clickableSpan, 52, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 
		 // The same range is coloured with textColor. With EXCLUSIVE_EXCLUSIVE, text inserted at
		 // either edge of the range is not included in the span.
		 ss.setSpan( new ForegroundColorSpan(getResources().getColor(R.color.textColor)), 52, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 
		 TextView textView = (TextView)findViewById(R.id.bon_email);
		 textView.setText(ss);
		 // Without LinkMovementMethod, taps on the TextView are not routed to the ClickableSpan.
		 textView.setMovementMethod(LinkMovementMethod.getInstance());
		
	 }
	
	private void sendEmail() throws FileNotFoundException, UnsupportedEncodingException {
		
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contact@mail.example"});
		try {
		    // The chooser lets the user pick a mail app each time, instead of using a default.
		    startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		    // Reached when no installed app can handle the Intent. The user gets a short message
		    // instead of the exception.
		    Toast.makeText(getApplicationContext(), getString(R.string.no_client), Toast.LENGTH_SHORT).show();
		}			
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
