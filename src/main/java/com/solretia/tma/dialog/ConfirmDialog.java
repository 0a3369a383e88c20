/*
 * Shows a message in a dialog built from the confirm_dialog layout. The constructor wires both
 * buttons once, and show sets the message each time, so one instance can be shown again with other
 * text.
 */
package com.solretia.tma.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solretia.tma.gtx.R;

/**
 * 确认对话框：确定时关闭并回调 confirmDialog()，取消只关闭
 */
public class ConfirmDialog {

	private Dialog dialog;

	public ConfirmDialog(Activity context, final ConfirmDialogListener confirmDialogListener) {
		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.confirm_dialog);

		Button confirmBtn = (Button) dialog.findViewById(R.id.confirm_button);
		// Both buttons must exist in the layout, since their listeners are set without a null
		// check.
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed before the callback, so the listener can open another dialog; with a null
				// listener the button only closes.
				dialog.dismiss();
				if (confirmDialogListener != null) {
					confirmDialogListener.confirmDialog();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void show(String message) {
		// The message view is looked up on each show; the dialog itself is made once.
		TextView messageTv = (TextView) dialog.findViewById(R.id.dialog_message);
		messageTv.setText(message);
		dialog.show();
	}

	public interface ConfirmDialogListener {
		void confirmDialog();
	}
}
