/*
 * Checks the trip-offer list, a single offer and its booking form with the default locale set to
 * Polish before each test and restored after, since the expected toasts are in Polish. Lists are
 * opened from a city board or the search screen. Each adapter holds the offers plus one trailing
 * "more" row, which more clicks to fetch the next page. Offers are read back from DataManager's
 * qtravel response to compare with what the screens show.
 */
package com.calvaren.placeknow;

import static com.calvaren.placeknow.CityBoardSteps.image;
import static com.calvaren.placeknow.CityBoardSteps.reused;
import static com.calvaren.placeknow.CitySearchTest.nearbyBoard;
import static com.calvaren.placeknow.CitySearchTest.searchPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calvaren.data.DataManager;
import com.calvaren.data.OQTravel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Locale;

/** Trip offers (shown in the Polish app): the list by city or type, an offer and its reservation form. */
public class TripOffersTest extends AppTestBase {

	@Before
	public void polishApp() throws Exception {
		Locale.setDefault(new Locale("pl", "PL"));
	}

	@After
	public void deviceLanguageBack() {
		Locale.setDefault(CitySearchTest.DEVICE_LOCALE);
	}

	static ListView offers(Activity list) {
		return (ListView) list.findViewById(R.id.listTravel);
	}

	/** The "more" row under the list. */
	static void more(ListView rows) {
		// The "more" control lives in the last adapter row, at index getCount() - 1.
		rows.getAdapter().getView(rows.getCount() - 1, null, rows).findViewById(R.id.showMore).performClick();
	}

	/** Paris board, trips, the first offer and its booking button. */
	static Activity form() {
		Activity list = tap(nearbyBoard(48.85, 2.35, 0), R.id.btnVacation);
		ListView rows = offers(list);
		// performItemClick with a null view still passes position 0 to the list's item listener.
		rows.performItemClick(null, 0, 0);
		Activity offer = started(list);
		return tap(offer, R.id.btnRezerwujBestOffer);
	}

	@Test
	public void cityOffersPageAndOneIsBooked() {
		Activity list = tap(nearbyBoard(48.85, 2.35, 0), R.id.btnVacation);
		ListView rows = offers(list);
		// Ten offers plus the "more" row.
		assertEquals(10 + 1, rows.getCount());
		OQTravel second = DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(1);
		// The second offer's photos are cleared and its logo is blanked. The view reused for it
		// must then show neither image, rather than keep those of offer 0.
		second.o_photos = null;
		second.o_details.o_tourop_big_logo = "";
		View recycled = reused(rows, 0, 1);
		assertNull(image(recycled, R.id.photoWycieczka));
		assertNull(image(recycled, R.id.imgLogoTour));
		more(rows);
		// The second page brings the list to 12 offers plus the "more" row, and position 11 is the
		// last offer.
		waitFor(() -> rows.getCount() == 12 + 1);
		rows.performItemClick(null, 11, 0);
		Activity offer = started(list);
		OQTravel o = DataManager.CurrentData.qtravel.qtravel.response.offers.o.get(11);
		assertEquals(o.o_details.o_name, text(offer, R.id.detailName));
		assertEquals(o.o_best.o_b_price + " " + o.o_best.o_b_currency, text(offer, R.id.price));
		Activity booking = tap(offer, R.id.btnRezerwujBestOffer);
		ViewGroup people = (ViewGroup) booking.findViewById(R.id.lay_osoby);
		// The form shows one traveller block for each person in the offer's best price.
		assertEquals(Integer.parseInt(o.o_best.o_b_person), people.getChildCount());
		type(booking, R.id.register_name, "Anna Kowalska");
		type(booking, R.id.register_email, "anna@example.com");
		type(booking, R.id.register_telefon_kontaktowy, "600100200");
		type(booking, R.id.register_ulica_numer, "Piwna 5");
		type(booking, R.id.register_kod_miasto, "00-265 Warszawa");
		// Birth dates are "1990-01-01", "1990-01-02" and so on, which stay valid for up to nine
		// travellers.
		for (int i = 0; i < people.getChildCount(); i++) {
			((EditText) people.getChildAt(i).findViewById(R.id.formularz_imie_nazwisko)).setText("Traveller " + i);
			((EditText) people.getChildAt(i).findViewById(R.id.formularz_data_urodzenia)).setText("1990-01-0" + (i + 1));
			((RadioButton) people.getChildAt(i).findViewById(R.id.formularz_kobieta)).setChecked(true);
		}
		((CheckBox) booking.findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) booking.findViewById(R.id.checkBox2)).setChecked(true);
		booking.findViewById(R.id.btnWyslijFormularz).performClick();
		// A successful send finishes the form, shows the thank-you toast and stores the response
		// code.
		waitFor(booking::isFinishing);
		assertEquals("Dziękujemy, formularz został przesłany", ShadowToast.getTextOfLatestToast());
		assertEquals("QT-000001", DataManager.CurrentData.formularzResponse);
	}

	@Test
	public void incompleteReservationIsRefusedAndNotSent() {
		Activity booking = form();
		View send = booking.findViewById(R.id.btnWyslijFormularz);
		type(booking, R.id.register_name, "Anna Kowalska");
		type(booking, R.id.register_email, "anna@example.com");
		type(booking, R.id.register_telefon_kontaktowy, "600100200");
		type(booking, R.id.register_ulica_numer, "Piwna 5");
		type(booking, R.id.register_kod_miasto, "00-265 Warszawa");
		// Checks run in a fixed order: consents (point IV), then traveller data (point II), then
		// the email format, then the contact data (point I). Each send fixes one fault so that the
		// next check shows.
		send.performClick();
		assertEquals("Musisz wyrazić zgodę w punkcie IV", ShadowToast.getTextOfLatestToast());
		((CheckBox) booking.findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) booking.findViewById(R.id.checkBox2)).setChecked(true);
		send.performClick();
		assertEquals("Uzupełnij dane w punkcie II", ShadowToast.getTextOfLatestToast());
		type(booking, R.id.register_email, "anna.example.com");
		send.performClick();
		assertEquals("Wpisz poprawny adres email", ShadowToast.getTextOfLatestToast());
		type(booking, R.id.register_email, "anna@example.com");
		type(booking, R.id.register_kod_miasto, "");
		send.performClick();
		assertEquals("Uzupełnij dane w punkcie I", ShadowToast.getTextOfLatestToast());
		assertFalse(booking.isFinishing());
		// Nothing was sent, so no response is stored.
		assertNull(DataManager.CurrentData.formularzResponse);
	}

	@Test
	public void moreOfLastMinuteKeepsToLastMinute() {
		Activity list = tap(searchPlace(), R.id.btnLastMinute);
		ListView rows = offers(list);
		// The number of offers, without the "more" row.
		int lastMinute = rows.getCount() - 1;
		more(rows);
		waitFor(() -> DataManager.CurrentData.qtravel.qtravel.response.p.p_page == 2);
		// After page 2 arrives the row count equals the count before it. Every offer must start
		// earlier than 15 days from today, and comparing yyyy-MM-dd strings follows date order.
		assertEquals(lastMinute + 1, rows.getCount());
		for (OQTravel o : DataManager.CurrentData.qtravel.qtravel.response.offers.o)
			assertTrue(o.o_best.o_b_datefr.compareTo(LocalDate.now().plusDays(15).toString()) < 0);
	}
}
