// Small working replacement of the augmented-reality library class com.test.ar.Matrix: a 3x3 float
// matrix, stored row by row.
package com.test.ar;

public class Matrix {
	final float[] values = new float[9];

	/**
	 * Sets the nine values, row by row.
	 */
	public void set(float a1, float a2, float a3, float b1, float b2, float b3, float c1, float c2, float c3) {
		values[0] = a1;
		values[1] = a2;
		values[2] = a3;
		values[3] = b1;
		values[4] = b2;
		values[5] = b3;
		values[6] = c1;
		values[7] = c2;
		values[8] = c3;
	}

	public void transpose() {
		swap(1, 3);
		swap(2, 6);
		swap(5, 7);
	}

	private void swap(int i, int j) {
		float value = values[i];
		values[i] = values[j];
		values[j] = value;
	}
}
