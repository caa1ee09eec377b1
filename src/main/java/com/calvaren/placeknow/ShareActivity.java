/*
 * On first creation, reads the link from the intent, shows it and wires the back and share
 * buttons. When the base class is restarting the app, the layout is set but nothing is wired,
 * since this screen is already finishing. The link is kept in a field because the share click
 * reads it later.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.tools.BaseActivityWithRestart;

/**
 * Shows the photo link from the "linkToShare" extra (after an upload, or from a photo of the
 * user's own) and shares it as plain text through the apps the user picks (ACTION_SEND).
 */
public class ShareActivity extends BaseActivityWithRestart {

	/**
	 * Null when the intent has no linkToShare extra; the text view and the share intent then get
	 * null.
	 */
	String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);

		// isRestarting is set by the base onCreate, which has already called finish in that case.
		if (!isRestarting) {
			link = getIntent().getStringExtra("linkToShare");

			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(R.string.share);

			TextView linkText = (TextView) findViewById(R.id.linkToShare);
			linkText.setText(link);

			Button btnShare = (Button) findViewById(R.id.btnShare);
			btnShare.setOnClickListener(onShareClick);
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

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener onShareClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent send = new Intent(Intent.ACTION_SEND);
			// The plain text type means any app that accepts text is offered.
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, link);
			// The chooser lists the apps every time, even when the user has set a default for
			// sending text.
			startActivity(Intent.createChooser(send, getString(R.string.share)));
		}
	};
}
