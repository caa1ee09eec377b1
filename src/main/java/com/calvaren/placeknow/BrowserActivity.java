/*
 * Shows the page from the url extra in a WebView with JavaScript, zoom and a wide viewport. A
 * loading dialog covers the view until a page finishes. Unless panorama is requested, the right
 * action-bar button navigates back in the WebView history. When loty is requested and the app
 * language is Polish, a phone row appears; its displayed and dialled number depends on the device
 * type, checked for manta, then lark, then anything else.
 */
package com.calvaren.placeknow;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;

public class BrowserActivity extends BaseActivityWithRestart {
	WebView mWebView;
	ProgressDialog progressBar;
	String url;
	Boolean mPanorama;
	Boolean mLoty;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_browser);

		if (!isRestarting) {
			
			Intent intent = getIntent();
			url = intent.getStringExtra("url");
			mPanorama = intent.getBooleanExtra("panorama", false);
			mLoty = intent.getBooleanExtra("loty", false);
			
			// actionBar
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			// Shown before loading starts and kept final so the WebView client can dismiss it.
			// Only the first finished page dismisses it; later pages never show it again.
			final ProgressDialog pd = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
			
			// With panorama the right button is not set up and keeps whatever the layout defines.
			if (!mPanorama){
				Button btnRight = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_right);
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setTextColor(this.getResources().getColor(R.color.white));
				btnRight.setText(R.string.back_www);
				btnRight.setOnClickListener(onActionBarBtnRightClick);
			}
			
			mWebView = (WebView) findViewById(R.id.webview);

			WebViewClient yourWebClient = new WebViewClient() {
				// Override page so it's load on my view only
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return !url.contains(url);
				}
				
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Refuse pages with invalid SSL certificates
					handler.cancel();
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					if (pd.isShowing() && pd!=null) {
						pd.dismiss();
					}
				}
			};
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			// The page starts at 50 percent scale; overview mode and the wide viewport then fit
			// the page width.
			mWebView.setInitialScale(50);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setWebViewClient(yourWebClient);
			mWebView.loadUrl(url);
			
			//call
			if (mLoty && MethodManager.CurrentData.isPolishLanguageOfApp()){
				RelativeLayout layPhone = (RelativeLayout) findViewById(R.id.layPhone);
				layPhone.setVisibility(View.VISIBLE);
				layPhone.setOnClickListener(onCallClick);
				TextView txtCall = (TextView) findViewById(R.id.btnCall);
				// The number shown follows the same manta, lark, other order as onCallClick, so
				// the text and the dialled number match.
				if (MethodManager.CurrentData.isThatManta())
				txtCall.setText(DataManager.CurrentData.startUp.ticket_phoneMark);
				else
					if (MethodManager.CurrentData.isThatLark())
						txtCall.setText(DataManager.CurrentData.startUp.ticket_phoneLark);
					else
						txtCall.setText(DataManager.CurrentData.startUp.ticket_phoneAll);
			}
		}
	}
	
	/**
	 * Dials the ticket phone number chosen by device type, through MethodManager with the
	 * application context.
	 */
	private View.OnClickListener onCallClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (MethodManager.CurrentData.isThatManta())
				MethodManager.CurrentData.call(DataManager.CurrentData.startUp.ticket_phoneMark, getApplicationContext());
			else 
				if (MethodManager.CurrentData.isThatLark())
					MethodManager.CurrentData.call(DataManager.CurrentData.startUp.ticket_phoneLark, getApplicationContext());
				else
					MethodManager.CurrentData.call(DataManager.CurrentData.startUp.ticket_phoneAll, getApplicationContext());
		}
	};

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
	
	// headerBar listeners
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener onActionBarBtnRightClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves one step back in the WebView's own history rather than leaving the activity.
			mWebView.goBack();
		}
	};
}
