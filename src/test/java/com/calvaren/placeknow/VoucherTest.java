package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvaren.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

public class VoucherTest extends AppTestBase {

	private static String code(BonActivity bon) {
		return ((TextView) bon.findViewById(R.id.tvBon)).getText().toString();
	}

	@Test
	public void mantaUserGetsVoucherCodeTermsAndTripSearch() {
		ShadowBuild.setManufacturer("Manta");
		MainActivity main = signIn("anna@example.com", "anna1234");
		View bonButton = main.findViewById(R.id.btnBierzBon);
		assertEquals(View.VISIBLE, bonButton.getVisibility());
		bonButton.performClick();
		BonActivity bon = (BonActivity) next(main);
		waitFor(() -> code(bon).length() > 0);
		assertTrue(code(bon), code(bon).startsWith("MANTA-00001-"));

		bon.findViewById(R.id.termsOf).performClick();
		TermsOfUseActivity terms = (TermsOfUseActivity) next(bon);
		assertEquals(bon.getString(R.string.bon_title), ((TextView) terms.findViewById(R.id.textT)).getText().toString());
		String shown = ((TextView) terms.findViewById(R.id.termsText)).getText().toString();
		assertTrue(shown, shown.contains("Manta device"));

		bon.findViewById(R.id.btnWyszukajWycieczke).performClick();
		assertEquals(SearchPlaceActivity.class.getName(),
				shadowOf(bon).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void larkGuestLogsInThroughVoucherGateToOwnVoucher() {
		ShadowBuild.setManufacturer("LARK Mobile");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		waitFor(() -> DataManager.CurrentData.startUp != null);
		main.findViewById(R.id.btnBierzBon).performClick();
		MustLoginBonActivity gate = (MustLoginBonActivity) next(main);

		TextView contact = (TextView) gate.findViewById(R.id.bon_email);
		Spanned shown = (Spanned) contact.getText();
		ClickableSpan mail = shown.getSpans(0, shown.length(), ClickableSpan.class)[0];
		assertEquals("write to us by e-mail",
				shown.subSequence(shown.getSpanStart(mail), shown.getSpanEnd(mail)).toString());
		mail.onClick(contact);
		Intent chooser = shadowOf(gate).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		gate.findViewById(R.id.login).performClick();
		assertTrue(gate.isFinishing());
		LoginActivity login = (LoginActivity) next(gate);
		((EditText) login.findViewById(R.id.login_email)).setText("tom@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("tom12345");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		BonActivity bon = (BonActivity) next(login);
		waitFor(() -> code(bon).length() > 0);
		assertTrue(code(bon), code(bon).startsWith("LARK-00002-"));
	}

	@Test
	public void otherDevicesHideTheVoucherButton() {
		ShadowBuild.setManufacturer("Samsung");
		MainActivity main = signIn("anna@example.com", "anna1234");
		assertEquals(View.GONE, main.findViewById(R.id.btnBierzBon).getVisibility());
	}
}
