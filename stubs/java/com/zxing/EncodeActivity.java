// Stand-in for the com.zxing module's EncodeActivity: shows the text of extra "s1" (else the
// CharSequence extra "qr_content") as a QR code with the text under it; a tap closes it.
package com.zxing;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zxing.util.QrGenerateBitmapUtil;

public class EncodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra("s1");
		if (text == null) {
			CharSequence content = getIntent().getCharSequenceExtra("qr_content");
			text = content == null ? null : content.toString();
		}
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(Color.WHITE);
		ImageView code = new ImageView(this);
		code.setImageBitmap(QrGenerateBitmapUtil.encodeAsBitmap(text));
		page.addView(code);
		TextView label = new TextView(this);
		label.setText(text == null ? "" : text);
		label.setGravity(Gravity.CENTER);
		page.addView(label);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(page);
	}
}
