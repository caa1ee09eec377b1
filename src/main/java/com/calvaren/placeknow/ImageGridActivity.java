/*
 * Hosts the photo grid under an action bar. onCreate sets the title from the intent and shows the
 * sort button only for city photos. It adds one ImageGridFragment unless a restored one already
 * sits under the tag. The sort button looks that fragment up by the same tag and hands its current
 * sortOption to a PickerSortPhotos dialog, whose choice flows back to the fragment. A layout
 * listener hides the sort button as soon as the title wraps.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;

/**
 * Photo grid screen titled with the "NameAndCount" extra. The grid itself is ImageGridFragment,
 * kept under the tag "ImageGridActivity", where PickerSortPhotos looks for it. City photos
 * (isFromMyPhotos false) can be sorted from the right action bar button; the user's own photos
 * cannot.
 */
public class ImageGridActivity extends BaseActivityWithRestart {

	/**
	 * Tag of the grid fragment; both the duplicate check and the sort click look the grid up by
	 * this value.
	 */
	private static final String TAG = "ImageGridActivity";

	Button btnRight;
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);

		if (!isRestarting) {
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(getIntent().getStringExtra("NameAndCount"));

			btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
			// For the user's own photos the right button is neither shown nor given a click
			// handler here.
			if (!DataManager.CurrentData.isFromMyPhotos) {
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText(R.string.sort);
				btnRight.setTextColor(getResources().getColor(R.color.white));
				btnRight.setOnClickListener(onActionBarBtnRightClick);
			}

			// The listener runs on every layout pass until the title is seen on two or more lines;
			// only then does it remove itself, so a title that fits on one line keeps it
			// registered.
			ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override // when title row is more than 1 row, then we must hide right button and ellipsis title text
				public void onGlobalLayout() {
					if (tvTitle.getLineCount() > 1) {
						tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						tvTitle.setEllipsize(TextUtils.TruncateAt.END);
						btnRight.setVisibility(View.GONE);
					}
				}
			});

			// A grid already restored with the activity is kept, so it is added only once.
			FragmentManager fm = getSupportFragmentManager();
			if (fm.findFragmentByTag(TAG) == null) {
				fm.beginTransaction()
						.add(R.id.gridFrame, new ImageGridFragment(), TAG)
						.commit();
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

	/**
	 * Opens the sort picker seeded with the grid's current order. Its OK calls
	 * ImageGridFragment.sortList.
	 */
	private OnClickListener onActionBarBtnRightClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The fragment is fetched by tag on each click rather than kept in a field, so a grid
			// restored by the fragment manager is the one used.
			ImageGridFragment grid = (ImageGridFragment) getSupportFragmentManager()
					.findFragmentByTag(TAG);
			DialogFragment newFragment = new PickerSortPhotos();
			Bundle args = new Bundle();
			// This is 0 until a sort has been picked, since the grid's field starts at its
			// default.
			args.putInt("sortOption", grid.sortOption);
			newFragment.setArguments(args);
			newFragment.show(getSupportFragmentManager(), "sortphotospicker");
		}
	};
}
