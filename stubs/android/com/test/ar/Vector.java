// Small working replacement of the augmented-reality library class com.test.ar.Vector: a vector of
// three floats.
package com.test.ar;

public class Vector {
	private float x, y, z;

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Replaces this vector by the product of the matrix and this (column) vector.
	 */
	public void prod(Matrix matrix) {
		float[] m = matrix.values;
		float newX = m[0] * x + m[1] * y + m[2] * z;
		float newY = m[3] * x + m[4] * y + m[5] * z;
		float newZ = m[6] * x + m[7] * y + m[8] * z;
		set(newX, newY, newZ);
	}

	/**
	 * Copies x, y and z into the first three places of the array.
	 */
	public void get(float[] array) {
		array[0] = x;
		array[1] = y;
		array[2] = z;
	}
}
