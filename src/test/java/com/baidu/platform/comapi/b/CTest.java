/*
 * Wires a c to a stub d that answers from the results map, and to a b whose callbacks each append
 * a tagged string to calls. It then posts Messages and compares the recorded calls with the
 * expected order.
 */
package com.baidu.platform.comapi.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** c hands each search result from a d to the matching callback of a b. */
@RunWith(RobolectricTestRunner.class)
public class CTest {

	/**
	 * Each callback is recorded as "name:argument" in order, so one assertion checks both routing
	 * and sequence.
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Types never put here make the stub return null.
	 */
	private final Map<Integer, String> results = new HashMap<Integer, String>();
	private final c dispatcher = new c();

	@Before
	public void wire() {
		dispatcher.a(new d() {
			@Override
			public String b(int type) {
				return results.get(type);
			}
		});
		dispatcher.a(new b() {
			@Override public void a(int error) { calls.add("error:" + error); }
			@Override public void a(String s) { calls.add("a:" + s); }
			@Override public void b(String s) { calls.add("b:" + s); }
			@Override public void c(String s) { calls.add("c:" + s); }
			@Override public void d(String s) { calls.add("d:" + s); }
			@Override public void e(String s) { calls.add("e:" + s); }
			@Override public void f(String s) { calls.add("f:" + s); }
			@Override public void g(String s) { calls.add("g:" + s); }
			@Override public void h(String s) { calls.add("h:" + s); }
			@Override public void i(String s) { calls.add("i:" + s); }
			@Override public void j(String s) { calls.add("j:" + s); }
			@Override public void k(String s) { calls.add("k:" + s); }
		});
	}

	@Test
	public void eachResultTypeGoesToItsCallback() {
		// Parallel to expected by index. Type 21 expects "a:r11", the result stored under 11, not
		// r21. Types 44 and 35 both expect i; types 11, 21 and 45 all expect a.
		int[] types = { 7, 18, 44, 23, 500, 506, 11, 21, 14, 31, 20, 46, 35, 45 };
		String[] expected = { "b:r7", "j:r18", "i:r44", "c:r23", "e:r500", "k:r506", "a:r11", "a:r11", "h:r14",
				"g:r31", "f:r20", "d:r46", "i:r35", "a:r45" };
		for (int type : types) {
			// The result is stored before its message is posted, since the stub is read when the
			// message arrives.
			results.put(type, "r" + type);
			// Message.obtain(handler, what, arg1, arg2): what is 2000, arg1 is the type and arg2
			// is 0.
			dispatcher.a(Message.obtain(null, 2000, type, 0));
		}
		assertEquals(Arrays.asList(expected), calls);
	}

	@Test
	public void emptyResultsArriveAsNull() {
		int[] types = { 7, 18, 44, 23, 500, 506, 11, 14, 31, 20, 35 };
		for (int type : types) {
			// Types 500 and 14 get whitespace, the rest get an empty string; the test expects null
			// for every one of them.
			results.put(type, type == 500 || type == 14 ? "  " : "");
			dispatcher.a(Message.obtain(null, 2000, type, 0));
		}
		assertEquals(Arrays.asList("b:null", "j:null", "i:null", "c:null", "e:null", "k:null", "a:null",
				"h:null", "g:null", "f:null", "i:null"), calls);
	}

	@Test
	public void errorsGoToTheErrorCallbackAndOtherMessagesAreIgnored() {
		results.put(7, "r7");
		// Only arg2 differs from the cases that succeed: 3 is expected as "error:11" and 5 as
		// "error:5", with no result callback.
		dispatcher.a(Message.obtain(null, 2000, 7, 3));
		dispatcher.a(Message.obtain(null, 2000, 7, 5));
		assertEquals(Arrays.asList("error:11", "error:5"), calls);

		calls.clear();
		// what is 1999 rather than 2000, and no callback at all is expected.
		dispatcher.a(Message.obtain(null, 1999, 7, 0));
		assertTrue(calls.isEmpty());
	}
}
