/*
 * Base callback for HttpClientApi requests: subclasses supply onSuccess. The default onFailure
 * turns an error into a toast, silence or the update screen, then always calls the onAfterFailure
 * hook, using the activity linked in httpClientApi.
 */
package com.solretia.tma.gtx.httpapi;

import android.content.Intent;
import android.widget.Toast;

import com.solretia.tma.gtx.ui.UpdateDialogss;
import com.solretia.tma.view.Result;

public abstract class HttpProcessor {
    /**
     * A single toast shared by every processor; it is created against the first linked activity
     * and afterwards only has its text changed.
     */
    private static Toast mToast;
    HttpClientApi httpClientApi;

    /**
     * While no toast exists yet, a processor with no linked activity drops the message.
     */
    private void showMessage(String message, int duration) {
        if (mToast == null) {

            if (httpClientApi != null && httpClientApi.pActivity != null) {
                mToast = Toast.makeText(httpClientApi.pActivity, message, duration);
            } else {
                return;
            }


        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    public abstract void onSuccess(Result result);
    public void onFailure(int errorCode, String errorMessage, String errorData) {

        // Codes 120, 130, 140 and 160 produce no message, and only 150 acts.
        if (errorCode == 160
                || errorCode == 150
                || errorCode == 120
                || errorCode == 130
                || errorCode == 140
                ) {
            // 150: a new version is available, errorData holds "versionUrl@@updateUrl"
            if(errorCode == 150)
            {
                Intent intent = new Intent();
                // For example, "a@@b" gives "a" and "b". errorData must contain the separator for
                // parts[1] to exist.
                String[] parts = new String(errorData).split("@@");
                String versionUrl = parts[0];
                String updateUrl = parts[1];
                intent.putExtra("versionUrl", versionUrl);
                intent.putExtra("updateUrl", updateUrl);
                intent.setClass(httpClientApi.pActivity, UpdateDialogss.class);
                httpClientApi.pActivity.startActivity(intent);

            }
        } else {
            if (errorMessage != null && errorMessage.contains("Exception")) {

                showMessage("数据异常，请联系管理员", 800);

            } else {

                showMessage(errorMessage, 800);

            }
        }

        onAfterFailure(errorCode, errorMessage, errorData);

    }
    /**
     * Called after the default failure handling. Subclasses that override onFailure without
     * calling super skip it.
     */
    public void onAfterFailure(int errorCode, String errorMessage, String errorData) {

    }


}
