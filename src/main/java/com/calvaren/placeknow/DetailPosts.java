/*
 * Shows the single post held in DataManager.CurrentData.singlePost: its title, content, author
 * name, hometown, avatar and flag, an optional link button, and a swipeable gallery of the post's
 * photos loaded through a cached ImageFetcher. Two actions need a login: sending a message, which
 * runs DownloadMessageTalkFromCommunity and then opens TalkActivity, and liking, which runs the
 * LubieTo request. A user who is not logged in is sent to MustLoginActivity with a loginCode of 20
 * (message) or 38 (like). If this activity's own intent carries one of those codes, onCreate runs
 * the matching action at once. All setup is skipped while isRestarting is true, and the lifecycle
 * methods check the same flag before touching the fetcher.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.bitmaptools.ImageCache;
import com.calvaren.bitmaptools.ImageFetcher;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class DetailPosts extends BaseActivityWithRestart {
	public  ImageLoader imageLoader ;
	Button btnMore;
	Button btnSendMessage;
    Button btnLubie;
	Button btnRight;
    private ImageFetcher mImageFetcher;
	private ImagePagerAdapter mAdapter;
	public ViewPager mPager;
	public static final String EXTRA_IMAGE = "extra_image";
	private static final String IMAGE_CACHE_DIR = "images";
	TextView tvTitle;
	/**
	 * Read from the "loginCode" intent extra, defaulting to 0; only 20 and 38 trigger an action in
	 * onCreate.
	 */
	int loginCode;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_posts);
        
        // Everything below runs only on a normal start, so during a restart mImageFetcher stays
        // null; onDestroy checks for null and onResume/onPause check isRestarting for that reason.
        if(!isRestarting){
        
	    	imageLoader = new ImageLoader(getApplicationContext());
	    	
	    	btnSendMessage = (Button) findViewById(R.id.btnSendMessage);
	    	btnSendMessage.setOnClickListener(onSendMessageClick);
	    	btnMore = (Button)findViewById(R.id.btnMore);
	   	
	    	final TextView title = (TextView) findViewById(R.id.textP);
	    	// A post without a title shows its content in the title view instead, cut to one line
	    	// with a trailing ellipsis.
	    	if (Utils.NotEmpty(DataManager.CurrentData.singlePost.post.entryPostTitle)) title.setText(DataManager.CurrentData.singlePost.post.entryPostTitle);
	    	else
	    	{
	    		title.setText(DataManager.CurrentData.singlePost.post.entryContent);
	    		title.setEllipsize(TextUtils.TruncateAt.END);
	    		title.setSingleLine();
	    	}
	    	
	    	TextView content = (TextView) findViewById(R.id.textViewInfo);
	    	content.setText(DataManager.CurrentData.singlePost.post.entryContent);
	    	
	    	TextView namePerson = (TextView)findViewById(R.id.namePerson); 
	    	namePerson.setText(DataManager.CurrentData.singlePost.post.userName);
	    	
	    	TextView hometown = (TextView)findViewById(R.id.hometown); 
	    	hometown.setText(DataManager.CurrentData.singlePost.post.userHomeTown);
	    	// The button's label is the URL itself; onMoreClick reads it back from the label, so
	    	// changing this text changes the address that is opened.
	    	if(Utils.NotEmpty(DataManager.CurrentData.singlePost.post.entryUrl))  {
		    	btnMore.setText(DataManager.CurrentData.singlePost.post.entryUrl);
	            btnMore.setOnClickListener(onMoreClick);
	    	} else btnMore.setVisibility(View.GONE);
	    	if(Utils.NotEmpty(DataManager.CurrentData.singlePost.post.userAvatar))  {
	            ScalableImageView scaleAvatar =(ScalableImageView) findViewById(R.id.avatar);
	    		// The avatar is loaded by the lazy ImageLoader, while the flag below comes
	    		// straight from DataManager's GetBitmap.
	    		imageLoader.DisplayImage(DataManager.CurrentData.singlePost.post.userAvatar, scaleAvatar);
	    	}
	    	
	    	if(Utils.NotEmpty(DataManager.CurrentData.singlePost.post.userFlag))  {
	            ImageView flag =(ImageView) findViewById(R.id.flag);
	            flag.setImageBitmap( DataManager.CurrentData.GetBitmap(DataManager.CurrentData.singlePost.post.userFlag));

	    	}
	        
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
	        btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);
			btnRight = (Button)viewActionBar.findViewById(R.id.btn_action_bar_right);
			// Hide the right button when the title needs more than one line
			ViewTreeObserver vto = tvTitle.getViewTreeObserver(); 
			       // The listener stays registered until the title first lays out on more than one
			       // line. It then removes itself and hides the right button, and nothing in this
			       // class shows that button again.
			       vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			           @Override 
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
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;
	
		
			// The fetcher's target size is half the longer screen side, e.g. a 1280x720 display
			// gives 1280 / 2 = 640.
			int longest = height > width ? height : width;
			longest = longest/2;
	
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
	
			mImageFetcher = new ImageFetcher(this, longest);
			mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
			mImageFetcher.setImageFadeIn(false);
	
			// Set up ViewPager and backing adapter
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), DataManager.CurrentData.singlePost.post.entryPhotos.size());
			mPager = (ViewPager) findViewById(R.id.viewpager);
			mPager.setAdapter(mAdapter);
			mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
			// Keeps two pages on each side of the current one alive, so nearby photos are ready
			// before they are swiped in.
			mPager.setOffscreenPageLimit(2);
	
			// Start at the requested image, if any
			int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
			if (extraCurrentItem != -1) {
				mPager.setCurrentItem(extraCurrentItem);
			}
			
			 loginCode = getIntent().getIntExtra("loginCode", 0);

	
			
	        // Runs the action the user chose before being sent to log in: 20 is the message
	        // button, 38 is the like button.
	        if (loginCode==20){
	        	goToMore();
	        }else	if (loginCode==38){
	        	goToLubieTo();
	        }
	        btnLubie = (Button) findViewById(R.id.btnLubieTo);
	        
	        // Label is the like string followed by the count, e.g. with 5 likes it reads "<lubie>
	        // (5 )".
	        String textForLubie =   getResources().getString(R.string.lubie) +" (" + DataManager.CurrentData.singlePost.post.likes + " )";
	       
	        btnLubie.setText(textForLubie);
	        
	        // A post already liked by this user gets a disabled button, so the like request cannot
	        // be sent twice from here.
	        if (DataManager.CurrentData.singlePost.post.likesAlreadyClick) disableBtnLubie();
	        else btnLubie.setOnClickListener(this.onLubieToClick);
        }
	}
    /**
     * The button is "disabled" only by dropping its listener and turning it blue; setEnabled is
     * never called.
     */
    private void disableBtnLubie(){
    	
    	btnLubie.setOnClickListener(null);
        btnLubie.setBackgroundColor(getResources().getColor(R.color.blue));
       
    }
	
    /**
     * Sends the current city id, the post's entry id and the fixed type "entry" to the like
     * request.
     */
    private void goToLubieTo(){
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singlePost.post.entryId)));
		nameValuePairs.add(new BasicNameValuePair("type", "entry"));
        
        new LubieTo(this).execute(nameValuePairs);
    }

    
    
	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with the activity's visible lifetime.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}
    @Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher finish its loads again after onPause told it to stop early.
        if(!isRestarting)
        	mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!isRestarting){
        	// Pending image work is asked to stop early and the cache is flushed while the
        	// activity is not in front.
        	mImageFetcher.setExitTasksEarly(true);
        	mImageFetcher.flushCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the restart case in which onCreate never created the fetcher.
        if (mImageFetcher != null)
        	mImageFetcher.closeCache();
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

	
    private OnClickListener onLubieToClick = new OnClickListener(){
        @Override
        public void onClick(View v){
           // Logged-in users send the like at once; others go to the login screen with code 38 so
           // the like can be replayed.
           if (DataManager.CurrentData.isLogged)
        	   goToLubieTo();
           else{
 	 	       Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
 	 	       intentMustLogin.putExtra("actionBarTitle", getString(R.string.posts));
  	           intentMustLogin.putExtra("loginCode", 38);
  	           startActivity(intentMustLogin);
           }
        }
    };
	private OnClickListener onActionBarBtnLeftClick = new  OnClickListener() {
		@Override
		public void onClick(View v) {
			// The left action-bar button just closes this screen.
			finish();
		}
	};
    private OnClickListener onMoreClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Button b =  (Button)v;
            // The address comes from the button's own label, set from entryUrl in onCreate.
            String url = b.getText().toString(); 
			Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
			i.putExtra("url",url);
			startActivity(i);
        }
    };
    private OnClickListener onSendMessageClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
           // Logged-in users open the conversation at once; others go to the login screen with
           // code 20.
           if (DataManager.CurrentData.isLogged)
        	   goToMore();
           else{
 	 	       Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
 	 	       intentMustLogin.putExtra("actionBarTitle", getString(R.string.posts));
  	           intentMustLogin.putExtra("loginCode", 20);
  	           startActivity(intentMustLogin);
           }
        }
    };
    
	private void goToMore(){
		RestInputParams nameValuePairs = new RestInputParams();
        // The author's id is parsed to an int and stored as the conversation partner; a
        // non-numeric userId throws here, before any request is started.
        DataManager.CurrentData.partnerToTalk = Integer.parseInt(DataManager.CurrentData.singlePost.post.userId);
		nameValuePairs.add(new BasicNameValuePair("partnerId", String.valueOf(DataManager.CurrentData.singlePost.post.userId)));
		new DownloadMessageTalkFromCommunity(this).execute(nameValuePairs);

    }
	/**
	 * Loads the conversation with the post's author in the background. Success and failure both
	 * open TalkActivity, but failure adds isFromCommunity = true.
	 */
	class DownloadMessageTalkFromCommunity extends AsyncTaskWithWaiterAndException <RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;
		public DownloadMessageTalkFromCommunity(FragmentActivity parent){
	    	super(parent);
	    	ctx = parent;
	    	
	    }
	    @Override 
	    public BaseResponse DoBackgroundWork(RestInputParams... parameters)throws Exception {
			DataManager.CurrentData.DownloadTalk(parameters);
	    	// DownloadTalk stores its result in DataManager, so null is returned and neither
	    	// handler uses the result object.
	    	return null;
	    }
	    
	    @Override
	    public void HandleException(Exception e){
	    	Intent intent = new Intent(ctx, TalkActivity.class);
	    	intent.putExtra("isFromCommunity", true);
	    	ctx.startActivity(intent);

	    }
	    @Override
	    public void HandleCorrectResult(BaseResponse result){
	    	Intent intent = new Intent(ctx, TalkActivity.class);
	    	ctx.startActivity(intent);
	    }
	}
	/**
	 * Feeds the gallery one ImageDetailFragment2 per photo, built from that photo's URL when the
	 * pager asks for its position.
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
			return ImageDetailFragment2.newInstance(DataManager.CurrentData.singlePost.post.entryPhotos.get(position).photoUrl);
		}
	}
    
	/**
	 * Sends the like request in the background and updates the like button once it finishes.
	 */
	class LubieTo extends AsyncTaskWithWaiterAndException <RestInputParams, Void, BaseResponse> {
		public LubieTo(FragmentActivity parent){
	    	super(parent);
	    }
	    @Override 
	    public BaseResponse DoBackgroundWork(RestInputParams... parameters) throws Exception {
	       	DataManager.CurrentData.LubieTo(parameters);
	    	return null;
	    }
	    @Override
	    public void HandleException(Exception e){
	    	// On failure only a message is shown; the button keeps its listener, so the user can
	    	// try again.
	    	Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
	    }
	    @Override
	    public void HandleCorrectResult(BaseResponse result){
	    	Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);
	        disableBtnLubie();
            // The new count is read from DataManager's likeCounter rather than the post's likes
            // field, which still holds the value shown at start.
            String textForLubie =   getResources().getString(R.string.lubie) +" (" + DataManager.CurrentData.likeCounter + " )";
	        btnLubie.setText(textForLubie);
	    }
	}

    
}
