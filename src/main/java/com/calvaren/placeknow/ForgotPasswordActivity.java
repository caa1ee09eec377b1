/*
 * Asks for an email address, checks it locally and sends a forgot-password request for it on a
 * background task. The view setup runs only when isRestarting, inherited from
 * BaseActivityWithRestart, is false. On success the activity shows an info message and closes
 * itself; on failure it shows the noemail message and stays open.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordActivity extends BaseActivityWithRestart {

	EditText inputMail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgot_password);
		
		// When isRestarting is true, none of the views are wired, so inputMail stays null and the
		// send button gets no listener.
		if(!isRestarting){
		inputMail = (EditText)findViewById(R.id.inputMail);
		Button sendEmail = (Button)findViewById(R.id.btnSend);
		sendEmail.setOnClickListener(onForgotPasswordClick);
		
		View viewActionBar = findViewById(R.id.action_bar);
		
		Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		
		TextView tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(R.string.forgot_password);
		
		// The keyboard is opened for the email field straight away.
		MethodManager.CurrentData.showKeyboard(inputMail,getApplicationContext());
		}
	}
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	private OnClickListener onForgotPasswordClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Three checks run in order, each with its own message: empty input, no '@' at all,
			// then more than one '@'. For example, "ann@x@y" passes the first two checks and fails
			// on its count of 2, while "annx" fails at the second. Only text with exactly one '@'
			// reaches the request.
			if(Utils.NotEmpty(inputMail.getText().toString())){
				if(inputMail.getText().toString().contains("@")){
					if(MethodManager.CurrentData.countChars(inputMail.getText().toString(), '@')==1){
						RestInputParams nameValuePairs = new RestInputParams();
						nameValuePairs.add(new BasicNameValuePair("email",inputMail.getText().toString()));
						
						new ForgotPassword(ForgotPasswordActivity.this).execute(nameValuePairs);
					}else{
						Utils.ShowMessage(R.string.you_can_put_only_one_email,Gravity.CENTER);
					}
				}else{
					Utils.ShowMessage(R.string.email_is_not_correct,Gravity.CENTER);
				}
			}else{
				Utils.ShowMessage(R.string.plase_write_your_email,Gravity.CENTER);
			}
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
	
	class ForgotPassword extends
    AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public ForgotPassword(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.forgotPassword(params);
			return null;
		}
		
		@Override
		public void HandleException(Exception e) {
			// A failed request shows the noemail message and leaves the screen open for another
			// try.
			Utils.ShowMessage(R.string.noemail,Gravity.CENTER);
		}
		
		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Success shows the info message and then closes this screen.
			Utils.ShowMessage(R.string.forgottenPasswordInfo,Gravity.CENTER);
			finish();
		}
		
	};

}
