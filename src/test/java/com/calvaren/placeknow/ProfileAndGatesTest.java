/*
 * Tests the account screen and the screens that ask guests to log in, through Robolectric and the
 * stub server. Profile tests change fields through pickers and check what the server returns after
 * a fresh sign-in. Password and log-out tests follow the session from the account screen back to
 * home and into the next login. Gate tests start as a guest and check each gate's buttons, the
 * login code it passes on, and where it leads.
 */
package com.calvaren.placeknow;

import static com.calvaren.placeknow.AccountJobsTest.homeButtons;
import static com.calvaren.placeknow.AccountJobsTest.pickTown;
import static com.calvaren.placeknow.AccountJobsTest.savedLogin;
import static com.calvaren.placeknow.AccountJobsTest.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calvaren.data.DataManager;

import org.junit.Test;

/** Profile (edit, password, log out) and the login gates: MustLoginActivity, MustLoginRecommended, TakeTourActivity. */
public class ProfileAndGatesTest extends AppTestBase {

	/** Opens the picker behind the button and returns its dialog once shown. */
	static Dialog picker(Activity a, int button, String tag) {
		// The button opens a dialog fragment under the given tag, and its dialog is returned for
		// clicks inside it.
		a.findViewById(button).performClick();
		return dialog(a, tag).getDialog();
	}

	// ------------------------------------------------------------------ profile

	@Test
	public void profileEditIsStoredAndShownOnReload() {
		// Once signed in, this home button opens the account screen.
		Activity acc = tap(signIn("anna@example.com", "anna1234"), R.id.btn_register);
		assertEquals("anna@example.com|anna_k|Anna Kowalska|Warsaw, Poland|1990|Budget: medium", text(acc, R.id.account_email)
				+ "|" + text(acc, R.id.account_login) + "|" + text(acc, R.id.account_fullname) + "|"
				+ text(acc, R.id.account_hometown) + "|" + text(acc, R.id.account_birthday) + "|" + text(acc, R.id.account_budget));

		type(acc, R.id.account_fullname, "Anna Nowak");
		Dialog d = picker(acc, R.id.account_birthday, "birthyear");
		ListView years = d.findViewById(R.id.listViewOpinions);
		// Row 45 of the year list is clicked; after reload, the birth year reads 1985.
		years.performItemClick(null, 45, 0);
		d = picker(acc, R.id.account_budget, "budgetpicker");
		((CheckBox) d.findViewById(R.id.option3)).setChecked(true);
		d.findViewById(R.id.tvOk).performClick();
		d = picker(acc, R.id.account_howtravel, "howtravel");
		((CheckBox) d.findViewById(R.id.option1)).setChecked(true);
		d.findViewById(R.id.tvOk).performClick();
		d = picker(acc, R.id.account_ilikeplaces, "places");
		((CheckBox) d.findViewById(R.id.option7)).setChecked(true);
		d.findViewById(R.id.tvOk).performClick();
		// Male is stored as gender "m", as checked after reload.
		acc.findViewById(R.id.male).performClick();
		((CheckBox) acc.findViewById(R.id.optionHelp3)).setChecked(true);
		// A 2-letter text narrows the suggestions of "Par" to Parma
		pickTown(acc, R.id.account_hometown, "Par", "It", "Parma, Italy");
		// Saving shows the changed toast and goes back to home.
		assertEquals(acc.getString(R.string.changed), toastOf(acc, R.id.btnSaveEditAccount));
		assertEquals(MainActivity.class.getName(), startedScreen(acc));

		// A fresh start signs in again and loads the profile from the server
		DataManager.CurrentData = new DataManager();
		acc = tap(signIn("anna@example.com", "anna1234"), R.id.btn_register);
		assertEquals("Anna Nowak|Parma, Italy|1985|Budget: high", text(acc, R.id.account_fullname) + "|"
				+ text(acc, R.id.account_hometown) + "|" + text(acc, R.id.account_birthday) + "|" + text(acc, R.id.account_budget));
		assertEquals("I travel: with family, with a partner, ", text(acc, R.id.account_howtravel));
		assertEquals("I like: romantic, culture, luxury, ", text(acc, R.id.account_ilikeplaces));
		assertTrue(((CheckBox) acc.findViewById(R.id.optionHelp3)).isChecked());
		// Checks the raw stored values of gender, home city id and helpfulness, which the screen
		// does not show.
		assertEquals("m|3171457|7", DataManager.CurrentData.loginResponse.user.userGender + "|"
				+ DataManager.CurrentData.loginResponse.user.modCitiesCityId + "|" + DataManager.CurrentData.loginResponse.user.userFriendly);
	}

