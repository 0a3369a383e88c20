/*
 * Dialog that cannot be cancelled, showing a message and one confirm button whose click only calls
 * the listener. Unlike ResultDialog it never dismisses itself, so it stays up until the listener
 * acts, and the back key does not close it.
 */
package com.solretia.tma.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.util.StringUtils;

public class UpdateDialog {

    private Dialog dialog;

    public UpdateDialog(Activity context, final UpdateDialogListener updateDialogListener, String confirmText) {
        dialog = new Dialog(context, R.style.WhiteDialog);
        dialog.setContentView(R.layout.update_dialog);
        dialog.setCancelable(false);

        Button confirmBtn = (Button) dialog.findViewById(R.id.result_button);
        // The layout's default button text is kept when confirmText is blank.
        if (StringUtils.strIsNotBlank(confirmText)) {
            confirmBtn.setText(confirmText);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialogListener.updateDialog();
            }
        });
    }

    public void show(String remark) {
        TextView remarkTv = (TextView) dialog.findViewById(R.id.dialog_message);
        remarkTv.setText(remark);
        dialog.show();
    }

    public interface UpdateDialogListener {
        void updateDialog();
    }
}
