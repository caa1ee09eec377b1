package com.test.ar;

public class PitchAzimuthCalculator {

	private static final Vector looking = new Vector();
	private static final float[] lookingArray = new float[3];
	private static volatile float azimuth = 0, pitch = 0;

	private PitchAzimuthCalculator() {
	}

	/**
	 * Synchronized with calcPitchBearing, so a read never overlaps a calculation in progress.
	 */
	public static synchronized float getAzimuth() {
		return azimuth;
	}

	public static synchronized float getPitch() {
		return pitch;
	}

	/**
	 * Calculate the pitch and bearing given a rotation matrix.
	 * 
	 * @param rotationM the rotation matrix; nothing is done when null
	 */
	public static synchronized void calcPitchBearing(Matrix rotationM) {
		if (rotationM == null) {
			return;
		}
		looking.set(0f, 0f, 0f);

		// Transposes the caller's matrix in place; the second transpose restores it before the
		// method returns.
		rotationM.transpose();

		looking.set(1.0f, 0, 0);
		looking.prod(rotationM);

		looking.get(lookingArray);

		// Adding 360 before the modulo maps negative angles into 0 to 360. For example, -90
		// becomes 270 and 90 stays 90.
		azimuth = (Utilities.getAngle(0, 0, lookingArray[0], lookingArray[2]) + 360) % 360;

		// transpose back to the original matrix
		rotationM.transpose();

		looking.set(0f, 1f, 0f);
		looking.prod(rotationM);

		looking.get(lookingArray);

		// Pitch is negated but not wrapped into a range.
		pitch = -(Utilities.getAngle(0, 0, lookingArray[1], lookingArray[2]));
	}

}
