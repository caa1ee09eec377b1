/*
 * Robolectric tests that drive the real screens as a user would, with AppTestBase's helpers
 * opening screens, typing and waiting for background work. The static DataManager.CurrentData, the
 * toast shadow and the app's shared preferences carry state between steps. So the helpers reset
 * what they read, and one test replaces DataManager to start afresh. The helpers here read the
 * result of a click as a toast, pick a town from the suggestion list, and read the home buttons
 * and the saved login.
 */
package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;

import com.calvaren.data.DataManager;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in (e-mail and Facebook) and forgot password, from the home screen to the server and back. */
public class AccountJobsTest extends AppTestBase {

	// ------------------------------------------------------------------ helpers of the account tests

	/** Clicks the view and returns the toast that follows (after the server call, if any). */
	static String toastOf(Activity a, int id) {
		// Reset first, so a toast left from an earlier step is not taken for this click's.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// The wait covers clicks whose toast comes only after a server call finishes.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static void pickTown(Activity a, int id, String typed, String narrow, String row) {
		pickTown((AutoCompleteTextView) a.findViewById(id), typed, narrow, row);
	}

	/**
	 * Types into a GeoNames hometown field of a shown, focused screen or dialog, waits for the
	 * suggestions, then (when narrow is given) types that too, which filters the shown list without
	 * a new search; picks the row as a user does from the dropdown.
	 */
	static void pickTown(AutoCompleteTextView town, String typed, String narrow, String row) {
		// AutoCompleteTextView shows its popup only for a field whose window is visible and
		// focused, so both are set first.
		ViewRootImpl root = town.getRootView().getViewRootImpl();
		root.dispatchAppVisibility(true);
		root.windowFocusChanged(true);
		town.requestFocus();
		town.setText(typed);
		waitFor(() -> town.isPopupShowing() && town.getAdapter().getCount() > 0);
		if (narrow != null) {
			town.setText(narrow);
			// The narrowed text must leave exactly one row.
			waitFor(() -> town.getAdapter().getCount() == 1);
		}
		// Each row is compared with the wanted text and the matching one is selected; with no
		// match the assertion below fails.
		for (int i = 0; i < town.getAdapter().getCount(); i++)
			if (row.equals(town.getAdapter().getItem(i)))
				town.setListSelection(i);
		// Puts the selected row into the field as a tap on it would.
		town.performCompletion();
		assertEquals(row, town.getText().toString());
	}

	static String homeButtons(MainActivity main) {
		// Joins the three home buttons' labels with slashes; for example, the signed-in screen
		// gives Messages/My profile/My photos.
		return text(main, R.id.btn_login) + "/" + text(main, R.id.btn_register) + "/" + text(main, R.id.btn_take_a_tour);
	}

	static String savedLogin() {
		// Null until a successful login saves the username.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getString("username", null);
	}

	// ------------------------------------------------------------------ sign up

	@Test
	public void signUpWithHometownFromSuggestionsLogsTheNewUserIn() {
		MainActivity main = guestHome();
		Activity reg = tap(main, R.id.btn_register);
		// The terms link is checked first: it opens TermsOfUseActivity.
		assertEquals(TermsOfUseActivity.class, tap(reg, R.id.termsOf).getClass());
		type(reg, R.id.register_login, "jan_k");
		type(reg, R.id.register_password, "jan12345");
		type(reg, R.id.register_email, "jan@example.com");
		// A 2-letter text filters the last suggestions without a new search; the pick is the city shown
		pickTown(reg, R.id.register_hometown, "Par", "It", "Parma, Italy");
		MainActivity home = (MainActivity) tap(reg, R.id.btnSignUp);
		assertEquals("Messages/My profile/My photos", homeButtons(home));

		// The server keeps the account: a fresh start signs in with it
		DataManager.CurrentData = new DataManager();
		signIn("jan@example.com", "jan12345");
		assertEquals("jan_k", DataManager.CurrentData.loginResponse.user.userNick);
		assertEquals("Parma, Italy", DataManager.CurrentData.loginResponse.user.userHomeTown);
		// The city id and country code stored with the account come from the picked suggestion.
		assertEquals("3171457", DataManager.CurrentData.loginResponse.user.modCitiesCityId);
		assertEquals("IT", DataManager.CurrentData.loginResponse.user.userCountryIso);
	}

