/*
 * Plain stand-in for the payment library (billing service: not rebuilt). It answers unpaid and
 * computes nothing of the payment service: its objects carry only what a caller or test sets.
 */
package com.paypal.android.MEP;

public class c {

	private static final c instance = new c();

	private f payment = new f();
	private i single = new i();
	private int type;
	private float scale = 1f;
	private boolean sendTo;

	/** The shared instance. */
	public static c a() {
		return instance;
	}

	/** The payment. */
	public f b() {
		return payment;
	}

	public void setB(f value) {
		payment = value;
	}

	/** The recipient shown when x() is 3. */
	public i c() {
		return single;
	}

	public void setC(i value) {
		single = value;
	}

	/** Kind of payment: UiHelper tells 0, 2, 3 and any other apart. */
	public int x() {
		return type;
	}

	public void setX(int value) {
		type = value;
	}

	/** Scale of images; UiHelper scales by its square. */
	public float y() {
		return scale;
	}

	public void setY(float value) {
		scale = value;
	}

	/** When x() is 0: show the "send to" line of the first recipient. */
	public boolean z() {
		return sendTo;
	}

	public void setZ(boolean value) {
		sendTo = value;
	}
}
