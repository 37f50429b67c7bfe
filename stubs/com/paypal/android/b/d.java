/*
 * Plain stand-in for the payment library (billing service: not rebuilt). It answers unpaid and
 * computes nothing of the payment service: its objects carry only what a caller or test sets.
 */
package com.paypal.android.b;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class d {

	/** The label for key: the plain stand-in has no texts and gives the key itself. */
	public static String a(String key) {
		return key;
	}

	/** bd formatted with the DecimalFormat pattern, e.g. 1234.5 with "#,##0.00" gives "1,234.50". */
	public static String a(BigDecimal bd, String pattern) {
		return new DecimalFormat(pattern).format(bd);
	}
}
