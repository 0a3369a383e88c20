/*
 * Shows a message in a WhiteDialog-styled dialog that the user cannot cancel with back or an
 * outside tap. Its one button only notifies the listener and leaves the dialog open, so dismissal
 * is up to the listener. show(message) sets the text before displaying.
 */
package com.solretia.tma.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solretia.tma.gtx.R;

public class UpdateDialog {
	
	private Dialog dialog;

	public UpdateDialog(Activity activity,
			final UpdateDialogListener listener,String buttonName) {
		dialog = new Dialog(activity, R.style.WhiteDialog);
		dialog.setContentView(R.layout.update_dialog);
		dialog.setCancelable(false);
		Button resultButton = (Button) dialog.findViewById(R.id.result_button);
		if(StringUtils.strIsNotBlank(buttonName)){
			resultButton.setText(buttonName);
		}
		resultButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.updateDialog();
			}

		});
	}

	public void show(String message) {
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		dialog.show();
	}
	

	public interface UpdateDialogListener {
		public void updateDialog();
	}

}
