/*
 * Shows a seven-page tour in an image pager that is moved by two arrow controls, with a title,
 * description, page number and a row of seven dot images kept in step with the page. Each arrow
 * press reads the pager position, moves it one step, sets the texts from two string arrays at the
 * new index and calls setCircle to swap two dot images. Images come through ImagePagerAdapter,
 * which shares a bitmap LruCache sized from the heap; loadBitmap serves from that cache or starts
 * the adapter's worker task. The sign-up button opens registration.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.bitmaptools.ImagePagerAdapter;
import com.calvaren.bitmaptools.ImagePagerAdapter.BitmapWorkerTask;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.NonSwipeableViewPager;

public class TakeTourActivity extends BaseActivityWithRestart {
	public final static String EXTRA_IMAGE = "extra_image";

	public NonSwipeableViewPager mPager;
	/**
	 * Both image sets hold seven entries, matching the seven dot views and the setCircle cases. A
	 * different length would leave pages without a dot, or dots that are never reached.
	 */
	public static final Integer[] imageResIdsEn = { R.drawable.tt1, R.drawable.tt2,
			R.drawable.tt3, R.drawable.tt4, R.drawable.tt5, R.drawable.tt6,
			R.drawable.tt7 };
	/**
	 * Public, static and shared by every instance; the adapter's page count and the arrow bounds
	 * read its length.
	 */
	public static Integer[] imageResIds = imageResIdsEn;
	public static final Integer[] imageResIdsPl = { R.drawable.tt1, R.drawable.tt2,
			R.drawable.tt3pl, R.drawable.tt4pl, R.drawable.tt5pl, R.drawable.tt6pl,
			R.drawable.tt7pl };
	ImageView circle1;
	ImageView circle2;
	ImageView circle3;
	ImageView circle4;
	ImageView circle5;
	ImageView circle6;
	ImageView circle7;
	/**
	 * currentCircle marks the dot of the shown page, circle marks every other dot.
	 */
	Drawable currentCircle;
	Drawable circle;
	ImagePagerAdapter mAdapter;

	/**
	 * Created only in onCreate's non-restart path. loadBitmap reads it, so it needs that path to
	 * have run.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_take_tour);

		if (!isRestarting) {
			// imageResIds is static, so each tour sets it to the set of the current language. The
			// switch must stay before the adapter is built, because the page count is read from
			// this array.
			imageResIds = MethodManager.CurrentData.isPolishLanguageOfApp() ? imageResIdsPl : imageResIdsEn;
			View viewActionBar = findViewById(R.id.action_bar);
			
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			
			TextView tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(R.string.take_a_tour);
			
			final String[]  sliderTitles =getResources().getStringArray(R.array.columnTitle);
			
			final String[]  sliderDescs =getResources().getStringArray(R.array.columnDesc);
			
			currentCircle = getResources().getDrawable(R.drawable.circle_small);
			circle = getResources().getDrawable(R.drawable.circle_grey);
			
			circle1 = (ImageView)findViewById(R.id.circle1);
			circle2 = (ImageView)findViewById(R.id.circle2);
			circle3 = (ImageView)findViewById(R.id.circle3);
			circle4 = (ImageView)findViewById(R.id.circle4);
			circle5 = (ImageView)findViewById(R.id.circle5);
			circle6 = (ImageView)findViewById(R.id.circle6);
			circle7 = (ImageView)findViewById(R.id.circle7);
			 // Heap limit in kilobytes. For example, a 64 MB heap gives 65536 KB and a cache of
			 // 8192 KB, and sizeOf charges each bitmap its size divided by 1024.
			 final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		        // Use 1/8th of the available memory for this memory cache.
		        final int cacheSize = maxMemory / 8;

		        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		            @Override
		            protected int sizeOf(String key, Bitmap bitmap) {
		                // The cache size will be measured in kilobytes rather than
		                // number of items.
		                return (int) (ImagePagerAdapter.getSizeInBytes(bitmap)/ 1024);
		            }
		        };
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), TakeTourActivity.imageResIds.length, getApplicationContext(),mMemoryCache);
			mPager = (NonSwipeableViewPager)findViewById(R.id.sliderPhoto);
			// The pager takes 45% of the stored screen height; for example, a height of 1280 gives
			// round(576.0) = 576 pixels.
			mPager.getLayoutParams().height = (int)Math.round(DataManager.CurrentData.heightScreen*0.45);
			mPager.setAdapter(mAdapter);
			mPager.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}
				
			});
			Button btnSignUp = (Button)findViewById(R.id.signup);
			btnSignUp.setOnClickListener(onSignUpClick);
			
			final TextView sliderTitle = (TextView)findViewById(R.id.sliderTitle);
			final TextView sliderDesc = (TextView)findViewById(R.id.sliderDesc);
			final TextView sliderPage = (TextView)findViewById(R.id.sliderPage);
			RelativeLayout arrowRight = (RelativeLayout)findViewById(R.id.arrowR);
		// The guard stops at the last index, length - 1. The page label is 1-based, so moving from
		// item 0 to item 1 shows "2", which is currentItem + 2. The title and description arrays
		// are indexed by the new item, so they need at least as many entries as there are images.
		arrowRight.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				int currentItem = mPager.getCurrentItem();
				if(currentItem+1 != TakeTourActivity.imageResIds.length){
					mPager.setCurrentItem(currentItem+1);
					sliderPage.setText(String.valueOf(currentItem+2));
					sliderTitle.setText(sliderTitles[currentItem+1]);
					sliderDesc.setText(sliderDescs[currentItem+1]);
					setCircle(1,currentItem+1);
				}
			}
			
		});
		RelativeLayout arrowLeft = (RelativeLayout)findViewById(R.id.arrowL);
		// Stops at item 0. Moving from item 3 to item 2 shows "3", because the old index equals
		// the new item's 1-based number.
		arrowLeft.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				int currentItem = mPager.getCurrentItem();
				if(currentItem != 0){
					mPager.setCurrentItem(currentItem-1);
					sliderPage.setText(String.valueOf(currentItem));
					sliderTitle.setText(sliderTitles[currentItem-1]);
					sliderDesc.setText(sliderDescs[currentItem-1]);
					setCircle(0,currentItem-1);
				}
			}
			
		});
		}
	}
	
	/**
	 * currentItem is the new index. Direction 1 is a forward step, so the dot before it turns grey
	 * and its own dot becomes active: forward to 2 greys circle2 and marks circle3. Any other
	 * direction is a backward step, which greys the dot after it. Indexes with no case change
	 * nothing; the arrows never ask for forward to 0 or back to 6.
	 */
	protected void setCircle(int direction,int currentItem) {
		if(direction == 1){
		switch(currentItem){
		case 1:
			circle1.setImageDrawable(circle);
			circle2.setImageDrawable(currentCircle);
			break;
		case 2:
			circle2.setImageDrawable(circle);
			circle3.setImageDrawable(currentCircle);
			break;
		case 3:
			circle3.setImageDrawable(circle);
			circle4.setImageDrawable(currentCircle);
			break;
		case 4:
			circle4.setImageDrawable(circle);
			circle5.setImageDrawable(currentCircle);
			break;
		case 5:
			circle5.setImageDrawable(circle);
			circle6.setImageDrawable(currentCircle);
			break;
		case 6:
			circle6.setImageDrawable(circle);
			circle7.setImageDrawable(currentCircle);
			break;
		}
		}else{
			switch(currentItem){
			case 0:
				circle2.setImageDrawable(circle);
				circle1.setImageDrawable(currentCircle);
				break;
			case 1:
				circle3.setImageDrawable(circle);
				circle2.setImageDrawable(currentCircle);
				break;
			case 2:
				circle4.setImageDrawable(circle);
				circle3.setImageDrawable(currentCircle);
				break;
			case 3:
				circle5.setImageDrawable(circle);
				circle4.setImageDrawable(currentCircle);
				break;
			case 4:
				circle6.setImageDrawable(circle);
				circle5.setImageDrawable(currentCircle);
				break;
			case 5:
				circle7.setImageDrawable(circle);
				circle6.setImageDrawable(currentCircle);
				break;
			}
			}
	}

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	/**
	 * Uses the resource id as the cache key. On a miss it shows tt1 as a placeholder and starts
	 * the adapter's BitmapWorkerTask for that id, so mAdapter must already exist.
	 */
	public void loadBitmap(int resId, ImageView mImageView) {
	    final String imageKey = String.valueOf(resId);

	    final Bitmap bitmap = mMemoryCache.get(imageKey);
	    if (bitmap != null) {
	        mImageView.setImageBitmap(bitmap);
	    } else {
	        mImageView.setImageResource(R.drawable.tt1);
	        BitmapWorkerTask task = mAdapter.new BitmapWorkerTask(mImageView);
	        task.execute(resId);

	    }
	}
	private OnClickListener onSignUpClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent registerIntent = new Intent(getApplicationContext(),RegisterActivity.class);
			startActivity(registerIntent);
		}
		
	};
	/**
	 * Sets the analytics context to this activity before each start and stop call, unlike
	 * SearchPlaceActivity, which calls only start and stop.
	 */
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
