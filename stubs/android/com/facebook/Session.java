// Stand-in for the Facebook SDK 3 class com.facebook.Session (Facebook sign-in). There is no
// Facebook here: no account is signed in unless a test calls signInForTest, and an attempt to open
// the session without one fails as a cancelled login does.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	/** The callbacks of the screens in front (UiLifecycleHelper adds them on resume). */
	private static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	/** The Facebook account that a test signed in, or null. */
	private static String accountUserId, accountAccessToken;

	private SessionState state = SessionState.CREATED;
	private String userId, accessToken;

	Session() {
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Makes the active session when there is none yet (UiLifecycleHelper.onCreate, a login).
	 */
	static synchronized void createActiveSessionIfNeeded() {
		if (activeSession == null) {
			activeSession = new Session();
		}
	}

	static synchronized void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	static synchronized void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * For tests: signs the given Facebook account in and opens the active session with it (the
	 * screens in front hear of it); from then on a LoginButton click hands out this user.
	 */
	public static void signInForTest(String userId, String accessToken) {
		synchronized (Session.class) {
			accountUserId = userId;
			accountAccessToken = accessToken;
		}
		openActiveSession();
	}

	/**
	 * For tests: forgets the account and the active session, as on a device without Facebook.
	 */
	public static synchronized void signOutForTest() {
		accountUserId = null;
		accountAccessToken = null;
		activeSession = null;
		callbacks.clear();
	}

	/**
	 * The token while the session is open, else null.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Opens the active session (made first when there is none) with the signed-in account, or fails
	 * when there is none. The state change is reported to the callbacks; an open session with the
	 * same account stays as it is.
	 */
	public static Session openActiveSession() {
		Session session;
		String userId, accessToken;
		synchronized (Session.class) {
			createActiveSessionIfNeeded();
			session = activeSession;
			userId = accountUserId;
			accessToken = accountAccessToken;
		}
		session.userId = userId;
		session.accessToken = accessToken;
		session.setState(userId == null ? SessionState.CLOSED_LOGIN_FAILED : SessionState.OPENED);
		return session;
	}

	/**
	 * Closes the session and forgets the account: the user disconnected Facebook from the app.
	 */
	public void closeAndClearTokenInformation() {
		synchronized (Session.class) {
			accountUserId = null;
			accountAccessToken = null;
		}
		userId = null;
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	/**
	 * Stands in for the graph request for "/me": the user of the open session, else null.
	 */
	public GraphUser requestMe() {
		if (state != SessionState.OPENED) {
			return null;
		}
		final String id = userId;
		return new GraphUser() {
			@Override
			public String getId() {
				return id;
			}
		};
	}

	private void setState(SessionState newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		List<StatusCallback> toCall;
		synchronized (Session.class) {
			toCall = new ArrayList<StatusCallback>(callbacks);
		}
		for (StatusCallback callback : toCall) {
			callback.call(this, newState, null);
		}
	}
}
