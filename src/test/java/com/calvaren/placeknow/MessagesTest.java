/*
 * Drives messaging through real activity lifecycles. launched turns the next started intent into a
 * set-up controller, back replays returning to a screen, and inbox and talk chain these from the
 * home screen into a conversation. Some tests act as a second user by replacing
 * DataManager.CurrentData and signing in again, or post through device to act from another phone.
 * Community rows, posts and photos are opened directly after load fills their data, so the talk
 * each starts can be checked. push broadcasts a C2DM intent to the app and runs the started
 * MyIntentService by hand.
 */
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

import com.calvaren.data.DataManager;
import com.calvaren.data.DataManagerToSave;
import com.calvaren.data.SenderMessenger;
import com.calvaren.gcm.MyIntentService;
import com.calvaren.tools.Utils;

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

	/** The activity that one started, launched for real and kept as a controller. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launched(Activity from) {
		// peek leaves the intent queued until getNextStartedActivity takes it below.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The activity is built from the intent itself so its extras reach it, and setup runs
			// it through to resume.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			// A class that cannot be found fails the test instead of surfacing as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/** Back on a screen from the one it started. */
	static void back(ActivityController<?> screen) {
		// The order mirrors coming back from a started screen, so onRestart, onStart and onResume
		// all run again.
		screen.pause().stop().restart().start().resume();
	}

	/** Taps the home screen's messages button and waits for the inbox. */
	static ActivityController<MessagesActivity> inbox(MainActivity main) {
		main.findViewById(R.id.unre).performClick();
		ActivityController<MessagesActivity> inbox = launched(main);
		// The inbox adapter is set only once the data has arrived, so rows can be read after this
		// wait.
		waitFor(() -> list(inbox.get()).getAdapter() != null);
		return inbox;
	}

	static ListView list(MessagesActivity inbox) {
		return (ListView) inbox.findViewById(R.id.listViewMessages);
	}

	/** Taps the inbox row at a position and waits for the conversation. */
	static TalkActivity talk(MessagesActivity inbox, int position) {
		row(list(inbox), position).findViewById(R.id.row_messenger).performClick();
		return (TalkActivity) launched(inbox).get();
	}

	static ListView lines(TalkActivity talk) {
		return (ListView) talk.findViewById(R.id.listViewTalk);
	}

	@Test
	public void inboxShowsOneRowPerPartnerAndOpensTheConversation() {
		MessagesActivity inbox = inbox(signIn("anna@example.com", "anna1234")).get();
		// There is one row per partner, so there are two rows whatever the number of messages with
		// each.
		assertEquals(2, list(inbox).getAdapter().getCount());
		View marie = row(list(inbox), 0);
		assertEquals("Marie Dubois", text(marie, R.id.messenger_name));
		assertEquals("Paris", text(marie, R.id.messenger_city));
		assertEquals("Bonjour Anna, welcome to the community! If you come to Paris, I can show you Montmartre.",
				text(marie, R.id.messenger_message));
		assertEquals("1 hour ago", text(marie, R.id.messenger_date));
		// messenger_isNew is visible on an unread conversation.
		assertEquals(View.VISIBLE, marie.findViewById(R.id.messenger_isNew).getVisibility());
		assertEquals("Tom Baker", text(row(list(inbox), 1), R.id.messenger_name));

		TalkActivity talk = talk(inbox, 0);
		// Opening Marie's row sets partnerToTalk to 3.
		assertEquals(3, DataManager.CurrentData.partnerToTalk);
		assertEquals(2, lines(talk).getAdapter().getCount());
		// Row 0 is Anna's own line, shown in msgMe; row 1 is Marie's, shown in whoYou.
		assertEquals("Merci Marie! I am planning a trip in June.", text(row(lines(talk), 0), R.id.msgMe));
		assertEquals("Marie Dubois", text(row(lines(talk), 1), R.id.whoYou));
	}

	@Test
	public void sendingAddsToTheTalkAndThePartnersInboxAndReadingLowersTheBadge() {
		ActivityController<MainActivity> home = home("anna@example.com", "anna1234");
		assertEquals("2", text(home.get(), R.id.unread_msg));
		TalkActivity talk = talk(inbox(home.get()).get(), 1);
		// Opening Tom's talk marks it read, which lowers the unread count from 2 to 1.
		waitFor(() -> "1".equals(DataManager.CurrentData.unreadMessage));
		assertEquals(3, lines(talk).getAdapter().getCount());
		EditText input = (EditText) talk.findViewById(R.id.inputMsg);
		input.setText("Try the pierogi at the Main Square.");
		talk.findViewById(R.id.btnSendMessage).performClick();
		// The sent line is added as the fourth row, and the input is then cleared.
		waitFor(() -> lines(talk).getAdapter().getCount() == 4);
		assertEquals("Try the pierogi at the Main Square.", text(row(lines(talk), 3), R.id.msgMe));
		assertEquals("", input.getText().toString());

		// Returning home refreshes the badge to 1, and it stays visible.
		back(home);
		assertEquals("1", text(home.get(), R.id.unread_msg));
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.unread_frame).getVisibility());

		// A fresh DataManager drops Anna's session so Tom can sign in on the same app.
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
		// Reopening the talk still shows two lines, so the empty message was never sent.
		assertEquals(2, lines(talk(inbox, 0)).getAdapter().getCount());
	}

	@Test
	public void inboxRefreshesOnEveryReturnFromAConversation() {
		ActivityController<MessagesActivity> inbox = inbox(signIn("anna@example.com", "anna1234"));
		for (int position = 0; position < 2; position++) {
			talk(inbox.get(), position);
			// The conversation's read request sets unreadMessage; waiting for it keeps the inbox
			// refresh from running before the talk is marked read.
			waitFor(() -> DataManager.CurrentData.unreadMessage != null);
			// The old adapter is kept so the refreshed one can be told apart from it.
			Object before = list(inbox.get()).getAdapter();
			back(inbox);
			waitFor(() -> list(inbox.get()).getAdapter() != before);
			assertEquals(View.GONE, row(list(inbox.get()), position).findViewById(R.id.messenger_isNew).getVisibility());
			// Reset so the next pass waits for its own read request.
			DataManager.CurrentData.unreadMessage = null;
		}
	}

	@Test
	public void userWithNoUnreadReadsANewMessageAndReturnsHome() throws Exception {
		ActivityController<MainActivity> home = home("julien_m@example.fr", "paris10");
		// With no unread messages the badge frame is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, home.get().findViewById(R.id.unread_frame).getVisibility());
		// The message comes from another device to receiver id 10, so the inbox gets a new unread
		// row at position 0.
		sendAs("marie@example.com", "marie123", 10, "Julien, Saturday at ten is fine.");

		TalkActivity talk = talk(inbox(home.get()).get(), 0);
		waitFor(() -> "0".equals(DataManager.CurrentData.unreadMessage));
		// The talk is finished before going back so the home screen comes to the front.
		talk.finish();
		back(home);
		// Once the message is read the count is 0 and the frame stays invisible.
		assertEquals(View.INVISIBLE, home.get().findViewById(R.id.unread_frame).getVisibility());
	}

	/** Another user sends a message from another device. */
	static void sendAs(String email, String password, int to, String text) throws Exception {
		// The answer is read as SenderMessenger, and params pairs each name with the value after
		// it.
		device(email, password).PostData2("Messages/send", SenderMessenger.class,
				params("messageContent", text, "modUsersUserIdReceiver", String.valueOf(to)));
	}

	/** Paris's community list, as the city board loads it, with the row of one user. */
	static View communityRow(String nick) {
		// City id and name are set by hand because the board is skipped; load then fills the
		// community data that the list reads.
		DataManager.CurrentData.currentCityId = 2988507;
		DataManager.CurrentData.currentCityName = "Paris";
		load(DataManager.CurrentData::DownloadRecommendationCommunityM, "cityId", "2988507", "start", "0", "beginRow", "0");
		ListCommunity community = open(ListCommunity.class, new Intent());
		ListView list = (ListView) community.findViewById(R.id.listCommunity);
		// The last adapter position is left out of the search.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			if (text(row(list, i), R.id.name).equals(nick))
				return row(list, i);
		throw new AssertionError("no community row of " + nick);
	}

	static void assertTalkWithMarie(Activity from) {
		ActivityController<TalkActivity> talk = launched(from);
		// A talk opened from these screens carries no isFromCommunity extra.
		assertFalse(talk.getIntent().hasExtra("isFromCommunity"));
		assertEquals(3, DataManager.CurrentData.partnerToTalk);
		// Row 1 of the talk is Marie's line, so the conversation loaded is hers.
		assertEquals("Marie Dubois", text(row(lines(talk.get()), 1), R.id.whoYou));
	}

	@Test
	public void communityPostAndPhotoAuthorsOpenTheTalkWithThem() {
		signIn("anna@example.com", "anna1234");
		View marie = communityRow("marie_d");
		marie.findViewById(R.id.btnSendMessage).performClick();
		// The row's context is the ListCommunity activity hosting it, so that is the screen the
		// talk starts from.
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
		guestHome();
		View marie = communityRow("marie_d");
		// A guest tapping send gets MustLoginActivity, titled with the talk string.
		MustLoginActivity gate = (MustLoginActivity) tap((Activity) marie.getContext(), marie.findViewById(R.id.btnSendMessage));
		assertEquals(gate.getString(R.string.talk), text(gate, R.id.textT));

		load(DataManager.CurrentData::DownloadDetailPost, "id", "9001");
		DetailPosts post = open(DetailPosts.class, new Intent());
		// After the gate, logIn returns the started screen, and it must be the talk with Marie.
		assertTalkWithMarie(logIn(tap(post, R.id.btnSendMessage), "anna@example.com", "anna1234"));
	}

	/** Delivers an intent of the push service to the app's receiver, which hands it to its service. */
	static void push(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing started services makes getNextStartedService return the one this broadcast
		// starts.
		shadowOf(app).clearStartedServices();
		// The package and the package-name category address the broadcast to the app's receiver.
		app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
		// Idling the main looper lets the receiver run and start its service.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not run started services on its own, so the service is created and its
		// command run here.
		Robolectric.buildService(MyIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void pushRegistrationIsTheDeviceIdAndAPushedMessageIsNotified() {
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-anna-1"));
		waitFor(() -> "reg-anna-1".equals(DataManagerToSave.CurrentData.deviceId));
		signIn("anna@example.com", "anna1234");
		// The login request logged under Utils.LOG_TAG has to include the registration id as
		// deviceId.
		assertTrue(ShadowLog.getLogsForTag(Utils.LOG_TAG).stream()
				.anyMatch(l -> l.msg.contains("User/login") && l.msg.contains("deviceId=reg-anna-1")));

		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Marie: see you in Paris!"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(MyIntentService.NOTIFICATION_ID) != null);
		Notification n = shadowOf(nm).getNotification(MyIntentService.NOTIFICATION_ID);
		assertEquals("Marie: see you in Paris!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Tapping the notification opens MainActivity with isLogged set to true.
		assertTrue(tap.getBooleanExtra("isLogged", false));
	}

	@Test
	public void theSavedRegistrationIsSentByTheLoginAfterANewStart() {
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-anna-2"));
		waitFor(() -> "reg-anna-2".equals(DataManagerToSave.CurrentData.deviceId));
		// The home screen is fully torn down before the in-memory data is replaced.
		home("anna@example.com", "anna1234").pause().stop().destroy();

		DataManager.CurrentData = new DataManager();
		// Both data holders are replaced to mimic a fresh start, so the registration id has to
		// come back from what was saved.
		DataManagerToSave.CurrentData = new DataManagerToSave();
		// Clearing the log makes sure the matched login line comes from this new sign-in.
		ShadowLog.clear();
		signIn("anna@example.com", "anna1234");
		assertTrue(ShadowLog.getLogsForTag(Utils.LOG_TAG).stream()
				.anyMatch(l -> l.msg.contains("User/login") && l.msg.contains("deviceId=reg-anna-2")));
	}
}
