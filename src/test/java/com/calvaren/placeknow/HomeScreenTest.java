package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;

import com.calvaren.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeScreenTest extends AppTestBase {

	@Test
	public void startShowsGuestHomeAndFetchesSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		waitFor(() -> DataManager.CurrentData.startUp != null);
		assertNotNull(DataManager.CurrentData.startUp.hotel_phoneAll);
		assertEquals(main.getString(R.string.login), ((Button) main.findViewById(R.id.btn_login)).getText().toString());
		assertEquals(main.getString(R.string.sign_up), ((Button) main.findViewById(R.id.btn_register)).getText().toString());
	}

	@Test
	public void savedLoginTurnsHomeToMessagesProfileAndPhotos() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		assertEquals(main.getString(R.string.messages), ((Button) main.findViewById(R.id.btn_login)).getText().toString());
		assertEquals(main.getString(R.string.my_profile), ((Button) main.findViewById(R.id.btn_register)).getText().toString());
		assertEquals(main.getString(R.string.my_photos), ((Button) main.findViewById(R.id.btn_take_a_tour)).getText().toString());
		assertEquals("2", ((android.widget.TextView) main.findViewById(R.id.unread_msg)).getText().toString());
	}
}
