// Small working replacement of the augmented-reality library class com.test.ar.Utilities.
package com.test.ar;

public class Utilities {

	private Utilities() {
	}

	/**
	 * The direction from the centre to the point, in degrees from -180 to 180: 0 along the x axis,
	 * 90 along the y axis.
	 */
	public static float getAngle(float center_x, float center_y, float post_x, float post_y) {
		return (float) Math.toDegrees(Math.atan2(post_y - center_y, post_x - center_x));
	}
}
