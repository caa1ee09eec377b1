/*
 * Runs on the IntentService's worker thread, one intent at a time, under a partial wake lock taken
 * in runIntentInService and released in onHandleIntent's finally. The action picks the path: a
 * registration updates the device id held in DataManager and DataManagerToSave, and a received
 * message goes to CommonUtilities and into a notification on the "messages" channel. Any other
 * action does nothing but release the lock.
 */
package com.calvaren.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.calvaren.data.DataManager;
import com.calvaren.data.DataManagerToSave;
import com.calvaren.placeknow.MainActivity;
import com.calvaren.placeknow.R;

/**
 * Handles what MyBroadcastReceiver gets from GCM, off the main thread: a registration id is kept
 * as the device id sent at login, and a pushed message is shown as a notification.
 */
public class MyIntentService extends IntentService {
	/**
	 * Compared with equals in onHandleIntent, so a null action matches neither.
	 */
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String CHANNEL_ID = "messages";
	/**
	 * The notification of a message; it cancels itself when tapped.
	 */
	public static final int NOTIFICATION_ID = 1593;

	private static PowerManager.WakeLock sWakeLock;
	/**
	 * The class object is the lock, guarding both the lazy creation and the release of the shared
	 * wake lock.
	 */
	private static final Object LOCK = MyIntentService.class;

	public MyIntentService() {
		super("MyIntentService");
	}

	/**
	 * Holds a wake lock until onHandleIntent is done, so the device does not sleep between the
	 * broadcast and the service.
	 */
	static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// Made once and reused; a partial lock keeps the CPU running while the screen may
				// stay off.
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "placeknow:gcm");
			}
		}
		sWakeLock.acquire();
		Intent service = new Intent(context, MyIntentService.class);
		// Action and extras are copied so onHandleIntent sees the broadcast's action along with
		// its registration or message data.
		service.setAction(intent.getAction());
		service.putExtras(intent);
		context.startService(service);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			if (ACTION_REGISTRATION.equals(action)) {
				handleRegistration(intent);
			} else if (ACTION_RECEIVE.equals(action)) {
				handleMessage(intent);
			}
		} finally {
			synchronized (LOCK) {
				// isHeld prevents releasing a lock that is not held, which would throw.
				if (sWakeLock != null && sWakeLock.isHeld())
					sWakeLock.release();
			}
		}
	}

	/**
	 * The id goes to both holders: DataManagerToSave is written to storage by MainActivity, and
	 * the login requests read either. After an unregistration there is no id to send.
	 */
	private void handleRegistration(Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		if (registrationId != null) {
			DataManagerToSave.CurrentData.deviceId = registrationId;
			DataManager.CurrentData.deviceId = registrationId;
		} else if (intent.getStringExtra("unregistered") != null) {
			DataManagerToSave.CurrentData.deviceId = null;
			DataManager.CurrentData.deviceId = null;
		}
	}

	/**
	 * Tapping the notification opens MainActivity, logged in if this session is.
	 */
	private void handleMessage(Intent intent) {
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		CommonUtilities.displayMessage(this, message);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel that already exists with this id does not add another, so this can
		// run for every message.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.messages), NotificationManager.IMPORTANCE_DEFAULT));

		Intent open = new Intent(this, MainActivity.class);
		// NEW_TASK is needed to start an activity from a service; CLEAR_TOP brings an existing
		// MainActivity forward instead of stacking another.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The login state is taken when the notification is built, not when it is tapped.
		open.putExtra("isLogged", DataManager.CurrentData.isLogged);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// The fixed id makes each message replace the previous notification instead of adding one.
		nm.notify(NOTIFICATION_ID, notification);
	}
}
