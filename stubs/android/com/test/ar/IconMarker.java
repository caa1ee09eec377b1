// Small working replacement of the augmented-reality library class com.test.ar.IconMarker: a
// Marker drawn with its own icon.
package com.test.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class IconMarker extends Marker {
	private final Bitmap icon;

	public IconMarker(String name, double lat, double lon, double alt, int color, Bitmap icon, String id,
			String type) {
		super(name, lat, lon, alt, color, id, type);
		this.icon = icon;
	}

	/**
	 * The icon fills the symbol's place; a marker whose icon did not load is drawn as a plain one.
	 */
	@Override
	protected void drawSymbol(Canvas canvas, Paint paint) {
		if (icon == null) {
			super.drawSymbol(canvas, paint);
			return;
		}
		canvas.drawBitmap(icon, null, symbolBox, paint);
	}
}
