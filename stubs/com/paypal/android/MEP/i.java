/*
 * Plain stand-in for the payment library (billing service: not rebuilt). It answers unpaid and
 * computes nothing of the payment service: its objects carry only what a caller or test sets.
 */
package com.paypal.android.MEP;

public class i {

	private String recipient;
	private String name;

	/** The recipient, or null. */
	public String a() {
		return recipient;
	}

	public void setA(String value) {
		recipient = value;
	}

	/** The recipient's name, or null. */
	public String h() {
		return name;
	}

	public void setH(String value) {
		name = value;
	}
}
