/*
 * Lists the user's messages. On a fresh create it downloads the list with a waiting indicator, but
 * only while DataManager.CurrentData.isMessageFragmentOff is false. A successful download fills
 * the ListView from DataManager.CurrentData.messages.messages and sets that flag to true. From
 * then on, onResume repeats the download without the indicator. Both download tasks handle failure
 * the same way: they show the no_messages string and replace the list with the empty-state text
 * view.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithExceptionHandler;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.MessagesAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

public class MessagesActivity extends BaseActivityWithRestart {
	
	ListView listViewMessages;
	MessagesAdapter adapterMessages;
	/**
	 * The empty-state view. It is made visible only when a download fails.
	 */
	TextView txtAnySave;
	
	 private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener()
	  {
	    @Override
	    public void onClick(View v)
	    {
	      finish();
	    }//onClick
	  };
 
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_messages);
		if( isRestarting == false )
		{  
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			
			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(R.string.messages);
			
			txtAnySave = (TextView) findViewById(R.id.txtAnySave);
			listViewMessages = (ListView) findViewById(R.id.listViewMessages);
			
			// Trace of the first time in: the flag is false, so this branch runs and the check in
			// onResume fails, and the list is downloaded once. On a later creation after a
			// success, the flag is true, so this branch is skipped and only onResume loads.
			if(!DataManager.CurrentData.isMessageFragmentOff){
			RestInputParams nameValuePairs = new RestInputParams();
			new DownloadMessageList(MessagesActivity.this).execute(nameValuePairs);
			}
		}
	 }
	
	@Override
	 public void onResume() {
	 super.onResume();
	     // A successful dialog load sets the flag true, so every later resume refreshes silently.
	     if(DataManager.CurrentData.isMessageFragmentOff)
	      {
	       RestInputParams nameValuePairs = new RestInputParams();
	       new DownloadMessageListWithoutDialog(MessagesActivity.this).execute(nameValuePairs);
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
    
	/**
	 * An inner class, so its callbacks can reach the activity's list and empty-state views
	 * directly. The download stores its result in DataManager and returns null.
	 * HandleCorrectResult then reads the shared data instead of using the result argument.
	 */
	class DownloadMessageList extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{
			FragmentActivity ctx;
		 
			public DownloadMessageList(FragmentActivity ctx)
			{
		        super(ctx);
		        this.ctx = ctx;
		    }
		 
			@Override
		 public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
		 {
		 DataManager.CurrentData.DownloadMessageList(params);
		 return null;
		 }
		 
			@Override
		 public void HandleException(Exception e)
		 {
			 Utils.ShowMessage(R.string.no_messages, Gravity.CENTER);
			 // Hiding the list and showing txtAnySave together swaps the screen to its empty
			 // state.
			 listViewMessages.setVisibility(View.GONE);
			 txtAnySave.setVisibility(View.VISIBLE);
		 }
		 
			@Override
		 public void HandleCorrectResult(BaseResponse result)
		 {
			 // A new adapter is built on every success, over whatever list DataManager currently
			 // holds.
			 adapterMessages = new MessagesAdapter(ctx, DataManager.CurrentData.messages.messages);
			 listViewMessages.setAdapter(adapterMessages);
		  
			 // The flag is set only on success. A failed first load therefore keeps the indicator
			 // path for the next onCreate.
			 DataManager.CurrentData.isMessageFragmentOff = true;
		 }
	}
	
	/**
	 * Does the same work without a waiting indicator, because its base class takes no context. It
	 * does not set the flag, since this task is only started once the flag is already true.
	 */
	class DownloadMessageListWithoutDialog extends AsyncTaskWithExceptionHandler<RestInputParams, Void, BaseResponse>
	   {
	    FragmentActivity ctx;
	 
	    public DownloadMessageListWithoutDialog(FragmentActivity ctx)
	    {
	        this.ctx = ctx;
	    }
	 
	    @Override
	    public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
	    {
	        DataManager.CurrentData.DownloadMessageList(params);
	        return null;
	    }
	 
	    @Override
	    public void HandleException(Exception e)
	    {
	     Utils.ShowMessage(R.string.no_messages, Gravity.CENTER);
	     listViewMessages.setVisibility(View.GONE);
		 txtAnySave.setVisibility(View.VISIBLE);
		 
	    }
	 
	    @Override
	    public void HandleCorrectResult(BaseResponse result)
	    {
	     adapterMessages = new MessagesAdapter(ctx, DataManager.CurrentData.messages.messages);
	     listViewMessages.setAdapter(adapterMessages);
	    }
	 }
}
