/*
 * Lets the user set or change a six-digit payment password, depending on the "flag" extra. For
 * "setPay" it shows the set panel, and for any other value it shows the reset panel with the phone
 * number from the "pheon" extra. In set mode, the first six-digit entry is held in password, and
 * the second entry must match it before setPassword posts it. In reset mode, requesting a code
 * starts a countdown and calls verifyCodeProcess, and the confirm button sends the new password
 * with that code through resetPassword. The eye icons reveal either password field, and mHandler
 * masks it again three seconds later.
 */
package com.solretia.tma.gtx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.TimeCount;
import com.solretia.tma.view.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置支付密码Activity
 */

public class AlterPayPasswordActivity extends BaseActivity {

    private LinearLayout linearLayoutSet;
    private LinearLayout linearLayoutReset;
    private LinearLayout ll_verify_success;
    private LinearLayout ll_resetpassword;

    private Button btn;
    private TextView titleName;
    private TextView text_hint;
    private TextView tv_phone;
    private EditText verify_code;
    private ImageView back;

    private EditText resetTxtVerify;
    private EditText edtTxtVerify;
    private EditText ed_password;
    private EditText ed_con_password;

    private Button button_code;
    /**
     * Shared by both modes. In set mode it holds the first entry until it is confirmed, and null
     * means the first entry is still awaited. In reset mode it is overwritten from resetTxtVerify
     * just before resetPassword sends it.
     */
    String password = null;

    String flag = null;
    String phone = null;

    private ImageView showpassword1;
    private ImageView showpassword2;
    private boolean showPwdText1;
    private boolean showPwdText2;

    private TimeCount timeCount;

    /**
     * Created on the activity's thread. Message 1 re-masks ed_password and message 2 re-masks
     * ed_con_password. Each also moves the cursor to the end and clears the matching show flag, so
     * the next eye tap reveals the field again.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_password.setSelection(ed_password.getText().toString().length());
                    showPwdText1 = false;
                    break;
                case 2:
                    ed_con_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_con_password.setSelection(ed_con_password.getText().toString().length());
                    showPwdText2 = false;
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_pay_password);
        initView();
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        text_hint = (TextView) findViewById(R.id.text_hint);
        btn = (Button) findViewById(R.id.btn);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        verify_code = (EditText) findViewById(R.id.verify_code);
        linearLayoutSet = (LinearLayout) findViewById(R.id.linear_layout_set);
        linearLayoutReset = (LinearLayout) findViewById(R.id.linear_layout_reset);
        resetTxtVerify = (EditText) findViewById(R.id.resetTxtVerify);
        edtTxtVerify = (EditText) findViewById(R.id.edtTxtVerify);
        button_code = (Button) findViewById(R.id.button_code);

        flag = getIntent().getStringExtra("flag");
        phone = getIntent().getStringExtra("pheon");

        showpassword1 = (ImageView) findViewById(R.id.showpassword1);
        showpassword2 = (ImageView) findViewById(R.id.showpassword2);


        ll_verify_success = (LinearLayout) findViewById(R.id.ll_verify_success);

        ed_password = findViewById(R.id.password);
        ed_con_password = findViewById(R.id.con_password);
        ll_resetpassword = findViewById(R.id.ll_resetpassword);

        showPwdText1 = false;
        showPwdText2 = false;

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // flag.equals requires the "flag" extra to be present. "setPay" shows only the set panel;
        // anything else shows the reset panel filled with the phone number.
        if (flag.equals("setPay")) {
            linearLayoutSet.setVisibility(View.VISIBLE);
            titleName.setText("设置支付密码");
        } else {
            linearLayoutReset.setVisibility(View.VISIBLE);
            titleName.setText("修改支付密码");
            tv_phone.setText(phone);
        }


        // The countdown runs 60000 ms in total with a 1000 ms step and is bound to button_code;
        // the same instance is restarted on each tap.
        timeCount = new TimeCount(60000, 1000, button_code);//构造倒计时对象

        button_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request is sent, so it runs even if fetching the
                // code fails.
                timeCount.start();
                verifyCodeProcess();
            }
        });


        edtTxtVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only at exactly six characters. Example: typing 123456 stores it, clears
                // the field and asks for confirmation. Typing 123456 again calls setPassword,
                // while 654321 shows a mismatch toast and returns to the first step. The
                // setText("") calls re-enter this watcher with length 0, which does nothing.
                if (edtTxtVerify.getText().toString().length() == 6) {
                    if (password == null) {
                        password = edtTxtVerify.getText().toString();
                        edtTxtVerify.setText("");
                        text_hint.setText("请输入确认密码");
                    } else {
                        String confirmPassword = edtTxtVerify.getText().toString();
                        if (password.equals(confirmPassword)) {
                            setPassword();
                        } else {
                            Toast.makeText(AlterPayPasswordActivity.this, "两次密码不一致", Toast.LENGTH_LONG).show();
                            password = null;
                            edtTxtVerify.setText("");
                            text_hint.setText("请输入密码");
                        }
                    }
                }
            }
        });


        showpassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPwdText2) {
                    ed_con_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_con_password.setSelection(ed_con_password.getText().toString().length());
                } else {
                    ed_con_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ed_con_password.setSelection(ed_con_password.getText().toString().length());
                }
                showPwdText2 = !showPwdText2;

                // Each tap queues another delayed message, so the field is masked three seconds
                // after every tap, including a tap that already masked it.
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessageDelayed(msg, 3000);
            }
        });


        showpassword1.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Same toggle as the confirm field, but it posts message 1 so that ed_password is
                // the field re-masked.
                if (showPwdText1) {
                    ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_password.setSelection(ed_password.getText().toString().length());
                } else {
                    ed_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ed_password.setSelection(ed_password.getText().toString().length());
                }
                showPwdText1 = !showPwdText1;

                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessageDelayed(msg, 3000);

            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code shows a toast and sends nothing. Otherwise the reset field's text
                // becomes password for resetPassword.
                if (verify_code.getText().toString() == null || verify_code.getText().toString().equals("")) {
                    Toast.makeText(AlterPayPasswordActivity.this, "请输入验证码!", Toast.LENGTH_LONG).show();
                } else {
                    password = resetTxtVerify.getText().toString();
                    resetPassword();
                }
            }
        });

    }

    /**
     * Wraps {"password": password} as a JSON string under the postdata key. On success it shows a
     * toast and closes the screen; no other outcome is handled here.
     */
    private void setPassword() {
        DewellRequestParams params = new DewellRequestParams();
        Map<String, Object> param = new HashMap<>();
        param.put("password", password);
        params.put("postdata", JSON.toJSONString(param));
        httpClient.setPay(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                Toast.makeText(AlterPayPasswordActivity.this, "设置成功!", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Same request shape as setPassword, plus verifyCode read from the code field at send time.
     */
    private void resetPassword() {
        DewellRequestParams params = new DewellRequestParams();
        Map<String, Object> param = new HashMap<>();
        param.put("password", password);
        param.put("verifyCode", verify_code.getText().toString());
        params.put("postdata", JSON.toJSONString(param));
        httpClient.resetPay(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                Toast.makeText(AlterPayPasswordActivity.this, "设置成功!", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }


    /**
     * Requests a code for the phone number from the "pheon" extra. On success it reveals
     * ll_verify_success and turns the reset area white.
     */
    void verifyCodeProcess() {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("loginName", phone);
        httpClient.gainVerifyCodeForResetPassword(requestData, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                ll_verify_success.setVisibility(View.VISIBLE);
                ll_resetpassword.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });
    }


}
