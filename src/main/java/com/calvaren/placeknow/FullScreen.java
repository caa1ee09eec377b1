/*
 * Fills the screen with one downloaded image. After the window is made title-less and full-screen,
 * the URL from the launching intent goes to a fresh ImageLoader, which puts the picture into the
 * layout's fullImage view. onStart and onStop report the screen to EasyTracker.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.tools.BaseActivityWithRestart;

/**
 * Shows the one image named by the "mImageUrl" extra over the whole screen, without title or
 * status bar. Back closes it.
 */
public class FullScreen extends BaseActivityWithRestart {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order
		// cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_full_screen);

		if (!isRestarting) {
			ImageView image = (ImageView) findViewById(R.id.fullImage);
			new ImageLoader(getApplicationContext()).DisplayImage(getIntent().getStringExtra("mImageUrl"), image);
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
