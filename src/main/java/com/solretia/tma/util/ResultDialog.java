/*
 * Shows a message in a dialog styled WhiteDialog with one button, whose label can be overridden.
 * The button dismisses the dialog and then calls the listener. show(message) replaces the text
 * before each display, so one instance can be reused.
 */
package com.solretia.tma.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solretia.tma.gtx.R;

public class ResultDialog {

	private Dialog dialog;

	public ResultDialog(Activity context,
			final ResultDialogListener listener,String buttonName) {

		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.result_dialog);
		Button resultButton = (Button) dialog.findViewById(R.id.result_button);
		if(StringUtils.strIsNotBlank(buttonName)){
			resultButton.setText(buttonName);
		}
		resultButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				listener.resultDialog();
			}
		});
	}

	public void show(String message) {
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		dialog.show();
	}

	public interface ResultDialogListener {
		public void resultDialog();
	}
}
