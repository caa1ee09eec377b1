/*
 * Shows the detail screen for one travel offer, picked by the "itemPosition" intent extra from the
 * offer list in DataManager.CurrentData. onCreate does all setup only when isRestarting is false.
 * It builds a photo ViewPager fed by ImagePagerAdapter, shows the logo, the HTML description and
 * the best-trip facts, and turns the detail response's trips into OfferActionView rows. Two tab
 * buttons switch between layout1 and layout2. The booking buttons copy the best trip into shared
 * DataManager state before opening TravelRegisterActivity. The lifecycle methods check the same
 * flag before using mImageFetcher, because the fetcher is created only in that branch.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.bitmaptools.ImageCache;
import com.calvaren.bitmaptools.ImageFetcher;
import com.calvaren.data.DataManager;
import com.calvaren.data.Trip;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.OfferActionView;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

public class DetailQTravel extends BaseActivityWithRestart 
{
	public ImageLoader 	imageLoader;
	/**
	 * Created in onCreate with half the longer screen edge as its size, and left null when the
	 * activity is restarting.
	 */
	private ImageFetcher mImageFetcher;
    /**
     * Intent key for the page the pager opens on; the default of -1 means no such extra, so the
     * pager stays on page 0.
     */
    public static final String EXTRA_IMAGE = "extra_image";
    private static final String IMAGE_CACHE_DIR = "images";
    private ImagePagerAdapter mAdapter;
    public ViewPager mPager;
    PagerContainer mContainer;
    /**
     * Index into the offer list, defaulting to 0 when the intent has no "itemPosition". The pager
     * adapter and the booking click still read it after onCreate, so it must stay valid while the
     * activity lives.
     */
    int itemPosition = 0;
    LinearLayout layout1, layout2;
    View view22, view23;
	Button btnWyjazd, btnTransport, btnRight;
	TextView tvTitle;
		 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects a window feature request once content
		// has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.detail_qtravel);

		// All views, listeners and the fetcher are set up only on this path, so a restarting
		// instance keeps every field at its default.
		if (!isRestarting)
		{
		    Intent intent = getIntent();
	        itemPosition = intent.getIntExtra("itemPosition", itemPosition);
		    
	
		    DisplayMetrics displaymetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			// use the longer screen edge
			if(height<width) height=width;
			int new_height = height/2;
	
		    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
	        // Sets the memory-cache share of the "images" cache to 0.25.
	        cacheParams.setMemCacheSizePercent(0.25f);
	
	        mImageFetcher = new ImageFetcher(this, new_height);
	        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	        mImageFetcher.setImageFadeIn(false);

		    mContainer = (PagerContainer) findViewById(R.id.pager_container);
			// Set the pagerAdapter that will create the individual pages
		    mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_photos.o_photo_link.size());
		    
		    // The page count passed above is the size of the offer's photo link list, read once
		    // when the adapter is built.
		    mPager = mContainer.getViewPager();
		    mPager.setAdapter(mAdapter);
		    
		    mPager.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Stops the parent from intercepting touches so that horizontal swipes reach
					// the pager; returning false still lets the pager handle the event.
					mPager.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			  });
		    
		    float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		    // Converts 100dp to pixels, with the +0.5 making the int cast round. Example: density
		    // 2.0 gives 200.5, which becomes 200.
		    int dpAsPixels = (int) (100*scale + 0.5f);

		    mPager.getLayoutParams().height = dpAsPixels;
		    mPager.getLayoutParams().width = DataManager.CurrentData.widthScreen / 3;
		    // The pager is a third of the stored screen width. Keeping three pages alive on each
		    // side and turning off child clipping lets neighbouring photos be drawn next to the
		    // current one.
		    mPager.setOffscreenPageLimit(3);
		    mPager.setPageMargin(15);
		    mPager.setClipChildren(false);
		    
			int imageIndex = getIntent().getIntExtra(EXTRA_IMAGE, -1);
			if (imageIndex != -1) {
			    mPager.setCurrentItem(imageIndex);
			}
		    
			
		    layout1 = (LinearLayout) findViewById(R.id.layout_f_1);
		    layout2 = (LinearLayout) findViewById(R.id.layout_f_2);
		    // INVISIBLE keeps layout2's space in the layout; the tab handlers later swap it with
		    // layout1.
		    layout2.setVisibility(View.INVISIBLE);
		    
		    view22 = findViewById(R.id.view22);
		    view23 = findViewById(R.id.view23);
		    
		    btnWyjazd = (Button) findViewById(R.id.btnWyjazd);
			btnWyjazd.setOnClickListener(onWyjazdClick);
			
		    btnTransport = (Button) findViewById(R.id.btnTransport);
			btnTransport.setOnClickListener(onTransportClick);
			
			View viewActionBar = findViewById(R.id.action_bar);
		    Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
		    btnLeft.setVisibility(View.VISIBLE);
		    btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		    tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
		    tvTitle.setText(DataManager.CurrentData.currentCityName);
		    btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
		    
			ViewTreeObserver vto1 = tvTitle.getViewTreeObserver(); 
			// Runs after each layout pass. It unregisters itself only once the title wraps to more
			// than one line; then it ellipsizes the title and hides the right button to free room.
			// A title that fits on one line keeps the listener active.
			vto1.addOnGlobalLayoutListener(new OnGlobalLayoutListener() 
			{
			     @SuppressWarnings("deprecation")
			     public void onGlobalLayout()
			     {
			    	 if (tvTitle.getLineCount()>1)
			         {
				    	 tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				         tvTitle.setEllipsize(TextUtils.TruncateAt.END);
				         btnRight.setVisibility(View.GONE);
			         }
			     }
			});
			
			TextView detailName = (TextView) findViewById(R.id.detailName);
		    ScalableImageView photoLogo = (ScalableImageView) findViewById(R.id.imgLogoTour);
		    imageLoader = new ImageLoader(getApplicationContext());
		    TextView desc = (TextView) findViewById(R.id.desc);
		    

		    detailName.setText(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_details.o_name);
		    // Stores the offer name and code in DataManager fields that outlive this screen.
		    DataManager.CurrentData.tytulWycieczkiDoFormularza=DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_details.o_name;
		    DataManager.CurrentData.kodWycieczkiDoFormularza=DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_details.o_code;
		    imageLoader.DisplayImage(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_details.o_tourop_big_logo, photoLogo);
		    // The description comes from qtravelDetail, a separate response from the qtravel offer
		    // list used above.
		    desc.setText(Html.fromHtml(DataManager.CurrentData.qtravelDetail.qtravel.response.offer.o_desc));
		    
		    // Both the trips object and its list are checked first. Each Trip then becomes one
		    // OfferActionView appended to layout2 in list order.
		    if (DataManager.CurrentData.qtravelDetail.qtravel.response.trips!=null)
			    if (Utils.NotEmpty(DataManager.CurrentData.qtravelDetail.qtravel.response.trips.trip))
			    {
				    for (Trip item : DataManager.CurrentData.qtravelDetail.qtravel.response.trips.trip)
				    {
				    	OfferActionView offerAction = new OfferActionView(getApplicationContext());
				    	offerAction.setAction(item);
				    	layout2.addView(offerAction);
				    }
			    }
		    
		    Button btnRezerwujBestOffer = (Button) findViewById(R.id.btnRezerwujBestOffer);
			// Both booking buttons share one listener, so they behave the same.
			btnRezerwujBestOffer.setOnClickListener(onRezerwujFormularzClick);
			Button btnRezerwujBestOffer2 = (Button) findViewById(R.id.btnRezerwujBestOffer2);
			btnRezerwujBestOffer2.setOnClickListener(onRezerwujFormularzClick);
			
			TextView transport = (TextView) findViewById(R.id.transport);
			TextView wyzywienie = (TextView) findViewById(R.id.wyzywienie);
			TextView osoba = (TextView) findViewById(R.id.osoba);
			TextView termin= (TextView) findViewById(R.id.termin);
			TextView price= (TextView) findViewById(R.id.price);

			TextView transport2 = (TextView) findViewById(R.id.transport2);
			TextView wyzywienie2 = (TextView) findViewById(R.id.wyzywienie2);
			TextView osoba2 = (TextView) findViewById(R.id.osoba2);
			TextView termin2= (TextView) findViewById(R.id.termin2);
			TextView price2= (TextView) findViewById(R.id.price2);
			
			String period;
			
			// Integer.valueOf throws NumberFormatException if the period text is not an integer.
			// Example: "1" gives "1 dzień" and "7" gives "7 dni".
			if (Integer.valueOf(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_period) == 1)
			{
				period = DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_period + " dzień";
			}
			else
			{
				period = DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_period + " dni";
			}

			
			
			// The date, period and price are written to both sets of views, the unsuffixed ones
			// and the "2" ones.
			termin.setText(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_datefr + ", " + period);
			termin2.setText(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_datefr + ", " + period);
			price.setText(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_price + " " + DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_currency);
			price2.setText(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_price + " " + DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_currency);

			String dojazd = DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_trans;
			if (Utils.NotEmpty(dojazd))
			{
				// Only an exact match of "własny" gets the "dojazd " prefix; any other value is
				// shown unchanged. Empty transport hides the views with INVISIBLE, keeping their
				// space, while empty meal text uses GONE.
				if (dojazd.equals("własny"))
				{
					transport.setText("dojazd " + dojazd);
					transport2.setText("dojazd " + dojazd);
				}
				else
				{
					transport.setText(dojazd);
					transport2.setText(dojazd);
				}
			}
			else
			{
				transport.setVisibility(View.INVISIBLE);
				transport2.setVisibility(View.INVISIBLE);
			}
			
			if (Utils.NotEmpty(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_mainte))
			{
				wyzywienie.setText(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_mainte);
				wyzywienie2.setText(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_mainte);
			}
			else
			{
				wyzywienie.setVisibility(View.GONE);
				wyzywienie2.setVisibility(View.GONE);
			}
			
			String person = DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best.o_b_person;
			// Stores the parsed count in DataManager.personFromDb; text that is not an integer
			// throws NumberFormatException here, before any label is set.
			DataManager.CurrentData.personFromDb = Integer.valueOf(person);
			
			if (Integer.valueOf(person) == 1)
			{
				person = person + " osoba";
			}
			else if (Integer.valueOf(person) > 1 & Integer.valueOf(person) < 5)
			{
				person = person + " osoby";
			}
			else
			{
				person = person + " osób";
			}
			
			osoba.setText(person);
			osoba2.setText(person);
			
			TextView txtCall = (TextView) findViewById(R.id.btnCall);
		
			// The shown number is chosen by checking isThatManta first, then isThatLark, then the
			// general number. onCallClick uses the same order, so the number shown matches the
			// number dialled.
			if (MethodManager.CurrentData.isThatManta())
			{
				txtCall.setText(DataManager.CurrentData.startUp.qtravel_phoneMark);
			}
			else if (MethodManager.CurrentData.isThatLark())
			{
				txtCall.setText(DataManager.CurrentData.startUp.qtravel_phoneLark);
			}
			else
			{
				txtCall.setText(DataManager.CurrentData.startUp.qtravel_phoneAll);
			}
			
			RelativeLayout layPhone = (RelativeLayout) findViewById(R.id.layPhone);
			layPhone.setOnClickListener(onCallClick);
		}
	}
	 
	 /**
	  * Closes this screen and returns to the previous activity.
	  */
	 private OnClickListener onActionBarBtnLeftClick = new OnClickListener() 
	 { 
		 @Override
		public void onClick(View v) 
     	{ 
			 finish();
		} 
	 };
	 
	 private OnClickListener onCallClick = new OnClickListener() 
	 { 
			@Override
	 		public void onClick(View v) 
	     	{
				// Repeats the display branch in onCreate, so each case dials the number that the
				// call text shows.
				if (MethodManager.CurrentData.isThatManta())
				{
					MethodManager.CurrentData.call(DataManager.CurrentData.startUp.qtravel_phoneMark, getApplicationContext());
				}
				else if (MethodManager.CurrentData.isThatLark())
				{
					MethodManager.CurrentData.call(DataManager.CurrentData.startUp.qtravel_phoneLark, getApplicationContext());
				}
				else
				{
					MethodManager.CurrentData.call(DataManager.CurrentData.startUp.qtravel_phoneAll, getApplicationContext());
				}
			}
	 };
	 private OnClickListener onRezerwujFormularzClick = new OnClickListener() 
	 { 
		@Override
		public void onClick(View v) 
     	{ 
			// Reads the best trip at click time from the current itemPosition, then starts the
			// registration screen with the "BestTrip" flag set to true.
			DataManager.CurrentData.bestTripDoFormularza = DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_best;
			Intent intent = new Intent(getApplicationContext(),TravelRegisterActivity.class);
			intent.putExtra("BestTrip", true);
			startActivity(intent);
			
		} 
	 };
	 
	 private OnClickListener onWyjazdClick = new OnClickListener() 
	 { 
		@Override
		public void onClick(View v) 
     	{ 
				// Shows layout1 and hides layout2, gives this button the highlight colour, and
				// moves the marker from view23 to view22; onTransportClick does the mirror image.
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.INVISIBLE);
				
				btnWyjazd.setTextColor(getResources().getColor(R.color.textColor));
				btnTransport.setTextColor(getResources().getColor(R.color.detail));
				
				view22.setVisibility(View.VISIBLE);
				view23.setVisibility(View.INVISIBLE);
		}
	 };
	 
	 private OnClickListener onTransportClick = new OnClickListener() 
	 { 
		@Override
		public void onClick(View v) 
     	{ 
				layout1.setVisibility(View.INVISIBLE);
				layout2.setVisibility(View.VISIBLE);
				
				btnWyjazd.setTextColor(getResources().getColor(R.color.detail));
				btnTransport.setTextColor(getResources().getColor(R.color.textColor));
				
				view22.setVisibility(View.INVISIBLE);
				view23.setVisibility(View.VISIBLE);
		}
	 };
	 


    @Override
    public void onStart() 
    {
        super.onStart();
        // The tracker's context is set before each start and stop call, so the events are recorded
        // against this activity.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() 
    {
        super.onStop();
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Lets the fetcher's loading tasks run again after onPause told them to exit early. The
        // check is needed because the fetcher is null when restarting.
        if (!isRestarting)
        {
        	mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    	if (!isRestarting)
        {
	        // Makes pending image tasks stop early and flushes the cache while the screen is not
	        // visible.
	        mImageFetcher.setExitTasksEarly(true);
	        mImageFetcher.flushCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A restarting instance never made the fetcher.
        if (!isRestarting)
        	mImageFetcher.closeCache();
    }

    /**
     * Returns null when the instance was restarting, because onCreate did not create the fetcher.
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }
    
    /**
     * The state adapter keeps only saved state for pages it removes, so photo fragments are
     * created again through getItem when they come back into range.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Looks up the photo link on every call from the current itemPosition and the shared
            // offer list. A position at or past the list size would throw
            // IndexOutOfBoundsException.
            return ImageDetailFragment2.newInstance(DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(itemPosition).o_photos.o_photo_link.get(position).link);
        }
    }  
}
