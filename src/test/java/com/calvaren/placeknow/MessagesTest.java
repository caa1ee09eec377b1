package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.connection.ApiConnection;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.DataManagerToSave;
import com.calvaren.data.LoginResponse;
import com.calvaren.data.SenderMessenger;
import com.calvaren.gcm.MyIntentService;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Messages: inbox, conversation, unread badge, talks started from profile rows (also as a guest) and
 * push notifications, against the replacement server.
 */
public class MessagesTest extends AppTestBase {

	/** The home screen after the silent login, kept as a controller so that a test can return to it. */
	static ActivityController<MainActivity> home(String email, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("username", email).putString("password", password).commit();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		waitFor(() -> DataManager.CurrentData.isLogged && DataManager.CurrentData.startUp != null);
		return home;
	}

	/** The activity that one started, launched for real and kept as a controller. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> started(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Back on a screen from the one it started. */
	static void back(ActivityController<?> screen) {
		screen.pause().stop().restart().start().resume();
	}

	/** Taps the home screen's messages button and waits for the inbox. */
	static ActivityController<MessagesActivity> inbox(MainActivity main) {
		main.findViewById(R.id.unre).performClick();
		ActivityController<MessagesActivity> inbox = started(main);
		waitFor(() -> list(inbox.get()).getAdapter() != null);
		return inbox;
	}

	static ListView list(MessagesActivity inbox) {
		return (ListView) inbox.findViewById(R.id.listViewMessages);
	}

	/** The laid-out row at a position of a list. */
	static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Taps the inbox row at a position and waits for the conversation. */
	static TalkActivity talk(MessagesActivity inbox, int position) {
		row(list(inbox), position).findViewById(R.id.row_messenger).performClick();
		return (TalkActivity) started(inbox).get();
	}

	static ListView lines(TalkActivity talk) {
		return (ListView) talk.findViewById(R.id.listViewTalk);
	}

	@Test
	public void inboxShowsOneRowPerPartnerAndOpensTheConversation() {
		MessagesActivity inbox = inbox(signIn("anna@example.com", "anna1234")).get();
		assertEquals(2, list(inbox).getAdapter().getCount());
		View marie = row(list(inbox), 0);
		assertEquals("Marie Dubois", text(marie, R.id.messenger_name));
		assertEquals("Paris", text(marie, R.id.messenger_city));
		assertEquals("Bonjour Anna, welcome to the community! If you come to Paris, I can show you Montmartre.",
				text(marie, R.id.messenger_message));
		assertEquals("1 hour ago", text(marie, R.id.messenger_date));
		assertEquals(View.VISIBLE, marie.findViewById(R.id.messenger_isNew).getVisibility());
		assertEquals("Tom Baker", text(row(list(inbox), 1), R.id.messenger_name));

		TalkActivity talk = talk(inbox, 0);
		assertEquals(3, DataManager.CurrentData.partnerToTalk);
		assertEquals(2, lines(talk).getAdapter().getCount());
		assertEquals("Merci Marie! I am planning a trip in June.", text(row(lines(talk), 0), R.id.msgMe));
		assertEquals("Marie Dubois", text(row(lines(talk), 1), R.id.whoYou));
	}

