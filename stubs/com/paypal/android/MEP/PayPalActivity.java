/*
 * Plain stand-in for the payment library (billing service: not rebuilt). It answers unpaid and
 * computes nothing of the payment service: its objects carry only what a caller or test sets.
 */
package com.paypal.android.MEP;

import android.app.Activity;

public class PayPalActivity extends Activity {

	/** Broadcast actions; dialog and indexed actions get an index appended. */
	public static String i_2 = "i";
	public static String h = "h";
	public static String j = "j";
	public static String k = "k";

	private static PayPalActivity current;

	/** The activity set by a caller, or null: then nothing is broadcast. */
	public static PayPalActivity a() {
		return current;
	}

	public static void a(PayPalActivity activity) {
		current = activity;
	}
}