	@Test
	public void changedPasswordServesTheNextLoginAfterLogOut() {
		Activity acc = tap(signIn("tom@example.com", "tom12345"), R.id.btn_register);
		acc.findViewById(R.id.change_password).performClick();
		// With both fields empty, the length check fails first.
		assertEquals(acc.getString(R.string.password_is_too_short_or_too_long), toastOf(acc, R.id.btnChangePasswordEdit));
		type(acc, R.id.account_password_1, "newpass9");
		type(acc, R.id.account_password_2, "newpass8");
		// Two passwords of the right length that differ trigger the second check.
		assertEquals(acc.getString(R.string.password_must_be_the_same), toastOf(acc, R.id.btnChangePasswordEdit));
		type(acc, R.id.account_password_2, "newpass9");
		// A matching pair is saved, and the app returns home.
		acc.findViewById(R.id.btnChangePasswordEdit).performClick();
		assertEquals(MainActivity.class.getName(), startedScreen(acc));

		// On the account screen, the right action bar button logs out; home then shows guest
		// buttons and the saved login is cleared.
		MainActivity home = (MainActivity) tap(acc, R.id.btn_action_bar_right);
		assertEquals("Log in/Sign up/Take a tour", homeButtons(home));
		assertEquals("", savedLogin());

		Activity login = tap(home, R.id.unre);
		type(login, R.id.login_email, "tom@example.com");
		type(login, R.id.login_password, "tom12345");
		// The old password is now refused and the new one accepted.
		assertEquals(login.getString(R.string.incorrect_input_data_or_problems_with_server_), toastOf(login, R.id.btn_login));
		type(login, R.id.login_password, "newpass9");
		assertEquals("Messages/My profile/My photos", homeButtons((MainActivity) tap(login, R.id.btn_login)));
	}

	@Test
	public void logOutEndsTheServerSessionSoTheTeaserIsTheGuests() {
		Activity acc = tap(signIn("marie@example.com", "marie123"), R.id.btn_register);
		MainActivity home = (MainActivity) tap(acc, R.id.btn_action_bar_right);
		// After logging out, the recommendation button opens the guest teaser, not the member
		// list.
		Activity teaser = tap(home, R.id.btn_travel_recommendation);
		assertEquals(MustLoginRecommended.class, teaser.getClass());
		waitFor(() -> DataManager.CurrentData.recommendedList != null);
		// The list fetched after log out begins with the France flag, like a guest's list.
		assertTrue(DataManager.CurrentData.recommendedList.list.get(0).travelToFlag.endsWith("flag_fr.png"));
	}

	// ------------------------------------------------------------------ gates

	/** The return through LoginActivity to the asking screen is in SavedPlacesTest. */
	@Test
	public void mustLoginGateOffersTourAndSignUpAndPassesItsLoginCodeOn() {
		Activity gate = tap(guestHome(), R.id.btn_add_photo);
		assertEquals("Add photo", text(gate, R.id.textT));
		assertEquals("TakeTourActivity", tap(gate, R.id.takeatour).getClass().getSimpleName());
		assertEquals("RegisterActivity", tap(gate, R.id.signup).getClass().getSimpleName());
		gate.findViewById(R.id.login).performClick();
		Intent login = shadowOf(gate).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The gate passes its own login code on to the login screen and finishes itself.
		assertEquals(1, login.getIntExtra("loginCode", 0));
		assertTrue(gate.isFinishing());
	}

	@Test
	public void recommendedTeaserShowsTheFirstTripAndOpensParis() {
		Activity teaser = tap(guestHome(), R.id.btn_travel_recommendation);
		// Both the list and the first trip's time load in the background.
		waitFor(() -> DataManager.CurrentData.recommendedList != null && text(teaser, R.id.travel_time).length() > 0);
		// The guest list starts with Paris, the city that "see details" opens
		assertTrue(DataManager.CurrentData.recommendedList.list.get(0).travelToFlag.endsWith("flag_fr.png"));
		// The cost shown is the first trip's price as downloaded.
		assertEquals(DataManager.CurrentData.recommendedList.list.get(0).travelPrice, text(teaser, R.id.travel_cost));
		assertEquals("LoginActivity", tap(teaser, R.id.login).getClass().getSimpleName());
		assertEquals("RegisterActivity", tap(teaser, R.id.signup).getClass().getSimpleName());
		teaser.findViewById(R.id.btnSeeDetails).performClick();
		assertEquals(RecommendationActivity.class.getName(), startedScreen(teaser));
		// "See details" loads the city's data; its latitude, about 48.85, must be within 0.01.
		assertEquals(48.85, DataManager.CurrentData.aboutCity.city.latitude, 0.01);
	}

	@Test
	public void takeTourStepsThroughTheSlidesToSignUp() {
		Activity tour = tap(guestHome(), R.id.btn_take_a_tour);
		String[] titles = tour.getResources().getStringArray(R.array.columnTitle);
		assertEquals("1 " + titles[0], text(tour, R.id.sliderPage) + " " + text(tour, R.id.sliderTitle));
		// Seven right-arrow clicks from slide 1 still end on slide 7, so the arrow stops at the
		// last slide.
		for (int i = 0; i < 7; i++)
			tour.findViewById(R.id.arrowR).performClick();
		assertEquals("7 " + titles[6], text(tour, R.id.sliderPage) + " " + text(tour, R.id.sliderTitle));
		// One left arrow goes back to slide 6 and its title.
		tour.findViewById(R.id.arrowL).performClick();
		assertEquals("6 " + titles[5], text(tour, R.id.sliderPage) + " " + text(tour, R.id.sliderTitle));
		assertEquals("RegisterActivity", tap(tour, R.id.signup).getClass().getSimpleName());
	}
}
