// Stand-in for KProgressHUD: a small dialog with a spinner and a label, built in code.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

	public enum Style {
		SPIN_INDETERMINATE
	}

	private final Dialog dialog;
	private final TextView details;
	/** Kept for the caller's sake; the platform spinner turns at its own speed. */
	private int animationSpeed = 1;

	private KProgressHUD(Context context) {
		dialog = new Dialog(context);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(40, 40, 40, 40);
		box.addView(new ProgressBar(context));
		details = new TextView(context);
		box.addView(details);
		dialog.setContentView(box);
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	public KProgressHUD setStyle(Style style) {
		return this;
	}

	public KProgressHUD setDetailsLabel(String label) {
		details.setText(label);
		return this;
	}

	public KProgressHUD setCancellable(boolean cancellable) {
		dialog.setCancelable(cancellable);
		return this;
	}

	public KProgressHUD setAnimationSpeed(int scale) {
		animationSpeed = scale;
		return this;
	}

	public KProgressHUD setDimAmount(float dimAmount) {
		dialog.getWindow().setDimAmount(dimAmount);
		return this;
	}

	public KProgressHUD show() {
		dialog.show();
		return this;
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
