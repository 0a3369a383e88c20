/*
 * Turns messages whose what is 2000 into listener callbacks. A nonzero arg2 goes to
 * listener.a(int), with 3 mapped to 11. Otherwise arg1 picks a key, the string from source.b for
 * that key is read, and it is handed to one listener method. Both collaborators are set through
 * the a overloads, and with either unset the message is dropped; a() clears only the source.
 */
package com.baidu.platform.comapi.b;

import android.os.Message;

class c {
	private static final String TAG = "c";
	private b listener = null;

	private d source = null;

	public c() {
	}

	public void a() {
		source = null;
	}

	public void a(Message msg) {
		if (msg.what !=  2000)
			return;
		if (listener == null) {
			return;
		}
		// A nonzero arg2 skips all key handling, so the cases below only ever run with arg2 equal
		// to 0. For example, arg2 3 reaches the listener as 11 and arg2 5 as 5.
		if (msg.arg2 != 0) {
			if  (3 == msg.arg2) {
				listener.a(11);

			} else {
				listener.a(msg.arg2);
			}
			return;
		}
		// Checked after the arg2 branch, so a missing source still lets the arg2 codes through.
		if (source == null) {
			return;
		}
		String data;
		switch (msg.arg1) {
		case 7:
			if (msg.arg2 == 0 ) {
				data = source.b(7);
				if (data == null || data.equals("")) {
					listener.b(null);
				} else {
					listener.b(data);
				}
			}
			break;

		case 18:
			if (msg.arg2 == 0 ) {
				data = source.b(18);
				if (data == null || data.equals("")) {
					listener.j(null);
				} else {
					listener.j(data);
				}
			}
			break;

		case 44:
			if (msg.arg2 == 0 ) {
				data = source.b(44);
				if (data == null || data.equals("")) {
					listener.i(null);
				} else {
					listener.i(data);
				}
			}
			break;

		case 23:
			if (msg.arg2 == 0 ) {
				data = source.b(23);
				if (data == null || data.equals("")) {
					listener.c(null);
				} else {
					listener.c(data);
				}
			}
			break;

		// Here and for key 14, a string of only whitespace also counts as empty and becomes null,
		// unlike the cases that use equals("").
		case 500:
			if (msg.arg2 == 0 ) {
				data = source.b(msg.arg1);
				if (null == data || data.trim().length() <= 0) {
					listener.e(null);
				} else {
					listener.e(data);
				}
			}
			break;

		case 506:
			if (msg.arg2 == 0 ) {
				data = source.b(506);
				if (data == null || data.equals("")) {
					listener.k(null);
				} else {
					listener.k(data);
				}
			}
			break;

		// Keys 21 and 11 both read key 11 from the source.
		case 21:
		case 11:
			if (msg.arg2 == 0 ) {
				data = source.b(11);
				if (data == null || data.equals("")) {
					listener.a(null);
				} else {
					listener.a(data);
				}
			}
			break;

		case 14:
			if (msg.arg2 == 0 ) {
				data = source.b(msg.arg1);
				if (null == data || data.trim().length() <= 0) {
					listener.h(null);
				} else {
					listener.h(data);
				}
			}
			break;

		case 31:
			if (msg.arg2 == 0 ) {
				data = source.b(msg.arg1);
				if (data == null || data.equals("")) {
					listener.g(null);
				} else {
					listener.g(data);
				}
			}
			break;

		case 20:
			if (msg.arg2 == 0 ) {
				data = source.b(msg.arg1);
				if (data == null || data.equals("")) {
					listener.f(null);
				} else {
					listener.f(data);
				}
			}
			break;

		// Keys 46 and 45 forward the raw result, so an empty string is not turned into null.
		case 46:
			if (msg.arg2 == 0 ) {
				data = source.b(msg.arg1);
				
				listener.d(data);
			}
			break;

		case 35:
			if (msg.arg2 == 0 ) {
				data = source.b(35);
				if (data == null || data.equals("")) {
					listener.i(null);
				} else {
					listener.i(data);
				}
			}
			break;

		case 45:
			if (msg.arg2 == 0 ) {
				data = source.b(45);
				listener.a(data);
			}
			break;
		}
	}

	public void a(b listener) {
		this.listener = listener;
	}

	public void a(d source) {
		this.source = source;
	}

}
