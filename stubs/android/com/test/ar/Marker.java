// Small working replacement of the augmented-reality library class com.test.ar.Marker: a place
// shown in the camera view. Its place on the screen is computed from its bearing and distance from
// the current location and the orientation of the camera.
package com.test.ar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;

public class Marker {
	/** The angle the width of the screen covers, in degrees, as with a usual phone camera. */
	private static final float FIELD_OF_VIEW = 60;

	private final String name;
	private final double latitude, longitude, altitude;
	protected final int color;
	private final String id;
	private final String type;

	private float distance;
	private float bearing;
	private boolean onScreen;
	/** Where the marker's symbol is drawn; a touch inside it is a touch on the marker. */
	protected final RectF symbolBox = new RectF();

	public Marker(String name, double lat, double lon, double alt, int color, String id, String type) {
		this.name = name;
		this.latitude = lat;
		this.longitude = lon;
		this.altitude = alt;
		this.color = color;
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	/**
	 * Metres from the current location, as of the last update.
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * Degrees clockwise from magnetic north, as of the last update.
	 */
	float getBearing() {
		return bearing;
	}

	/**
	 * Works out the distance and bearing from the current location and where the marker falls on a
	 * screen of the given size (a symbol of symbolSize pixels) with the camera's orientation: the
	 * vector to the marker, in north, up and east parts, is turned into the camera's axes and
	 * projected through the camera's field of view.
	 */
	void update(float width, float height, float symbolSize) {
		Location current = ARData.getCurrentLocation();
		float[] results = new float[2];
		Location.distanceBetween(current.getLatitude(), current.getLongitude(), latitude, longitude, results);
		distance = results[0];
		bearing = results[1] - ARData.getDeclination();
		double angle = Math.toRadians(bearing);
		Vector vector = new Vector();
		vector.set((float) (distance * Math.cos(angle)), (float) (altitude - current.getAltitude()),
				(float) (distance * Math.sin(angle)));
		vector.prod(ARData.getRotationMatrix());
		float[] camera = new float[3];
		vector.get(camera);

		onScreen = false;
		if (camera[0] <= 0 || distance > ARData.getRadius() * 1000) {
			return;
		}
		float focalLength = (float) (width / 2 / Math.tan(Math.toRadians(FIELD_OF_VIEW / 2)));
		float x = width / 2 + focalLength * camera[2] / camera[0];
		float y = height / 2 - focalLength * camera[1] / camera[0];
		symbolBox.set(x - symbolSize / 2, y - symbolSize / 2, x + symbolSize / 2, y + symbolSize / 2);
		onScreen = symbolBox.intersects(0, 0, width, height);
	}

	public boolean isOnScreen() {
		return onScreen;
	}

	/**
	 * Whether a touch at x, y hits this marker as last placed.
	 */
	public boolean handleClick(float x, float y) {
		return onScreen && symbolBox.contains(x, y);
	}

	/**
	 * Draws the symbol and, under it, the name and the distance.
	 */
	void draw(Canvas canvas, Paint paint) {
		drawSymbol(canvas, paint);
		String label = name + " (" + (distance < 1000 ? Math.round(distance) + " m"
				: String.format("%.1f km", distance / 1000)) + ")";
		float padding = paint.getTextSize() / 4;
		float textWidth = paint.measureText(label);
		float left = symbolBox.centerX() - textWidth / 2 - padding;
		float top = symbolBox.bottom + padding;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(left, top, left + textWidth + 2 * padding, top + paint.getTextSize() + 2 * padding, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(label, left + padding, top + padding - paint.ascent(), paint);
	}

	/**
	 * A plain marker is a circle in its colour with a white rim.
	 */
	protected void drawSymbol(Canvas canvas, Paint paint) {
		float radius = symbolBox.width() / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(symbolBox.centerX(), symbolBox.centerY(), radius, paint);
		paint.setColor(color);
		canvas.drawCircle(symbolBox.centerX(), symbolBox.centerY(), radius * 0.8f, paint);
	}
}
