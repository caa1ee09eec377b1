/*
 * Shows the posts of the current city from the shared DataManager.CurrentData and loads further
 * pages of them through a footer "more" button. The PostsAdapter is given
 * DataManager.CurrentData.postsListM.posts, and DownloadMorePosts appends each batch from
 * postsListMore to that list before notifying the adapter. After one extra page, a user who is not
 * logged in is sent to MustLoginActivity. When the activity is started with a non-zero loginCode
 * extra, it loads the next page at once and scrolls to it.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.PostsAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListPosts extends BaseActivityWithRestart
{	
	ListView listPosts;
	PostsAdapter adapterPosts;
	View footerView;
	
	int loginCode;
	int countClickMore;
	/**
	 * Kept as fields because the layout listener reads them after onCreate has returned.
	 */
	TextView tvTitle;
	Button btnRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_posts);
		
		if (!isRestarting)
		{
			countClickMore = 0;
			View viewActionBar = findViewById(R.id.action_bar);			
			//Setup actionbar				
			//Setup left button
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			// Set the text
			tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);	
			//get string city name from datamanager		
			tvTitle.setText(DataManager.CurrentData.currentCityName);
			
			//Setup right button
			btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
			
			// If the title wraps, ellipsize it and hide the right button
			ViewTreeObserver vto = tvTitle.getViewTreeObserver(); 
			// The listener stays registered until the title wraps, then removes itself so the
			// change is made only once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{
		        @Override
		        public void onGlobalLayout() 
		        {
		        	if (tvTitle.getLineCount() > 1)
		        	{
		        		tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		        		btnRight.setVisibility(View.GONE);
		        	}
		        }
	        });
			
			if (Utils.NotEmpty(DataManager.CurrentData.postsListM.posts)) 
			{
				// The list view and adapter are set up only when there are posts; with none,
				// listPosts and adapterPosts stay null.
				listPosts = (ListView) findViewById(R.id.listPosts);
				adapterPosts = new PostsAdapter(this, DataManager.CurrentData.postsListM.posts);
				
				// Ten or more posts count as a full page, so only then is the footer added, before
				// setAdapter as older ListView versions require.
				if (DataManager.CurrentData.postsListM.posts.size()>9)
				{
					footerView = getLayoutInflater().inflate(R.layout.row_more, listPosts, false);
					listPosts.addFooterView(footerView);
					Button showMorePosts = (Button) footerView.findViewById(R.id.showMore);
					showMorePosts.setOnClickListener(onMoreClick);
				}
				listPosts.setAdapter(adapterPosts);
			} 
			else 
			{
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}
			
			// A non-zero loginCode extra loads the next page right away; HandleCorrectResult also
			// reads it to scroll to that page.
			loginCode = getIntent().getIntExtra("loginCode", 0);
			if (loginCode!=0)
			{
				goToMore();
			}			
		}
	}
	
    //onClick on action bar button left
    private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() 
	{
        public void onClick(View v) 
        {
        	finish();	        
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
    
    @Override
	public void onDestroy() 
	{
		// Same condition as in onCreate: listPosts has an adapter only when the shared post list
		// is non-empty, so the adapter is detached only then.
		if (DataManager.CurrentData!= null && DataManager.CurrentData.postsListM!=null && Utils.NotEmpty(DataManager.CurrentData.postsListM.posts)) 
		{
	        listPosts.setAdapter(null);
		}
	    super.onDestroy();	        
	}
    
    //on item click 'More', on footerListView
    private View.OnClickListener onMoreClick = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	countClickMore++;
			// The first click always loads. Later clicks by a user who is not logged in open
			// MustLoginActivity with loginCode 11 and the posts title.
			if (!DataManager.CurrentData.isLogged & countClickMore>1)
			{
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.posts));
				intentMustLogin.putExtra("loginCode", 11);
				startActivity(intentMustLogin);
			}
			else
			{
				goToMore();				
			}
        }
    };
    
    
    /**
     * Asks for the rows after those already shown; beginRow is the current post count, for example
     * 10 after one full page. No sort parameter is sent.
     */
    private void goToMore()
    {
    	RestInputParams nameValuePairs = new RestInputParams();		
   		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
   		nameValuePairs.add(new BasicNameValuePair("start", "0"));
   		nameValuePairs.add(new BasicNameValuePair("beginRow", String.valueOf(DataManager.CurrentData.postsListM.posts.size())));      		
		new DownloadMorePosts(this)
		.execute(nameValuePairs);
    }
    
    class DownloadMorePosts extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> 
    {
    	FragmentActivity ctx;
    	
		public DownloadMorePosts(FragmentActivity ctx) 
		{
			super(ctx);
			this.ctx = ctx;
		}
		
		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception 
		{			
			// Fills DataManager.CurrentData.postsListMore; the null return is not used, since
			// HandleCorrectResult reads the rows from DataManager.
			DataManager.CurrentData.DownloadRecommendationPostsMore(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) 
		{
			Utils.ShowMessage(R.string.nodata);
		}
		
		@Override
		public void HandleCorrectResult(BaseResponse result) 
		{
			DataManager.CurrentData.postsListM.posts.addAll(DataManager.CurrentData.postsListMore.posts);
			adapterPosts.notifyDataSetChanged();
			// A batch of 9 or fewer ends paging and removes the footer; unlike the places list, a
			// later full batch never adds it back.
			if (DataManager.CurrentData.postsListMore.posts.size()<=9)
				listPosts.removeFooterView(footerView);
			if (loginCode!=0)
			{
				// First new row: 10 posts plus a batch of 10 gives 20, so the list jumps to row
				// 10; loginCode is then cleared so later pages keep the scroll position.
				int position = DataManager.CurrentData.postsListM.posts.size() - DataManager.CurrentData.postsListMore.posts.size();
				listPosts.setSelection(position);
				loginCode = 0;
			}
		}
	};
}
