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
}
