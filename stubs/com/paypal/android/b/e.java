/*
 * Plain stand-in for the payment library (billing service: not rebuilt). It answers unpaid and
 * computes nothing of the payment service: its objects carry only what a caller or test sets.
 */
package com.paypal.android.b;

/** Text styles. */
public enum e {
	HELVETICA_16_BOLD,
	HELVETICA_14_BOLD,
	HELVETICA_12_BOLD,
	HELVETICA_10_BOLD,
	HELVETICA_16_NORMAL,
	HELVETICA_14_NORMAL,
	HELVETICA_12_NORMAL,
	HELVETICA_10_NORMAL
}
