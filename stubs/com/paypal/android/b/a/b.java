/*
 * Plain stand-in for the payment library (billing service: not rebuilt). It answers unpaid and
 * computes nothing of the payment service: its objects carry only what a caller or test sets.
 */
package com.paypal.android.b.a;

import java.util.HashMap;
import java.util.Map;

public class b {

	/** Image type to the resId for a_2.a; put entries in. */
	public static final Map<String, Integer> a = new HashMap<String, Integer>();

	/** Image type to the index for a_2.a; put entries in. */
	public static final Map<String, Integer> b = new HashMap<String, Integer>();
}
