package com.calvaren.placeknow;

import static com.calvaren.placeknow.AppTestBase.next;
import static com.calvaren.placeknow.AppTestBase.open;
import static com.calvaren.placeknow.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.data.DataManager;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What a traveller does on the city board of Paris and the lists and details it opens. */
final class CityBoardSteps {

	private CityBoardSteps() {
	}

	/** The app started by the launcher (a guest unless signIn ran first), then Paris picked. */
	static SearchPlaceCityBoardActivity paris() {
		if (DataManager.CurrentData.startUp == null) {
			Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
			waitFor(() -> DataManager.CurrentData.startUp != null);
		}
		return open(SearchPlaceCityBoardActivity.class, new Intent().putExtra("cityId", "2988507").putExtra("addresses", "Paris, France"));
	}

	/** Taps the view and returns the screen the tap opened, once its download is done. */
	static Activity tap(Activity screen, View view) {
		view.performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return next(screen);
	}

	static Activity tap(Activity screen, int id) {
		return tap(screen, screen.findViewById(id));
	}

	/** The row at position as the list's adapter draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The text of one view of every row. */
	static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps "more" under the list and waits for the list to hold that many rows. */
	static void more(ListView list, int expectedRows) {
		list.findViewById(R.id.showMore).performClick();
		waitFor(() -> rows(list) == expectedRows);
	}

	/** Picks a sort option in the list's sort dialog and waits for the new first page. */
	static DialogFragment sortPicker(Activity list, String tag) {
		list.findViewById(R.id.btn_action_bar_right).performClick();
		waitFor(() -> ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag(tag);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** On the "you must log in" screen: Login, then the e-mail and password; returns the screen the login goes back to. */
	static Activity logIn(Activity mustLogin, String email, String password) {
		Activity login = tap(mustLogin, R.id.login);
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		return tap(login, R.id.btn_login);
	}

	static boolean loaded(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable;
	}

	/** Waits until every page of the detail's photo pager shows its photo; returns the number of pages. */
	static int photosShown(Activity detail) {
		ViewPager pager = ((PagerContainer) detail.findViewById(R.id.pager_container)).getViewPager();
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (!loaded((ImageView) pager.getChildAt(i).findViewById(R.id.imageView))) {
					return false;
				}
			}
			return pager.getChildCount() == pager.getAdapter().getCount();
		});
		return pager.getChildCount();
	}
}
