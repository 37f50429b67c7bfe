/*
 * Plain stand-in for the payment library (billing service: not rebuilt). It answers unpaid and
 * computes nothing of the payment service: its objects carry only what a caller or test sets.
 */
package com.paypal.android.MEP;

import java.util.ArrayList;
import java.util.List;

public class f {

	private final List<i> recipients = new ArrayList<i>();
	private i recipient = new i();
	private String title;

	/** The recipients, in order; add to it. */
	public List<i> b() {
		return recipients;
	}

	/** The recipient used when c.x() is 2. */
	public i g() {
		return recipient;
	}

	public void setG(i value) {
		recipient = value;
	}

	/** The title, or null. */
	public String k() {
		return title;
	}

	public void setK(String value) {
		title = value;
	}
}
