/*
 * Dialog-styled activity that checks a user with an SMS code. The phone number arrives as the
 * "phone" extra. Asking for a code starts a 60-second countdown on the request button and has the
 * server send a code to that number. Confirming posts the typed code for verification; on success
 * the activity returns RESULT_OK with extra flag "Y", while cancel finishes without setting a
 * result.
 */
package com.solretia.tma.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.BaseActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.TimeCount;
import com.solretia.tma.view.Result;

import java.util.HashMap;

public class SecurityCodeDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private EditText edSecurityCode;
    private Button btnGainCode, btnAffirm, btnCancel;
    private String myPhone;
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requestWindowFeature fails once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_security_code_dialog);

        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        edSecurityCode = (EditText) findViewById(R.id.ed_security_code);
        btnGainCode = (Button) findViewById(R.id.btn_gain_code);
        btnAffirm = (Button) findViewById(R.id.btn_affirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnAffirm.setOnClickListener(this);
        btnGainCode.setOnClickListener(this);

        // Null if the starter passed no "phone" extra; it is sent unchanged as loginName.
        myPhone = getIntent().getStringExtra("phone");
        // 60 秒倒计时, 每秒刷新
        timeCount = new TimeCount(60000L, 1000L, btnGainCode);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gain_code:
                // The countdown starts before the request is made, so it runs whether or not
                // sending succeeds.
                timeCount.start();
                HashMap map = new HashMap();
                map.put("loginName", myPhone);
                // Sent as a plain map, unlike verifyCode, which wraps its JSON under "postdata".
                httpClient.gainVerifyCodeForResetPassword(map,new HttpProcessor() {
                    @Override
                    public void onSuccess(Result result) {
                        sendSuccess();
                    }
                });
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_affirm:
                // Input that is empty or only whitespace shows a toast and sends no request.
                if (edSecurityCode.getText().toString().trim().equals("")) {
                    showResult("请输入动态验证码!");
                } else {
                    HashMap map1 = new HashMap();
                    map1.put("code",edSecurityCode.getText().toString().trim());
                    DewellRequestParams params = new DewellRequestParams();
                    params.put("postdata", JSON.toJSONString(map1));
                    httpClient.verifyCode(params, new HttpProcessor() {
                        @Override
                        public void onSuccess(Result result) {
                            Intent intent = new Intent();
                            // Only this success path sets a result, so a cancelled or unverified
                            // dialog returns no flag.
                            intent.putExtra("flag", "Y");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
                break;
        }
    }

    private void sendSuccess() {
        showResult("验证码已发送,请注意查收.");
    }

    void showResult(String result) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT)
                .show();
    }


}
