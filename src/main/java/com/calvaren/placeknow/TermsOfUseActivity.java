/*
 * On first creation, sets the back button and a title, then uses the "bon" extra to decide which
 * terms to show: the voucher terms held in DataManager, or the text already in the layout. Nothing
 * is downloaded here, so voucher terms appear only if DataManager already holds them.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

/**
 * Shows the terms of use (opened from registration). With the boolean extra "bon" (from
 * BonActivity) it shows instead the voucher terms that came with the voucher,
 * DataManager.CurrentData.bon.bonTerms, or "no data" when there are none.
 */
public class TermsOfUseActivity extends BaseActivityWithRestart {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms_of_use);

		if (!isRestarting) {
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			// The title view is set in both branches below.
			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);

			TextView terms = (TextView) findViewById(R.id.termsText);
			// A missing extra counts as false, so the app's terms are the default.
			if (getIntent().getBooleanExtra("bon", false)) {
				tvTitle.setText(R.string.bon_title);
				// A missing voucher and empty terms both fall through to the no-data text.
				if (DataManager.CurrentData.bon != null
						&& Utils.NotEmpty(DataManager.CurrentData.bon.bonTerms))
					terms.setText(DataManager.CurrentData.bon.bonTerms);
				else
					terms.setText(R.string.nodata);
			} else {
				// The app's own terms are the layout's text.
				tvTitle.setText(R.string.app_name);
			}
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
}
