// Stand-in for the com.zxing module's CaptureActivity (camera scanner): no camera here, so the
// "scanned" text is what the run supplies, through setScanResult(...) (used by one scan) or the
// starting intent's String extra "msg". It answers RESULT_OK with extra "msg" = that text, or
// RESULT_CANCELED when nothing was supplied.
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	private static String nextResult;

	/** The text the next scan reads; null for a scan that gets cancelled. */
	public static synchronized void setScanResult(String text) {
		nextResult = text;
	}

	private static synchronized String takeScanResult() {
		String text = nextResult;
		nextResult = null;
		return text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra("msg");
		if (text == null) {
			text = takeScanResult();
		}
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("msg", text));
		}
		finish();
	}
}
