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
			final UpdateDialogListener operationDialog,String message) {
		dialog = new Dialog(activity, R.style.WhiteDialog);
		dialog.setContentView(R.layout.update_dialog);
		dialog.setCancelable(false);
		Button bnt = (Button) dialog.findViewById(R.id.result_button);
		if(StringUtils.strIsNotBlank(message)){
			bnt.setText(message);
		}
		bnt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				operationDialog.updateDialog();
			}

		});
	}

	public void show(String texts) {
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(texts);
		dialog.show();
	}
	

	public interface UpdateDialogListener {
		public void updateDialog();
	}

}
