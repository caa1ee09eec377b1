// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.GoogleMap.
// It draws no map: it keeps the markers, the camera and the listeners that the app sets, shows them
// in the plain view of its SupportMapFragment, and lets a test read them and fire the listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		fragment.showMap();
		return marker;
	}

	/**
	 * Removes every marker (and so the info window shown for one of them).
	 */
	public void clear() {
		markers.clear();
		fragment.showInfoWindow(null);
		fragment.showMap();
	}

	/**
	 * The stand-in has nothing to animate, so the camera is at the new place at once.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
		fragment.showMap();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * For tests and the plain view: the markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/**
	 * For tests: a tap on the map at the given point, as the map reports it to its listener.
	 */
	public void performMapClick(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/**
	 * What a tap on a marker does: builds its info window as the map does (the adapter's window; else
	 * the adapter's contents, or the title and snippet, in a plain frame), shows it over the map and
	 * returns it. A click on the window goes to the info window click listener.
	 */
	public View showInfoWindow(final Marker marker) {
		Context context = fragment.getActivity();
		View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (window == null) {
			View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
			if (contents == null) {
				TextView text = new TextView(context);
				text.setTextColor(Color.BLACK);
				text.setText(marker.getSnippet() == null ? marker.getTitle()
						: marker.getTitle() + "\n" + marker.getSnippet());
				contents = text;
			}
			FrameLayout frame = new FrameLayout(context);
			frame.setBackgroundColor(Color.WHITE);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			frame.setPadding(padding, padding, padding, padding);
			frame.addView(contents);
			window = frame;
		}
		// Here the window is a live view, so views inside it could take clicks of their own,
		// whereas the SDK draws info windows as an image and only the whole window reports a
		// click.
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performInfoWindowClick(marker);
			}
		});
		fragment.showInfoWindow(window);
		return window;
	}

	/**
	 * For tests: a tap on the info window of the marker, as the map reports it to its listener.
	 */
	public void performInfoWindowClick(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
