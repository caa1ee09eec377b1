/*
 * Reusable steps for the city board tests: opening a city's board, counting and redrawing list
 * rows, paging with "more", and waiting for toasts, dialogs and pager photos. Every wait goes
 * through AppTestBase.waitFor, and the boards depend on the app's start-up settings being loaded,
 * which guestHome provides when no sign-in has done so.
 */
package com.calvaren.placeknow;

import static com.calvaren.placeknow.AppTestBase.dialog;
import static com.calvaren.placeknow.AppTestBase.guestHome;
import static com.calvaren.placeknow.AppTestBase.open;
import static com.calvaren.placeknow.AppTestBase.row;
import static com.calvaren.placeknow.AppTestBase.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.data.DataManager;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What a traveller does on the city board of Paris and the lists and details it opens. */
final class CityBoardSteps {

	private CityBoardSteps() {
	}

	/** The app started by the launcher (a guest unless signIn ran first), then Paris picked. */
	static SearchPlaceCityBoardActivity paris() {
		// A test that signed in first already has the start-up settings; calling guestHome then
		// would start the app again without the saved session.
		if (DataManager.CurrentData.startUp == null) {
			guestHome();
		}
		return open(SearchPlaceCityBoardActivity.class, new Intent().putExtra("cityId", "2988507").putExtra("addresses", "Paris, France"));
	}

	/** The board of Berlin, a city the data file has no hotels, places or community for. */
	static SearchPlaceCityBoardActivity berlin() {
		// Berlin always starts the app as a guest, whatever ran before.
		guestHome();
		return open(SearchPlaceCityBoardActivity.class, new Intent().putExtra("cityId", "2950159").putExtra("addresses", "Berlin, Germany"));
	}

	static int rows(ListView list) {
		// The "more" footer is an adapter item too, so it is subtracted: ten items plus a footer
		// count as 10.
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

	/** The row at from as the list draws it again for the item at to, as it does on scrolling. */
	static View reused(ListView list, int from, int to) {
		// The row drawn for from is handed back as the view to reuse, as a ListView does while
		// scrolling.
		return list.getAdapter().getView(to, row(list, from), list);
	}

	static Drawable image(View row, int id) {
		return ((ImageView) row.findViewById(id)).getDrawable();
	}

	/** Taps "more" under the list and waits for the list to hold that many rows. */
	static void more(ListView list, int expectedRows) {
		// The click's result is not checked here; the wait fails after ten seconds if the rows do
		// not reach the expected count.
		list.findViewById(R.id.showMore).performClick();
		waitFor(() -> rows(list) == expectedRows);
	}

	/** Opens the list's sort dialog. */
	static DialogFragment sortPicker(Activity list, String tag) {
		list.findViewById(R.id.btn_action_bar_right).performClick();
		return dialog(list, tag);
	}

	/** Waits for the toast of that message. */
	static void toast(Activity screen, int message) {
		// Only the latest toast is compared, so an earlier toast with the same text does not
		// satisfy the wait.
		waitFor(() -> screen.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	static boolean loaded(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable;
	}

	/** Waits until every page of the detail's photo pager shows its photo; returns the number of pages. */
	static int photosShown(Activity detail) {
		ViewPager pager = ((PagerContainer) detail.findViewById(R.id.pager_container)).getViewPager();
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The pager may have created only some of its pages; each created page must show a
				// decoded bitmap.
				if (!loaded((ImageView) pager.getChildAt(i).findViewById(R.id.imageView))) {
					return false;
				}
			}
			// All pages must also exist, so the wait ends only when the child count equals the
			// adapter's count.
			return pager.getChildCount() == pager.getAdapter().getCount();
		});
		return pager.getChildCount();
	}
}
