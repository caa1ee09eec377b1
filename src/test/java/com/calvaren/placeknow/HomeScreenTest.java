package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calvaren.data.DataManager;

import org.junit.Test;

public class HomeScreenTest extends AppTestBase {

	@Test
	public void startShowsGuestHomeAndFetchesSettings() {
		MainActivity main = guestHome();
		assertNotNull(DataManager.CurrentData.startUp.hotel_phoneAll);
		assertEquals(main.getString(R.string.login), text(main, R.id.btn_login));
		assertEquals(main.getString(R.string.sign_up), text(main, R.id.btn_register));
	}

	@Test
	public void savedLoginTurnsHomeToMessagesProfileAndPhotos() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		assertEquals(main.getString(R.string.messages), text(main, R.id.btn_login));
		assertEquals(main.getString(R.string.my_profile), text(main, R.id.btn_register));
		assertEquals(main.getString(R.string.my_photos), text(main, R.id.btn_take_a_tour));
		assertEquals("2", text(main, R.id.unread_msg));
	}
}
