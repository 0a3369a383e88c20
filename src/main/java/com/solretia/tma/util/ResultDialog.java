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
			final ResultDialogListener operationDialog,String buttonName) {

		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.result_dialog);
		Button imButton = (Button) dialog.findViewById(R.id.result_button);
		if(StringUtils.strIsNotBlank(buttonName)){
			imButton.setText(buttonName);
		}
		imButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				operationDialog.resultDialog();
			}
		});
	}

	public void show(String texts) {
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(texts);
		dialog.show();
	}

	public interface ResultDialogListener {
		public void resultDialog();
	}
}
