package com.baidu.platform.comapi.b;

import android.os.Message;

class c {
	private static final String a = "c";
	private b b = null;

	private d c = null;

	public c() {
	}

	public void a() {
		c = null;
	}

	public void a(Message msg) {
		if (msg.what !=  2000)
			return;
		if (b == null) {
			return;
		}
		if (msg.arg2 != 0) {
			if  (3 == msg.arg2) {
				b.a(11);

			} else {
				b.a(msg.arg2);
			}
			return;
		}
		if (c == null) {
			return;
		}
		String data;
		switch (msg.arg1) {
		case 7:
			if (msg.arg2 == 0 ) {
				data = c.b(7);
				if (data == null || data.equals("")) {
					b.b(null);
				} else {
					b.b(data);
				}
			}
			break;

		case 18:
			if (msg.arg2 == 0 ) {
				data = c.b(18);
				if (data == null || data.equals("")) {
					b.j(null);
				} else {
					b.j(data);
				}
			}
			break;

		case 44:
			if (msg.arg2 == 0 ) {
				data = c.b(44);
				if (data == null || data.equals("")) {
					b.i(null);
				} else {
					b.i(data);
				}
			}
			break;

		case 23:
			if (msg.arg2 == 0 ) {
				data = c.b(23);
				if (data == null || data.equals("")) {
					b.c(null);
				} else {
					b.c(data);
				}
			}
			break;

		case 500:
			if (msg.arg2 == 0 ) {
				data = c.b(msg.arg1);
				if (null == data || data.trim().length() <= 0) {
					b.e(null);
				} else {
					b.e(data);
				}
			}
			break;

		case 506:
			if (msg.arg2 == 0 ) {
				data = c.b(506);
				if (data == null || data.equals("")) {
					b.k(null);
				} else {
					b.k(data);
				}
			}
			break;

		case 21:
		case 11:
			if (msg.arg2 == 0 ) {
				data = c.b(11);
				if (data == null || data.equals("")) {
					b.a(null);
				} else {
					b.a(data);
				}
			}
			break;

		case 14:
			if (msg.arg2 == 0 ) {
				data = c.b(msg.arg1);
				if (null == data || data.trim().length() <= 0) {
					b.h(null);
				} else {
					b.h(data);
				}
			}
			break;

		case 31:
			if (msg.arg2 == 0 ) {
				data = c.b(msg.arg1);
				if (data == null || data.equals("")) {
					b.g(null);
				} else {
					b.g(data);
				}
			}
			break;

		case 20:
			if (msg.arg2 == 0 ) {
				data = c.b(msg.arg1);
				if (data == null || data.equals("")) {
					b.f(null);
				} else {
					b.f(data);
				}
			}
			break;

		case 46:
			if (msg.arg2 == 0 ) {
				data = c.b(msg.arg1);
				
				b.d(data);
			}
			break;

		case 35:
			if (msg.arg2 == 0 ) {
				data = c.b(35);
				if (data == null || data.equals("")) {
					b.i(null);
				} else {
					b.i(data);
				}
			}
			break;

		case 45:
			if (msg.arg2 == 0 ) {
				data = c.b(45);
				b.a(data);
			}
			break;
		}
	}

	public void a(b listener) {
		this.b = listener;
	}

	public void a(d listener) {
		this.c = listener;
	}

}
