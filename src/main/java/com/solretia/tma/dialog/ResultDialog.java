/*
 * Wraps a Dialog that shows a result message and a remark under one confirm button. The button
 * text is replaced only when confirmText is non-blank. A click dismisses the dialog before it
 * calls the listener, so the callback runs with the dialog already closed.
 */
package com.solretia.tma.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.util.StringUtils;

public class ResultDialog {

	private Dialog dialog;

	public ResultDialog(Activity context, final ResultDialogListener resultDialogListener, String confirmText) {
		dialog = new Dialog(context, R.style. WhiteDialog );
		dialog.setContentView(R.layout. result_dialog);
		
		Button confirmBtn = (Button) dialog.findViewById(R.id.result_button);
		if(StringUtils.strIsNotBlank(confirmText)){
			confirmBtn.setText(confirmText);
		}
		
		confirmBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				resultDialogListener.resultDialog();
			}
		}) ;
	}

	/**
	 * Can be called again with new texts, since it only updates the two text views of the same
	 * Dialog and then shows it.
	 */
	public void show(String result, String remark) {
		TextView resultTv = (TextView) dialog.findViewById(R.id.dialog_message);
		TextView remarkTv = (TextView) dialog.findViewById(R.id. dialog_message2);
		resultTv.setText(result);
		remarkTv.setText(remark);
		dialog.show();
	}

	public interface ResultDialogListener {
		void resultDialog();
	}
}
