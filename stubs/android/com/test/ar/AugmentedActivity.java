// Small working replacement of the augmented-reality library class com.test.ar.AugmentedActivity:
// the camera screen with the markers of ARData, a radar and a zoom bar for the radius. There is no
// camera here: the picture is a plain view. The orientation comes from the rotation vector sensor
// (or the accelerometer and the magnetometer) and the location from the location providers.
package com.test.ar;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvaren.placeknow.R;

public class AugmentedActivity extends FragmentActivity implements SensorEventListener, LocationListener {
	/** The zoom bar: the radius in kilometres and a slider to change it. */
	protected LinearLayout zoomLayout;
	protected boolean showRadar = true;
	protected boolean showZoomBar = false;

	private AugmentedView augmentedView;
	private TextView zoomText;
	private SensorManager sensorManager;
	private LocationManager locationManager;
	private float[] gravity, geomagnetic;
	private final float[] rotation = new float[9];
	private final float[] screenRotation = new float[9];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		FrameLayout root = new FrameLayout(this);
		TextView cameraView = new TextView(this);
		cameraView.setBackgroundColor(Color.rgb(0x30, 0x34, 0x38));
		cameraView.setTextColor(Color.rgb(0x90, 0x94, 0x98));
		cameraView.setGravity(Gravity.CENTER);
		cameraView.setText("Camera preview");
		root.addView(cameraView);

		augmentedView = new AugmentedView(this, this);
		root.addView(augmentedView);

		zoomLayout = new LinearLayout(this);
		zoomLayout.setOrientation(LinearLayout.HORIZONTAL);
		zoomLayout.setGravity(Gravity.CENTER_VERTICAL);
		zoomLayout.setBackgroundColor(Color.argb(160, 0, 0, 0));
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		zoomLayout.setPadding(padding, padding, padding, padding);
		zoomText = new TextView(this);
		zoomText.setTextColor(Color.WHITE);
		zoomLayout.addView(zoomText);
		SeekBar zoomBar = new SeekBar(this);
		zoomBar.setMax(100);
		zoomBar.setProgress(Math.round(ARData.getRadius()));
		zoomBar.setOnSeekBarChangeListener(onZoomChange);
		zoomLayout.addView(zoomBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		zoomLayout.setVisibility(showZoomBar ? View.VISIBLE : View.GONE);
		root.addView(zoomLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		showRadius();

		setContentView(root);
	}

	@Override
	public void onStart() {
		super.onStart();
		Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (rotationVector != null) {
			sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_GAME);
		} else {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_GAME);
		}

		// The newest known fix stands until the providers report a new one.
		Location last = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
			locationManager.requestLocationUpdates(provider, 1000, 1, this);
		}
		if (last != null) {
			ARData.setCurrentLocation(last);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		ARData.setCurrentLocation(location);
		augmentedView.invalidate();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ROTATION_VECTOR:
			SensorManager.getRotationMatrixFromVector(rotation, event.values);
			break;
		case Sensor.TYPE_ACCELEROMETER:
			gravity = event.values.clone();
			if (geomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
				return;
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			geomagnetic = event.values.clone();
			if (gravity == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
				return;
			}
			break;
		default:
			return;
		}
		setOrientation();
		augmentedView.invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Turns the device's rotation matrix (device axes in east, north, up parts) into the camera
	 * orientation that ARData keeps. The screen's axes follow the display's rotation; the camera looks
	 * out of the back of the device, along the device's -z axis.
	 */
	private void setOrientation() {
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, screenRotation);
			break;
		case Surface.ROTATION_180:
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, screenRotation);
			break;
		case Surface.ROTATION_270:
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, screenRotation);
			break;
		default:
			System.arraycopy(rotation, 0, screenRotation, 0, 9);
			break;
		}
		float[] r = screenRotation;
		Matrix camera = new Matrix();
		camera.set(-r[5], -r[8], -r[2], // forward: -z
				r[4], r[7], r[1], // screen up: y
				r[3], r[6], r[0]); // screen right: x
		ARData.setRotationMatrix(camera);
	}

	/**
	 * Called with the marker that a touch on the screen hit.
	 */
	protected void markerTouched(Marker marker) {
	}

	/**
	 * Called when the user has set a new radius with the zoom bar.
	 */
	protected void updateDataOnZoom() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.showRadar, 0, (showRadar ? "Hide" : "Show") + " Radar");
		menu.add(Menu.NONE, R.id.showZoomBar, 1, (showZoomBar ? "Hide" : "Show") + " Zoom Bar");
		menu.add(Menu.NONE, R.id.exit, 2, "Exit");
		return true;
	}

	/**
	 * After a menu item has done its work, the markers and the radar are drawn again.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = super.onMenuItemSelected(featureId, item);
		augmentedView.invalidate();
		return handled;
	}

	private void showRadius() {
		zoomText.setText(ARData.getRadius() + " km");
	}

	private final SeekBar.OnSeekBarChangeListener onZoomChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			ARData.setRadius(Math.max(1, progress));
			showRadius();
			augmentedView.invalidate();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			updateDataOnZoom();
		}
	};
}
