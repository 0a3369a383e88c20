/*
 * Lets the user view and edit bank account details and then passes them on to a verification
 * screen. onCreate first finds the views and wires their listeners, then fetches the saved bank
 * info from the server and fills the fields. The province/city choice comes back through the
 * "data_p" shared preferences, which onStart reads. The bank choice returns through
 * onActivityResult with request code 0. Saving requires all four fields to be non-blank, then
 * forwards their text and the stored contact mobile as extras.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.HashMap;

public class MyBankActivity extends BaseActivity {
    private FrameLayout backView;
    private Button btn_save, proMark_but;
    private EditText et_bankcardnumber, et_bankname, et_provinceMarket, et_peoplename;
    private LinearLayout proMark_bank;
    /**
     * Set only from the server's "contact_mobile" value; it stays null until that response
     * arrives, or if the key is absent, and is forwarded unchanged.
     */
    private String contactMobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank);
        initview();
        // Must follow initview, because setValueToView writes into the views that initview looks
        // up.
        getMyInfoFromServer();
    }

    public void initview() {
        backView = (FrameLayout) findViewById(R.id.staff_info_back_button);
        btn_save = (Button) findViewById(R.id.btn_save);
        proMark_but = (Button) findViewById(R.id.proMark_but);
        et_bankcardnumber = (EditText) findViewById(R.id.et_bankardnumber);
        proMark_bank = (LinearLayout) findViewById(R.id.proMark_bank);
        et_bankname = (EditText) findViewById(R.id.et_bankname);
        et_provinceMarket = (EditText) findViewById(R.id.et_provinceMarket);
        et_peoplename= (EditText) findViewById(R.id.et_peoplename);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*
        完成
         */
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first blank field, so only one
                // message shows per tap. Trimming makes whitespace-only input count as blank.
                if(et_provinceMarket.getText().toString().trim().equalsIgnoreCase("")){
                    showResult("开户省市不能为空");
                    return;
                }
                if(et_peoplename.getText().toString().trim().equalsIgnoreCase("")){
                    showResult("开户人姓名不能为空");
                    return;
                }
                if(et_bankname.getText().toString().trim().equalsIgnoreCase("")){
                    showResult("开户银行不能为空");
                    return;
                }
                if(et_bankcardnumber.getText().toString().trim().equalsIgnoreCase("")){
                    showResult("银行卡号不正确");
                    return;
                }
                Intent intent=new Intent (MyBankActivity.this,BankSafetyVerifyActivity.class);
                // The untrimmed text is sent, so any leading or trailing spaces reach the next
                // screen.
                intent.putExtra("bank_name",et_bankname.getText().toString());
                intent.putExtra("bank_num",et_bankcardnumber.getText().toString());
                intent.putExtra("bankProvinceCity",et_provinceMarket.getText().toString());
                intent.putExtra("bankOwner",et_peoplename.getText().toString());
                intent.putExtra("contactMobile",contactMobile);
                startActivity(intent);
            }
        });
        /*
        选择省市
         */
        et_provinceMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result; the picked province and city come back through the
                // "data_p" preferences that onStart reads when this screen returns to view.
                Intent intent = new Intent();
                intent.putExtra("name", "getBankProCity");
                intent.putExtra("if_city", true);//true表示可以选择城市
                intent.setClass(MyBankActivity.this, ProvincesActivity.class);
                MyBankActivity.this.startActivity(intent);
            }
        });
        proMark_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra("name", "variety");
                intent.setClass(MyBankActivity.this, BanksActivity.class);
                // Request code 0 is the one onActivityResult checks for the bank name.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            //选择银行的结果
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                System.out.println("返回得到的数据:" + result);
                et_bankname.setText(result);

            }
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, including the first. The field is filled only when the stored
        // "name" equals "getBankProCity", the tag sent to ProvincesActivity. For example, province
        // "A" and city "B" give "AB".
        SharedPreferences sp = getSharedPreferences("data_p", MODE_PRIVATE);
        if (sp != null && !sp.equals("")) {
            String province = sp.getString("province", "");
            String city = sp.getString("city", "");
            String name = sp.getString("name", "");
            if (name.equals("getBankProCity")) {
                et_provinceMarket.setText(province+city);
            }

            // Clearing after reading applies a stored pick at most once; without it, an old pick
            // would overwrite the field on every later start. All keys in "data_p" are removed,
            // not just these three.
            sp.edit().clear().commit();
        }
        super.onStart();
    }

    private void getMyInfoFromServer() {
        // The request sends an empty JSON object as "postdata".
        HashMap map = new HashMap<>();
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(map));
        this.httpClient.selectBankInfo(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                // Parses the response data into a map. The keys read later are bank_num,
                // bank_name, bank_province_city, bank_owner and contact_mobile.
                HashMap map = JSON.parseObject(result.getData(), HashMap.class);
                setValueToView(map);
            }
        });
    }

    private void setValueToView(HashMap map) {

        // A null map becomes empty, so every field is set from a null lookup. The String casts
        // below expect string values; any other type throws ClassCastException.
        if (map == null) {
            map = new HashMap<>();
        }
        if (et_bankcardnumber != null) {
            et_bankcardnumber.setText((String) map.get("bank_num"));
        }

        if (et_bankname != null) {
            et_bankname.setText((String) map.get("bank_name"));

        }
        if (et_provinceMarket != null) {
            et_provinceMarket.setText((String) map.get("bank_province_city"));

        }
        if (et_peoplename != null) {
            et_peoplename.setText((String) map.get("bank_owner"));

        }
        // Uses toString instead of a cast, so a non-string mobile value, such as a number, is also
        // accepted.
        Object mobile = map.get("contact_mobile");
        contactMobile = mobile != null ? mobile.toString() : null;
    }

    void showResult(String result){
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }
}
