/*
 * Recharge screen: the user types an amount, picks WeChat Pay or Alipay, and the button sends the
 * amount and a channel code to the server. The server's reply goes to the matching payment SDK.
 * Tapping a preset amount in the grid opens a PayWayPopupWin with that amount; it does not fill
 * the text field. The field flag links the two selection rows to the button handler, and its value
 * is turned into the server's way code before pay runs.
 */
package com.solretia.tma.gtx;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.dialog.PayWayPopupWin;
import com.solretia.tma.gtx.adapter.PayGridViewAdapter;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.pay.Alipay;
import com.solretia.tma.util.Constants;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.PayBean;
import com.solretia.tma.view.Result;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayActivity extends BaseActivity {

    /**
     * Rows behind the preset grid. Each map holds a display label under goodsName and the bare
     * amount string under money, which the grid click reads back by position.
     */
    private List<HashMap> listData = new ArrayList();
    private GridView recordContextGrid;
    private PayGridViewAdapter payAdapter;
    private ImageView back;
    HashMap map;
    PayReq req;

    Button btn_diaoyong;
    private LinearLayout ll_wechat_pay, ll_alipay_pay;
    private ImageView select_wechat, select_alipay;

    private EditText upPaysum;

    List<HashMap> list;
    /**
     * Chosen channel: 0 until a row is tapped, 1 after the WeChat row, 2 after the Alipay row.
     * Only the two row listeners change it, so the last tap wins.
     */
    int flag = 0;
    String money = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        init();
    }

    private void init() {

        ll_wechat_pay = (LinearLayout) findViewById(R.id.ll_wechat_pay);
        ll_alipay_pay = (LinearLayout) findViewById(R.id.ll_alipay_pay);

        select_wechat = (ImageView) findViewById(R.id.select_wechat);
        select_alipay = (ImageView) findViewById(R.id.select_alipay);

        // Each row listener sets its own check image to agree and the other to unagree, then
        // records the choice in flag.
        ll_wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_wechat.setImageResource(R.drawable.agree);
                select_alipay.setImageResource(R.drawable.unagree);
                flag = 1;
            }
        });

        ll_alipay_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_wechat.setImageResource(R.drawable.unagree);
                select_alipay.setImageResource(R.drawable.agree);
                flag = 2;
            }
        });

        // Six fixed presets: 5, 10, 20, 30, 50 and 100. The label adds the currency character,
        // while money keeps the plain number.
        recordContextGrid = (GridView) findViewById(R.id.record_context_grid);
        HashMap<String, String> gridViewMap;
        gridViewMap = new HashMap<String, String>();
        gridViewMap.put("goodsName", "5元");
        gridViewMap.put("money", "5");
        listData.add(gridViewMap);

        gridViewMap = new HashMap<String, String>();
        gridViewMap.put("goodsName", "10元");
        gridViewMap.put("money", "10");
        listData.add(gridViewMap);

        gridViewMap = new HashMap<String, String>();
        gridViewMap.put("goodsName", "20元");
        gridViewMap.put("money", "20");
        listData.add(gridViewMap);

        gridViewMap = new HashMap<String, String>();
        gridViewMap.put("goodsName", "30元");
        gridViewMap.put("money", "30");
        listData.add(gridViewMap);

        gridViewMap = new HashMap<String, String>();
        gridViewMap.put("goodsName", "50元");
        gridViewMap.put("money", "50");
        listData.add(gridViewMap);

        gridViewMap = new HashMap<String, String>();
        gridViewMap.put("goodsName", "100元");
        gridViewMap.put("money", "100");
        listData.add(gridViewMap);

        payAdapter = new PayGridViewAdapter(listData, PayActivity.this);
        recordContextGrid.setAdapter(payAdapter);

        upPaysum = (EditText) findViewById(R.id.upPaysum);
        upPaysum.setSelection(upPaysum.getText().toString().length());
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_diaoyong = (Button) findViewById(R.id.btn_diaoyong);
        // Checks run in order: empty text, the exact text "0", then no channel chosen. Each shows
        // a toast and stops. Only the exact string "0" is rejected as zero; any other text is sent
        // as typed.
        btn_diaoyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String monyStr = upPaysum.getText().toString();
                if (monyStr != null && !monyStr.equals("")) {

                    if (monyStr.equals("0")) {
                        Toast.makeText(PayActivity.this, "请输入有效金额!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (flag == 0) {
                        Toast.makeText(PayActivity.this, "请选择支付方式", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The codes cross over. Choice 1 (WeChat) sends way 2 and choice 2 (Alipay)
                    // sends way 1, which matches the branches in pay's success handler.
                    if (flag == 1) {//微信
                        pay(2);
                    }
                    if (flag == 2) {//支付宝
                        pay(1);
                    }
                } else {
                    Toast.makeText(PayActivity.this, "请输入要充值的金额数值!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // A preset tap reads that row's money string, e.g. position 2 gives "20". It opens the
        // popup at the bottom, anchored on the button; the EditText and flag are not read.
        recordContextGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String money = (String) listData.get(position).get("money");
                new PayWayPopupWin(PayActivity.this, money).showAtLocation(btn_diaoyong, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Builds the request from the device IP, the raw field text and the way code, and sends it as
     * fastjson in one postdata parameter through wxPay for both channels. The final way tells the
     * callback how to read result.getData(): as a PayBean for 2, or as a plain order string for 1.
     * Any other value does nothing.
     */
    private void pay(final int way) {
        HashMap params = new HashMap();
        params.put("userIp", Constants.getLocalIpAddress(PayActivity.this));
        params.put("money", upPaysum.getText().toString());
        params.put("way", way + "");

        DewellRequestParams httpParams = new DewellRequestParams();
        httpParams.put("postdata", JSON.toJSONString(params));
        getHttpClientApi().wxPay(httpParams, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                if (way == 2) {
                    PayBean payBean = JSON.parseObject(result.getData(), PayBean.class);
                    wxPay(payBean);
                } else if (way == 1) {
                    String payInfo = JSON.parseObject(result.getData(), String.class);
                    zfbPay(payInfo);
                }
            }
        });
    }

    /**
     * Runs the install check first, which shows a toast when WeChat is missing or unsupported. It
     * then copies the signed fields from the PayBean into a PayReq, stored in req for sendPayReq.
     */
    private void wxPay(PayBean payBean) {
        isWXAppInstalledAndSupported(payBean);
        req = new PayReq();
        req.appId = payBean.getAppid();
        req.partnerId = payBean.getPartnerid();
        req.prepayId = payBean.getPrepayid();
        req.packageValue = payBean.getPackageX();
        req.nonceStr = payBean.getNoncestr();
        req.timeStamp = payBean.getTimestamp();
        req.sign = payBean.getSign();
        sendPayReq(payBean);
    }

    /**
     * Creates an SDK handle with getSecretKey, registers the bean's app id and sends req, so wxPay
     * must fill req before this call.
     */
    private void sendPayReq(PayBean payBean) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, payBean.getSecretKey(), true);
        msgApi.registerApp(payBean.getAppid());
        msgApi.sendReq(req);
    }

    private void zfbPay(String info) {
        Alipay alipay = new Alipay(this);
        alipay.payV2(info);
    }

    /**
     * Uses a handle created with a null app id and registers the bean's app id. The result is true
     * only when WeChat is installed and supports the payment API; false also shows a toast.
     */
    private boolean isWXAppInstalledAndSupported(PayBean payBean) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(payBean.getAppid());
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
        if (!sIsWXAppInstalledAndSupported) {
            Toast.makeText(this, "未安装微信应用,请先下载微信!", Toast.LENGTH_LONG).show();
        }
        return sIsWXAppInstalledAndSupported;
    }
}
