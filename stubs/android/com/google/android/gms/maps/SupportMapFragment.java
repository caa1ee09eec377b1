// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.SupportMapFragment
// (a support-library Fragment). It shows no map tiles: its plain view names the camera position and
// lists the markers of its GoogleMap; a tap on a marker's row shows that marker's info window.
// It works added in code and inflated from a <fragment> tag alike.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private FrameLayout frame;
	private LinearLayout markerList;
	private View infoWindow;

	/**
	 * One map per fragment, there from the start, so it can be asked for before the view exists.
	 */
	public GoogleMap getMap() {
		// This is never null, unlike the SDK, whose getMap gives null while the fragment's map is
		// not ready.
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		frame = new FrameLayout(getActivity());
		frame.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD8));
		ScrollView scroll = new ScrollView(getActivity());
		markerList = new LinearLayout(getActivity());
		markerList.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(markerList);
		frame.addView(scroll);
		if (infoWindow != null) {
			frame.addView(infoWindow, infoWindowParams());
		}
		showMap();
		return frame;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (infoWindow != null) {
			frame.removeView(infoWindow);
		}
		frame = null;
		markerList = null;
	}

	/**
	 * Writes the camera position and one row per marker into the view, when there is one.
	 */
	void showMap() {
		if (markerList == null) {
			return;
		}
		markerList.removeAllViews();
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		CameraPosition camera = getMap().getCameraPosition();
		TextView header = new TextView(getActivity());
		header.setTextColor(Color.DKGRAY);
		header.setPadding(padding, padding, padding, padding);
		header.setText("Map centre " + camera.target + ", zoom " + camera.zoom + ", "
				+ getMap().getMarkers().size() + " markers");
		markerList.addView(header);
		for (final Marker marker : getMap().getMarkers()) {
			TextView row = new TextView(getActivity());
			row.setTextColor(Color.BLACK);
			row.setPadding(padding, padding, padding, padding);
			row.setText("\u25CF " + (marker.getTitle() != null ? marker.getTitle() : "")
					+ " (" + marker.getPosition() + ")");
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMap().showInfoWindow(marker);
				}
			});
			markerList.addView(row);
		}
	}

	/**
	 * Puts the window over the map, in place of the one shown before; null only takes that one away.
	 */
	void showInfoWindow(View window) {
		if (frame != null && infoWindow != null) {
			frame.removeView(infoWindow);
		}
		infoWindow = window;
		if (frame != null && window != null) {
			frame.addView(window, infoWindowParams());
		}
	}

	private FrameLayout.LayoutParams infoWindowParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}
}
