/*
 * Shows a caller's view in a dialog without a title. The dialog is pinned to the bottom of the
 * screen, full width and as tall as its content, on a white background. A touch outside does not
 * close it, so the caller closes it with dismiss(), which does nothing when it is not showing.
 */
package com.solretia.tma.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 从底部弹出、装着一个View（如支付密码输入框）的对话框
 */
public class DialogWidget {

	private Dialog dialog;

	public DialogWidget(Activity context, View contentView) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		// Only outside touches are disabled; the dialog stays cancelable otherwise.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
			window.setGravity(Gravity.BOTTOM);
			// The changed attributes are written back with setAttributes for the width and height
			// to apply.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
