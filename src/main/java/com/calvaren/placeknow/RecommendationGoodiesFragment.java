/*
 * Builds the goodies screen in onCreateView: the six buttons are found and all share one click
 * listener. Then either a DownloadRecommendedGoodies task starts or, when the static flag says the
 * data is already in DataManager, showGoodies draws it at once. The download writes into
 * DataManager.CurrentData rather than returning a result, and its success handler renders from
 * there and then sets the flag. showGoodies asks chooseUrl for each button's link, and showLink
 * stores that link as the button's tag, which onLinkClick reads back to open the browser screen.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.Goodies;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Goodies section: the partner links of the current city from DataManager.CurrentData.goodies
 * (airport transfer, travel insurance, car rental, currency exchange, books in Polish only,
 * vacation), each opened in BrowserActivity. The links are chosen like the city board's: Polish
 * gets the PL link (the PLManta one on a Manta device), any other language the EN link. Only links
 * that exist are shown; with none, or when the download fails, "no data" is shown. Data is fetched
 * only while RecommendedPlacesActivity.isDownloadedRecommendedGoodies is false.
 */
public class RecommendationGoodiesFragment extends Fragment {

	/**
	 * The container of the six buttons; it and noData are always switched together, so only one of
	 * them is visible.
	 */
	View goodiesLayout;
	TextView noData;
	Button btnAirportTransfer;
	Button btnTravelInsurance;
	Button btnRentCar;
	Button btnKantor;
	Button btnBooks;
	Button btnVacation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommendation_goodies, container, false);

		goodiesLayout = v.findViewById(R.id.goodiesLayout);
		noData = (TextView) v.findViewById(R.id.txtNoData);
		btnAirportTransfer = (Button) v.findViewById(R.id.btnAirportTransfer);
		btnTravelInsurance = (Button) v.findViewById(R.id.btnTravelInsurance);
		btnRentCar = (Button) v.findViewById(R.id.btnRentCar);
		btnKantor = (Button) v.findViewById(R.id.btnKantor);
		btnBooks = (Button) v.findViewById(R.id.btnBooks);
		btnVacation = (Button) v.findViewById(R.id.btnVacation);
		btnAirportTransfer.setOnClickListener(onLinkClick);
		btnTravelInsurance.setOnClickListener(onLinkClick);
		btnRentCar.setOnClickListener(onLinkClick);
		btnKantor.setOnClickListener(onLinkClick);
		btnBooks.setOnClickListener(onLinkClick);
		btnVacation.setOnClickListener(onLinkClick);

		// The flag is static on RecommendedPlacesActivity, so a view built again for the same
		// screen reuses what is already in DataManager instead of calling the server.
		if (!RecommendedPlacesActivity.isDownloadedRecommendedGoodies) {
			RestInputParams nameValuePairs = new RestInputParams();
			// The city is whatever currentCityId holds when the view is built, sent as the only
			// parameter.
			nameValuePairs.add(new BasicNameValuePair("cityId", String
					.valueOf(DataManager.CurrentData.currentCityId)));
			// Started only after every view field above is set, because both result handlers of
			// the task read those fields.
			new DownloadRecommendedGoodies(getActivity()).execute(nameValuePairs);
		} else {
			showGoodies();
		}

		return v;
	}

	/**
	 * Each button carries its link as its tag; a button without a link stays hidden.
	 */
	private void showGoodies() {
		// Relies on the download having filled DataManager.CurrentData.goodies; this runs only
		// from the success handler or when the flag says a download succeeded.
		Goodies goodies = DataManager.CurrentData.goodies.goodies;
		// The compound |= still evaluates every showLink call, so buttons without a link are
		// hidden too; any ends true when at least one button is shown.
		boolean any = false;
		any |= showLink(btnAirportTransfer, chooseUrl(goodies.transferENUrl,
				goodies.transferPLUrl, goodies.transferPLMantaUrl));
		any |= showLink(btnTravelInsurance, chooseUrl(goodies.insuranceENUrl,
				goodies.insurancePLUrl, goodies.insurancePLMantaUrl));
		any |= showLink(btnRentCar, chooseUrl(goodies.rentCarENUrl,
				goodies.rentCarPLUrl, goodies.rentCarPLMantaUrl));
		any |= showLink(btnKantor, chooseUrl(goodies.currencyExchangeENUrl,
				goodies.currencyExchangePLUrl, goodies.currencyExchangePLMantaUrl));
		// Books are a Polish-only offer, as on the city board.
		if (MethodManager.CurrentData.isPolishLanguageOfApp())
			any |= showLink(btnBooks, goodies.booksPLUrl);
		// vacationUrl is one link for every language, so it does not go through chooseUrl.
		any |= showLink(btnVacation, goodies.vacationUrl);

		if (any) {
			goodiesLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		} else {
			showNoData();
		}
	}

	/**
	 * Example: on a Polish device where isThatManta is true, the third argument is returned even
	 * if it is empty, and showLink then hides that button; no other link is tried in its place.
	 */
	private String chooseUrl(String enUrl, String plUrl, String plMantaUrl) {
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			if (MethodManager.CurrentData.isThatManta())
				return plMantaUrl;
			return plUrl;
		}
		return enUrl;
	}

	/**
	 * Returns whether the button ended up visible; the tag written here is the string onLinkClick
	 * later sends.
	 */
	private boolean showLink(Button button, String url) {
		if (Utils.NotEmpty(url)) {
			button.setTag(url);
			button.setVisibility(View.VISIBLE);
			return true;
		}
		// GONE rather than INVISIBLE, so a hidden button leaves no gap in the layout.
		button.setVisibility(View.GONE);
		return false;
	}

	private void showNoData() {
		goodiesLayout.setVisibility(View.GONE);
		noData.setVisibility(View.VISIBLE);
	}

	/**
	 * One listener serves all six buttons; the tag set by showLink tells them apart.
	 */
	private OnClickListener onLinkClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), BrowserActivity.class);
			// BrowserActivity gets the link under the extra key "url".
			i.putExtra("url", (String) v.getTag());
			startActivity(i);
		}
	};

	/**
	 * An inner, not static, class, so its handlers can call showGoodies and showNoData on this
	 * fragment.
	 */
	class DownloadRecommendedGoodies extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public DownloadRecommendedGoodies(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// The result is kept in DataManager.CurrentData, so nothing is returned and the
			// success handler ignores its argument.
			DataManager.CurrentData.DownloadRecommendationGoodies(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// The flag stays false, so the next view creation downloads again.
			Utils.ShowMessage(R.string.nodata);
			showNoData();
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			showGoodies();
			// Set only on success, and only after the buttons have been drawn from the new data.
			RecommendedPlacesActivity.isDownloadedRecommendedGoodies = true;
		}
	}

	// GoogleAnalytics
	@Override
	public void onStart() {
		super.onStart();
		// The fragment's start and stop are reported as its host activity's, with the tracker
		// pointed at that activity first.
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStop(getActivity());
	}
}
