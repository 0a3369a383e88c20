/*
 * Menu screen with two entries, set pay password and reset pay password, each reachable from a row
 * and from its icon. Both lead to AlterPayPasswordActivity with a "flag" extra ("setPay" or
 * "resetPay") and the phone number from the launch intent under "pheon". The reset path opens that
 * screen at once. The set path first calls getPayPassword and opens the screen only from the
 * success callback.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述 :设置支付界面
 */
public class SetPayPasswordActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout set_pay_password, reset_pay_password;
    private ImageView imgResetPay, imgSetPay;
    private ImageView back;
    /**
     * Holds the launch intent's "phone" extra, forwarded under the key "pheon".
     */
    String pheon = null;
    boolean flag=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_password);
        initView();
    }

    private void initView() {
        set_pay_password = (LinearLayout) findViewById(R.id.set_pay_password);
        reset_pay_password = (LinearLayout) findViewById(R.id.reset_pay_password);
        imgResetPay = (ImageView) findViewById(R.id.img_reset_pay);
        imgSetPay = (ImageView) findViewById(R.id.img_set_pay);
        set_pay_password.setOnClickListener(this);
        reset_pay_password.setOnClickListener(this);
        imgResetPay.setOnClickListener(this);
        imgSetPay.setOnClickListener(this);
        Intent intent = getIntent();
        pheon = intent.getStringExtra("phone");
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Built on every click, but only the two reset cases start it; the set cases build their
        // own intent after the server call.
        Intent intent = new Intent(this, AlterPayPasswordActivity.class);
        switch (v.getId()) {
            case R.id.set_pay_password:
            	getIfPayPassword();
                break;
            case R.id.reset_pay_password:
                intent.putExtra("flag", "resetPay");
                intent.putExtra("pheon", pheon);
                startActivity(intent);
                break;
            case R.id.img_reset_pay:
                intent.putExtra("flag", "resetPay");
                intent.putExtra("pheon", pheon);
                startActivity(intent);
                break;
            case R.id.img_set_pay:
            	getIfPayPassword();
                break;
            default:
                break;
        }
    }

    void getIfPayPassword() {
     DewellRequestParams dewellRequestParams = new DewellRequestParams();
     Map<String, Object> map = new HashMap<String, Object>();
     // The posted data is fastjson's serialization of an empty map, so no fields are sent.
     dewellRequestParams.put("postdata",
                JSON.toJSONString(map));
            // Only onSuccess is overridden, so the set-password screen opens only when this call
            // succeeds.
            httpClient.getPayPassword(dewellRequestParams, new HttpProcessor() {

				@Override
                public void onSuccess(final Result result) {
                	flag=true;
                	Intent intent = new Intent(SetPayPasswordActivity.this, AlterPayPasswordActivity.class);
                	intent.putExtra("flag", "setPay");
                	intent.putExtra("pheon", pheon);
                	startActivity(intent);
                }
            });
        }
}
