// Stand-in for the Facebook SDK 3 view com.facebook.widget.LoginButton (a button, usable from
// layout XML). A click opens the active session with the signed-in Facebook account, then hands
// that user to the UserInfoChangedCallback; without an account the session fails to open and the
// callback gets null.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click opens here, whereas the SDK's button offers to log out when the
				// session is already open.
				Session session = Session.openActiveSession();
				if (userInfoChangedCallback != null) {
					userInfoChangedCallback.onUserInfoFetched(session.requestMe());
				}
			}
		});
	}

	/**
	 * The stand-in account grants whatever is asked, so the list is not kept.
	 */
	public void setReadPermissions(List<String> permissions) {
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}
}