	@Test
	public void signUpRefusesEmptyFieldTypedHometownAndTakenEmail() {
		Activity reg = tap(guestHome(), R.id.btn_register);
		type(reg, R.id.register_password, "pass1234");
		type(reg, R.id.register_email, "anna@example.com");
		// The login is left empty first, so its length check is what refuses.
		assertEquals(reg.getString(R.string.login_is_too_short_or_too_long), toastOf(reg, R.id.btnSignUp));

		type(reg, R.id.register_login, "anna2");
		// A town that is typed but not picked from the list is refused.
		type(reg, R.id.register_hometown, "Paris");
		assertEquals(reg.getString(R.string.you_must_choose_hometown_from_the_list), toastOf(reg, R.id.btnSignUp));

		pickTown(reg, R.id.register_hometown, "Par", null, "Paris, France");
		// This message comes from the server, not from a string resource.
		assertEquals("This e-mail address is already registered", toastOf(reg, R.id.btnSignUp));
		// None of the refusals starts another screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ log in

	@Test
	public void loginWithEmailRefusesWrongPasswordThenSavesCredentialsAndOpensHome() {
		Activity login = tap(guestHome(), R.id.unre);
		type(login, R.id.login_email, "anna@example.com");
		type(login, R.id.login_password, "wrong");
		assertEquals(login.getString(R.string.incorrect_input_data_or_problems_with_server_), toastOf(login, R.id.btn_login));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login saves nothing.
		assertNull(savedLogin());

		type(login, R.id.login_password, "anna1234");
		MainActivity home = (MainActivity) tap(login, R.id.btn_login);
		// Success closes the login screen and saves the typed e-mail as the username.
		assertTrue(login.isFinishing());
		assertEquals("anna@example.com", savedLogin());
		assertEquals("Messages/My profile/My photos", homeButtons(home));
		// The unread count comes back with the login; this account has 2.
		assertEquals("2", text(home, R.id.unread_msg));
	}

	@Test
	public void facebookLoginSignsInTheUserOfTheIdAndItsHometownDialogKeepsThePickedTown() {
		// Signed out first, so no session from another test is picked up.
		Session.signOutForTest();
		Activity login = tap(guestHome(), R.id.unre);
		// The session is in place before the login button is tapped.
		Session.signInForTest("100004567890123", "tok-tom");
		MainActivity home = (MainActivity) tap(login, R.id.login_button);
		assertEquals("tombaker", DataManager.CurrentData.loginResponse.user.userNick);
		assertEquals("Messages/My profile/My photos", homeButtons(home));
		Session.signOutForTest();

		// The hometown dialog of a Facebook sign-up, dismissed while its search runs, then a narrowed pick
		PickerHometown gone = new PickerHometown(), picker = new PickerHometown();
		gone.show(home.getSupportFragmentManager(), "hometown");
		idle();
		gone.eHometown.setText("Par");
		gone.dismiss();
		// Waiting for the first task to end lets its late result arrive after the dismissal and
		// before the second picker opens.
		waitFor(() -> ((AsyncTask<?, ?, ?>) gone.placesTask).getStatus() == AsyncTask.Status.FINISHED);
		picker.show(home.getSupportFragmentManager(), "hometown");
		idle();
		pickTown(picker.eHometown, "Par", "It", "Parma, Italy");
		// The picker keeps the picked town's id and country code in its own fields.
		assertEquals("3171457/IT", picker.geonameId + "/" + picker.countryCode);
	}

	// ------------------------------------------------------------------ forgot password

	@Test
	public void forgotPasswordSendsReminderForKnownEmail() {
		Activity forgot = tap(tap(guestHome(), R.id.unre), R.id.btnForgotPassword);
		type(forgot, R.id.inputMail, "marie@example.com");
		// A known e-mail gets the reminder toast, and the screen closes.
		assertEquals(forgot.getString(R.string.forgottenPasswordInfo), toastOf(forgot, R.id.btnSend));
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesEmptyMalformedAndUnknownEmail() {
		Activity forgot = tap(tap(guestHome(), R.id.unre), R.id.btnForgotPassword);
		// Sending with nothing typed is refused first.
		assertEquals(forgot.getString(R.string.plase_write_your_email), toastOf(forgot, R.id.btnSend));
		type(forgot, R.id.inputMail, "marie.example.com");
		assertEquals(forgot.getString(R.string.email_is_not_correct), toastOf(forgot, R.id.btnSend));
		// Two @ signs are read as more than one address.
		type(forgot, R.id.inputMail, "a@b@example.com");
		assertEquals(forgot.getString(R.string.you_can_put_only_one_email), toastOf(forgot, R.id.btnSend));
		type(forgot, R.id.inputMail, "nobody@example.com");
		assertEquals(forgot.getString(R.string.noemail), toastOf(forgot, R.id.btnSend));
		// The screen stays open after every refusal.
		assertTrue(!forgot.isFinishing());
	}
}
