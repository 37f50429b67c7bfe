/*
 * Plain stand-in for the payment library (billing service: not rebuilt). It answers unpaid and
 * computes nothing of the payment service: its objects carry only what a caller or test sets.
 */
package com.paypal.android.b;

public class a_2 {

	/** A plain 1 x 1 white PNG, until a caller sets other bytes. */
	private static byte[] image = {
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1, 0, 0, 0, 1, 8,
		0, 0, 0, 0, 58, 126, -101, 85, 0, 0, 0, 10, 73, 68, 65, 84, 120, -100, 99, -8, 15, 0, 1, 1,
		1, 0, -79, 56, -10, 20, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
	};

	/** The image bytes set by a caller, the same for every resId and index; may be null. */
	public static byte[] a(int resId, int index) {
		return image;
	}

	public static void a(byte[] bytes) {
		image = bytes;
	}
}
