/*
 * Robolectric tests of the voucher screens, with the device maker set through ShadowBuild. A
 * signed-in Manta user opens the voucher, sees the code held in DataManager.CurrentData, opens
 * terms that name the device, and starts a trip search. A LARK Mobile guest goes through the login
 * gate, uses its e-mail link, and reaches a voucher after logging in. On a Samsung device the
 * voucher button is hidden.
 */
package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calvaren.data.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class VoucherTest extends AppTestBase {

	@Test
	public void mantaUserGetsVoucherCodeTermsAndTripSearch() {
		ShadowBuild.setManufacturer("Manta");
		MainActivity main = signIn("anna@example.com", "anna1234");
		View bonButton = main.findViewById(R.id.btnBierzBon);
		assertEquals(View.VISIBLE, bonButton.getVisibility());
		bonButton.performClick();
		BonActivity bon = (BonActivity) next(main);
		// The code is filled in after the screen opens, so the test waits for a non-empty field
		// before comparing it.
		waitFor(() -> text(bon, R.id.tvBon).length() > 0);
		assertEquals(DataManager.CurrentData.bon.bonCode, text(bon, R.id.tvBon));

		TermsOfUseActivity terms = (TermsOfUseActivity) tap(bon, R.id.termsOf);
		assertEquals(bon.getString(R.string.bon_title), text(terms, R.id.textT));
		String shown = text(terms, R.id.termsText);
		// Passing the shown text as the message prints it if the assertion fails.
		assertTrue(shown, shown.contains("Manta device"));

		// The voucher screen is still held in bon, so its trip search button can be clicked after
		// the terms screen was opened.
		bon.findViewById(R.id.btnWyszukajWycieczke).performClick();
		assertEquals(SearchPlaceActivity.class.getName(), startedScreen(bon));
	}

	@Test
	public void larkGuestLogsInThroughVoucherGateToOwnVoucher() {
		ShadowBuild.setManufacturer("LARK Mobile");
		MustLoginBonActivity gate = (MustLoginBonActivity) tap(guestHome(), R.id.btnBierzBon);

		TextView contact = (TextView) gate.findViewById(R.id.bon_email);
		Spanned shown = (Spanned) contact.getText();
		// The contact text is expected to carry one clickable span, and its covered words are
		// checked before it is clicked.
		ClickableSpan mail = shown.getSpans(0, shown.length(), ClickableSpan.class)[0];
		assertEquals("write to us by e-mail",
				shown.subSequence(shown.getSpanStart(mail), shown.getSpanEnd(mail)).toString());
		mail.onClick(contact);
		// The link starts a chooser, and the actual send intent, with the recipient, is wrapped in
		// its EXTRA_INTENT.
		Intent chooser = shadowOf(gate).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		gate.findViewById(R.id.login).performClick();
		// The gate finishes as it hands over to login, so it is not left under the voucher.
		assertTrue(gate.isFinishing());
		LoginActivity login = (LoginActivity) next(gate);
		type(login, R.id.login_email, "tom@example.com");
		type(login, R.id.login_password, "tom12345");
		BonActivity bon = (BonActivity) tap(login, R.id.btn_login);
		waitFor(() -> text(bon, R.id.tvBon).length() > 0);
		String code = text(bon, R.id.tvBon);
		// Only the fixed prefix is checked, since the rest of the code may differ between runs.
		assertTrue(code, code.startsWith("LARK-00002-"));
	}

	@Test
	public void otherDevicesHideTheVoucherButton() {
		ShadowBuild.setManufacturer("Samsung");
		MainActivity main = signIn("anna@example.com", "anna1234");
		assertEquals(View.GONE, main.findViewById(R.id.btnBierzBon).getVisibility());
	}
}
