/*
 * Offers two update paths, both fed by the launching intent: a browser button opens the
 * "updateUrl" extra with a VIEW intent, and a download button fetches "versionUrl" through the
 * UpdateUtil singleton with this activity as its listener. Download callbacks become Messages for
 * the handler, which drives a non-cancelable progress dialog and, on code 1001, installs the file
 * that downFile returned, or on 1002 only shows the message. The file field is written in onClick
 * and read by the handler.
 */
package com.solretia.tma.gtx.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solretia.tma.gtx.BaseActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.util.TimeCount;
import com.solretia.tma.util.UpdateUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.http.util.VersionInfo;

public class UpdateDialogss extends BaseActivity implements View.OnClickListener, UpdateUtil.OnUpdateProcessListener {
    private EditText qty, price, weight;
    private LinearLayout updateLayout, cancelLayout;
    private Button result_button,resultBrowser;
    private TextView res_list_up_button, update_info;
    private TimeCount timeCount;
    private String updateUrl;
    private String versionUrl;
    private VersionInfo versionInfo;
    ProgressDialog dialog;
    File file;
    private final String apkName = "yygoods-app-release.apk";
    private final String apls = "?fname=cg-app-release";
    private Context mContext = UpdateDialogss.this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout; requesting one after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.update_dialogss);

        initView();

    }


    /**
     *
     * 设置Dialog大小
     */
    void setDialogSize(){
        // 获取Dialog的Window窗口
        Window dialogWindow = getWindow();
        // 设置Dialog对齐方式
        dialogWindow.setGravity(Gravity.CENTER);
        // 设置Dialog宽高比例
        WindowManager windowManager = getWindowManager();
        // 获取屏幕尺寸
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (display.getWidth() * 0.85); // 宽度为屏幕宽度的85%
        lp.height = (int) (display.getHeight() * 0.29);//高度为屏幕高度的29%
        lp.x=1;
        lp.y=1;
        dialogWindow.setAttributes(lp);
    }
    void initView(){
        Intent intent = this.getIntent();
        versionUrl = intent.getStringExtra("versionUrl");
        updateUrl = intent.getStringExtra("updateUrl");

        dialog = new ProgressDialog(this);
        result_button = (Button) findViewById(R.id.result_button);
        resultBrowser = (Button) findViewById(R.id.result_browser);
        // With cancel disabled, the handler's 1001 and 1002 cases are what dismiss the progress
        // dialog during a download.
        dialog.setCancelable(false);

        result_button.setOnClickListener(this);
        resultBrowser.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_browser:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // ACTION_VIEW on the parsed URL lets the system pick whichever app handles that
                // address.
                intent.setData(Uri.parse(updateUrl));
                startActivity(intent);
                break;

            case R.id.result_button:
                // 打开应用的时候的判断
                if (result_button.getText().equals("打开应用")){

                }else {
                    dialog.setTitle("正在下载...");
                    dialog.show();
                    UpdateUtil updateUtil = UpdateUtil.getInstance();
                    updateUtil.setOnUpdateProcessListener(this);
                    // Stored for installApk; the handler runs on this main thread, so the 1001
                    // message is only handled after this click handler returns and the field is
                    // already assigned.
                    file = updateUtil.downFile(mContext, versionUrl);
                    updateUtil.setOnUpdateProcessListener(this);
                }
                break;
        }
    }

    @Override
    public void initUpdate(int count) {

    }

    @Override
    public void onUpdateDone(int responseCode, String message) {
        // The response code is used as msg.what, which sends 1001 to the install branch and 1002
        // to the failure toast.
        Message msg = Message.obtain();
        msg.obj = message;
        msg.what = responseCode;
        handler.sendMessage(msg);

    }

    @Override
    public void onUpdateProcess(double progress) {
        Log.v("callSize", "" + progress);
        Message msg = Message.obtain();
        // What = 1 marks progress and keeps it apart from the result codes; the double is boxed
        // into msg.obj.
        msg.what = 1;
        msg.obj = progress;
        handler.sendMessage(msg);
    }

    /**
     * Built during field initialization on the main thread, so it handles messages there and the
     * listener callbacks can update the dialog from any thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 下载进度
                case 1:
                    // The US symbols keep a dot as separator so Float.valueOf can read the text
                    // back; a progress of 0.4567 becomes "0.46" and shows as about 46 percent.
                    DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
                    dialog.setMessage("已下载:" + Float.valueOf(df.format(msg.obj)) * 100 + "%");
                    break;

                // 下载完成
                case 1001:
                    dialog.dismiss();
                    showResult("" + msg.obj);
                    installApk(file);
                    break;
                // 下载失败
                case 1002:
                    dialog.dismiss();
                    showResult("" + msg.obj);
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    private void installApk(File file) {
        // 相当于清除 getSharedPreferences("show_flag", 0)
        SharedPreferences update = getSharedPreferences("show_flag", MODE_PRIVATE);
        // commit stores the cleared preferences synchronously, before the installer is launched.
        update.edit().clear().commit();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String fileName =  file.getAbsolutePath();
        Log.v("fileName",fileName);
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        // The downloaded file goes to the package installer as a file URI, with NEW_TASK giving it
        // a separate task.
        intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    void showResult(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

}
