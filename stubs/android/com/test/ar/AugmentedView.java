// Part of the small working replacement of the augmented-reality library (com.test.ar): the layer
// over the camera picture that draws the markers and the radar and passes a touch on a marker to
// AugmentedActivity.markerTouched.
package com.test.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class AugmentedView extends View {
	private final AugmentedActivity activity;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	AugmentedView(Context context, AugmentedActivity activity) {
		super(context);
		this.activity = activity;
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
	}

	/**
	 * Places every marker for the present size and orientation, nearest first.
	 */
	private List<Marker> placeMarkers() {
		List<Marker> markers = ARData.getMarkers();
		for (Marker marker : markers) {
			marker.update(getWidth(), getHeight(), 48 * density);
		}
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return Float.compare(a.getDistance(), b.getDistance());
			}
		});
		return markers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<Marker> markers = placeMarkers();
		// The farthest first, so nearer markers are drawn over them.
		for (int i = markers.size() - 1; i >= 0; i--) {
			if (markers.get(i).isOnScreen()) {
				markers.get(i).draw(canvas, paint);
			}
		}
		if (activity.showRadar) {
			drawRadar(canvas, markers);
		}
	}

	/**
	 * A disc in the top left corner with the viewing direction up: a dot for each marker within the
	 * radius, by its bearing and distance, and the compass heading and the radius as text.
	 */
	private void drawRadar(Canvas canvas, List<Marker> markers) {
		float size = 50 * density;
		float centreX = 10 * density + size;
		float centreY = 10 * density + size;
		float azimuth = PitchAzimuthCalculator.getAzimuth();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(160, 0, 0, 0));
		canvas.drawCircle(centreX, centreY, size, paint);
		paint.setColor(Color.argb(90, 255, 255, 255));
		canvas.drawArc(centreX - size, centreY - size, centreX + size, centreY + size, -120, 60, true, paint);
		float radius = ARData.getRadius() * 1000;
		for (Marker marker : markers) {
			if (marker.getDistance() > radius) {
				continue;
			}
			double angle = Math.toRadians(marker.getBearing() - azimuth);
			float reach = size * marker.getDistance() / radius;
			paint.setColor(marker.color);
			canvas.drawCircle(centreX + reach * (float) Math.sin(angle), centreY - reach * (float) Math.cos(angle),
					3 * density, paint);
		}
		paint.setColor(Color.WHITE);
		String heading = Math.round(azimuth) + "\u00B0";
		canvas.drawText(heading, centreX - paint.measureText(heading) / 2, centreY + size + paint.getTextSize(), paint);
		String range = ARData.getRadius() + " km";
		canvas.drawText(range, centreX - paint.measureText(range) / 2, centreY + size + 2.2f * paint.getTextSize(), paint);
	}

	/**
	 * A touch that ends on a marker goes to the nearest marker under it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (Marker marker : placeMarkers()) {
				if (marker.handleClick(event.getX(), event.getY())) {
					activity.markerTouched(marker);
					break;
				}
			}
		}
		return true;
	}
}
