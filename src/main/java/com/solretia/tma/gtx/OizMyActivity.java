/*
 * Shows the user's own summary: a count passed in through the "value" extra, plus a name and
 * mobile number fetched from the server. onCreate binds the views and then calls getOizldata,
 * keeping the parsed list in OiztitleList. That list is used only when it holds exactly one entry,
 * both to fill the name and phone labels and to let the serve column open OizdetitleActivity with
 * that entry's ids. With any other size, the labels stay as they are and the click shows a toast
 * instead.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Oiztitle;
import com.solretia.tma.view.Result;

import java.util.HashMap;
import java.util.List;

public class OizMyActivity extends BaseActivity implements View.OnClickListener {
    private TextView uncheck;
    private RelativeLayout serve_column;
    private TextView main_iwant, main_phone;
    private ImageView main_d;
    Intent intent;
    List<Oiztitle> OiztitleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oiz_my);
        initView();
        getMyInfoFromServer();
    }

    private void initView() {
        intent = getIntent();
        uncheck = (TextView) findViewById(R.id.uncheck);
        serve_column = (RelativeLayout) findViewById(R.id.serve_column);
        main_iwant = (TextView) findViewById(R.id.main_iwant);
        main_phone = (TextView) findViewById(R.id.main_phone);
        main_d = (ImageView) findViewById(R.id.main_d);
        // The "value" extra is shown with "点" appended.
        uncheck.setText(intent.getStringExtra("value").toString() + "点");
        serve_column.setOnClickListener(this);
        main_d.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serve_column:
                Intent intent = new Intent(OizMyActivity.this, OizdetitleActivity.class);
                // The detail screen opens only for exactly one entry; the "back" extra makes that
                // screen's back button simply finish and return here.
                if (OiztitleList != null && OiztitleList.size() == 1) {
                    intent.putExtra("company_id", OiztitleList.get(0).getCompanyId());
                    intent.putExtra("card_id", OiztitleList.get(0).getCardId());
                    intent.putExtra("oil_title_id", OiztitleList.get(0).getOilTitleId());
                    intent.putExtra("back", "back");
                    OizMyActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(OizMyActivity.this, "你暂无消费记录!", Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.main_d:

                // main_d acts as a back button that closes this screen.
                finish();

                break;
        }
    }

    private void getMyInfoFromServer() {
        HashMap<String, Object> parms = new HashMap<String, Object>();
        DewellRequestParams params = new DewellRequestParams();
        // The request body is the JSON of an empty map.
        params.put("postdata", JSON.toJSONString(parms));
        httpClient.getOizldata(params, new HttpProcessor() {

            @Override
            public void onSuccess(Result result) {
                // Kept for onClick; until this response arrives the field is null, so a click on
                // the serve column shows the toast.
                OiztitleList = JSON.parseArray(result.getData(), Oiztitle.class);
                if (OiztitleList != null && OiztitleList.size() == 1) {
                    main_iwant.setText("姓名:" + OiztitleList.get(0).getUserName());
                    main_phone.setText(OiztitleList.get(0).getMobile());
                }
            }


        });


    }

}
