package com.baidu.platform.comapi.b;

/**
 * The listener that c hands search results to: a(int) gets an error code, the other methods the result text of one
 * message type (null when the result is empty).
 */
interface b {

	void a(int error);

	void a(String result);

	void b(String result);

	void c(String result);

	void d(String result);

	void e(String result);

	void f(String result);

	void g(String result);

	void h(String result);

	void i(String result);

	void j(String result);

	void k(String result);
}
