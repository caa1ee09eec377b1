/*
 * Stateless helpers reached through the static CurrentData instance: device checks on the locale
 * and the manufacturer string, a network check, dialing, and small view helpers for stars and the
 * keyboard. None of them keeps state between calls, so they can be called in any order.
 */
package com.calvaren.tools;

import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvaren.placeknow.R;

/**
 * Small helpers shared by the screens, reached through the one instance CurrentData.
 */
public class MethodManager {
	/**
	 * Created when the class loads and never replaced here.
	 */
	public static final MethodManager CurrentData = new MethodManager();

	/**
	 * Follows the device language, so it needs no context and works before Utils is initialized.
	 */
	public boolean isPolishLanguageOfApp() {
		// Compares only the ISO language code, so any Polish locale matches, whatever its country.
		return Locale.getDefault().getLanguage().equals("pl");
	}

	public boolean isThatManta() {
		// Lowercased and matched as a substring, so the check ignores case and any extra words in
		// the manufacturer string.
		return Build.MANUFACTURER.toLowerCase().contains("manta");
	}

	public boolean isThatLark() {
		return Build.MANUFACTURER.toLowerCase().contains("lark");
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not available.
		return info != null && info.isConnected();
	}

	/**
	 * Opens the dialer with the number filled in; the user starts the call. The context may be the
	 * application context, hence the new task flag.
	 */
	public void call(String phoneNumber, Context context) {
		// The number goes into the tel URI as given.
		Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Shows the list again before a new download; a failed download hides it.
	 */
	public void checkVisibility(ListView list) {
		list.setVisibility(View.VISIBLE);
	}

	/**
	 * The first character of rating is the number of stars lit, so "4.5" lights 4. No rating, or
	 * anything but 1 to 5 there, shows every star off.
	 */
	public void changeStars(String rating, ImageView star1, ImageView star2,
			ImageView star3, ImageView star4, ImageView star5, Context context) {
		// Example: "-2" reads as a negative count and "0" as zero, and both leave every star off.
		int count = Utils.NotEmpty(rating) ? rating.charAt(0) - '0' : 0;
		if (count < 1 || count > 5)
			count = 0;
		ImageView[] stars = { star1, star2, star3, star4, star5 };
		for (int i = 0; i < stars.length; i++) {
			// An index below count gets the on icon, so count lights the first stars in order.
			stars[i].setImageDrawable(context.getResources().getDrawable(
					i < count ? R.drawable.icon_star_on : R.drawable.icon_star_off));
		}
	}

	/**
	 * The keyboard is asked for a moment later, once the screen has a window to show it in.
	 */
	public void showKeyboard(final EditText editText, final Context context) {
		editText.requestFocus();
		// The Runnable runs on the UI thread 200 ms later, when the focus requested above is
		// already in place.
		editText.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}

	public int countChars(String text, char c) {
		int count = 0;
		// Example: "a@b@c" with '@' gives 2.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c)
				count++;
		}
		return count;
	}
}