	@Test
	public void sendingAddsToTheTalkAndThePartnersInboxAndReadingLowersTheBadge() {
		ActivityController<MainActivity> home = home("anna@example.com", "anna1234");
		assertEquals("2", text(home.get(), R.id.unread_msg));
		TalkActivity talk = talk(inbox(home.get()).get(), 1);
		waitFor(() -> "1".equals(DataManager.CurrentData.unreadMessage));
		assertEquals(3, lines(talk).getAdapter().getCount());
		EditText input = (EditText) talk.findViewById(R.id.inputMsg);
		input.setText("Try the pierogi at the Main Square.");
		talk.findViewById(R.id.btnSendMessage).performClick();
		waitFor(() -> lines(talk).getAdapter().getCount() == 4);
		assertEquals("Try the pierogi at the Main Square.", text(row(lines(talk), 3), R.id.msgMe));
		assertEquals("", input.getText().toString());

		back(home);
		assertEquals("1", text(home.get(), R.id.unread_msg));
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.unread_frame).getVisibility());

		DataManager.CurrentData = new DataManager();
		MessagesActivity tomsInbox = inbox(signIn("tom@example.com", "tom12345")).get();
		View anna = row(list(tomsInbox), 0);
		assertEquals("Anna Kowalska", text(anna, R.id.messenger_name));
		assertEquals("Try the pierogi at the Main Square.", text(anna, R.id.messenger_message));
		assertEquals(View.VISIBLE, anna.findViewById(R.id.messenger_isNew).getVisibility());
	}

	@Test
	public void emptyMessageIsRefusedAndNothingIsSent() {
		MessagesActivity inbox = inbox(signIn("anna@example.com", "anna1234")).get();
		TalkActivity talk = talk(inbox, 0);
		talk.findViewById(R.id.btnSendMessage).performClick();
		assertEquals(talk.getString(R.string.message_must_contain_at_least_1_char_and_maximum_100_chars),
				ShadowToast.getTextOfLatestToast());
		assertEquals(2, lines(talk(inbox, 0)).getAdapter().getCount());
	}

	@Test
	public void inboxRefreshesOnEveryReturnFromAConversation() {
		ActivityController<MessagesActivity> inbox = inbox(signIn("anna@example.com", "anna1234"));
		for (int position = 0; position < 2; position++) {
			talk(inbox.get(), position);
			waitFor(() -> DataManager.CurrentData.unreadMessage != null);
			Object before = list(inbox.get()).getAdapter();
			back(inbox);
			waitFor(() -> list(inbox.get()).getAdapter() != before);
			assertEquals(View.GONE, row(list(inbox.get()), position).findViewById(R.id.messenger_isNew).getVisibility());
			DataManager.CurrentData.unreadMessage = null;
		}
	}

	@Test
	public void userWithNoUnreadReadsANewMessageAndReturnsHome() {
		ActivityController<MainActivity> home = home("julien_m@example.fr", "paris10");
		assertEquals(View.INVISIBLE, home.get().findViewById(R.id.unread_frame).getVisibility());
		sendAs("marie@example.com", "marie123", 10, "Julien, Saturday at ten is fine.");

		TalkActivity talk = talk(inbox(home.get()).get(), 0);
		waitFor(() -> "0".equals(DataManager.CurrentData.unreadMessage));
		talk.finish();
		back(home);
		assertEquals(View.INVISIBLE, home.get().findViewById(R.id.unread_frame).getVisibility());
	}

	/** Another user sends a message from another device. */
	static void sendAs(String email, String password, int to, String text) {
		ApiConnection device = new ApiConnection();
		device.Initialize("http://api.example/api/");
		try {
			RestInputParams login = new RestInputParams();
			login.add(new BasicNameValuePair("email", email));
			login.add(new BasicNameValuePair("password", password));
			device.PostData2("User/login", LoginResponse.class, login);
			RestInputParams send = new RestInputParams();
			send.add(new BasicNameValuePair("messageContent", text));
			send.add(new BasicNameValuePair("modUsersUserIdReceiver", String.valueOf(to)));
			device.PostData2("Messages/send", SenderMessenger.class, send);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Loads what the screen before a detail or list screen loads, as its tap does. */
	interface Load {
		void run(RestInputParams[] params) throws Exception;
	}

	static void load(Load load, String... kv) {
		RestInputParams params = new RestInputParams();
		for (int i = 0; i < kv.length; i += 2)
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		try {
			load.run(new RestInputParams[] { params });
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Paris's community list, as the city board loads it, with the row of one user. */
	static View communityRow(String nick) {
		DataManager.CurrentData.currentCityId = 2988507;
		DataManager.CurrentData.currentCityName = "Paris";
		load(DataManager.CurrentData::DownloadRecommendationCommunityM, "cityId", "2988507", "start", "0", "beginRow", "0");
		ListCommunity community = open(ListCommunity.class, new Intent());
		ListView list = (ListView) community.findViewById(R.id.listCommunity);
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			if (text(row(list, i), R.id.name).equals(nick))
				return row(list, i);
		throw new AssertionError("no community row of " + nick);
	}

	static void assertTalkWithMarie(Activity from) {
		ActivityController<TalkActivity> talk = started(from);
		assertFalse(talk.getIntent().hasExtra("isFromCommunity"));
		assertEquals(3, DataManager.CurrentData.partnerToTalk);
		assertEquals("Marie Dubois", text(row(lines(talk.get()), 1), R.id.whoYou));
	}

	@Test
	public void communityPostAndPhotoAuthorsOpenTheTalkWithThem() {
		signIn("anna@example.com", "anna1234");
		View marie = communityRow("marie_d");
		marie.findViewById(R.id.btnSendMessage).performClick();
		assertTalkWithMarie((Activity) marie.getContext());

		load(DataManager.CurrentData::DownloadDetailPost, "id", "9001");
		DetailPosts post = open(DetailPosts.class, new Intent());
		post.findViewById(R.id.btnSendMessage).performClick();
		assertTalkWithMarie(post);

		load(DataManager.CurrentData::GetPhotoInfo, "id", "101");
		PhotoDetailsActivity photo = open(PhotoDetailsActivity.class, new Intent());
		photo.findViewById(R.id.btnSendMessage).performClick();
		assertTalkWithMarie(photo);
	}

	@Test
	public void guestGoesThroughTheLoginGateToTheTalk() {
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		View marie = communityRow("marie_d");
		marie.findViewById(R.id.btnSendMessage).performClick();
		MustLoginActivity gate = (MustLoginActivity) started((Activity) marie.getContext()).get();
		assertEquals(gate.getString(R.string.talk), text(gate, R.id.textT));

		load(DataManager.CurrentData::DownloadDetailPost, "id", "9001");
		DetailPosts post = open(DetailPosts.class, new Intent());
		post.findViewById(R.id.btnSendMessage).performClick();
		gate = (MustLoginActivity) started(post).get();
		gate.findViewById(R.id.login).performClick();
		LoginActivity login = (LoginActivity) started(gate).get();
		((EditText) login.findViewById(R.id.login_email)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("anna1234");
		login.findViewById(R.id.btn_login).performClick();
		assertTalkWithMarie(started(login).get());
	}

	/** Delivers an intent of the push service to the app's receiver, which hands it to its service. */
	static void push(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(MyIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void pushRegistrationIsTheDeviceIdAndAPushedMessageIsNotified() {
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-anna-1"));
		waitFor(() -> "reg-anna-1".equals(DataManagerToSave.CurrentData.deviceId));
		signIn("anna@example.com", "anna1234");
		assertTrue(ShadowLog.getLogsForTag(Utils.LOG_TAG).stream()
				.anyMatch(l -> l.msg.contains("User/login") && l.msg.contains("deviceId=reg-anna-1")));

		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Marie: see you in Paris!"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(1593) != null);
		Notification n = shadowOf(nm).getNotification(1593);
		assertEquals("Marie: see you in Paris!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("isLogged", false));
	}
}
