/*
 * Full-screen popup that lets the user pick a payment channel and starts that payment. Tapping
 * Alipay or WeChat posts the amount, the device IP and a channel code through the hosting
 * BaseActivity's HTTP client, and the popup dismisses at once. The server's data is then parsed
 * per channel. For WeChat it becomes a PayBean, copied into the shared req field and sent through
 * the WeChat SDK; for Alipay it is an order string handed to Alipay.payV2.
 */
package com.solretia.tma.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.BaseActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.pay.Alipay;
import com.solretia.tma.util.Constants;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.PayBean;
import com.solretia.tma.view.Result;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class PayWayPopupWin extends PopupWindow implements View.OnClickListener {
    /**
     * Built in wxPay and read in sendPayReq, so wxPay must fill it before sendPayReq runs.
     */
    PayReq req;
    private BaseActivity context;
    private View rootView;
    private String money;

    public PayWayPopupWin(BaseActivity context, String money) {
        super(context);
        this.context = context;
        this.money = money;
        rootView = View.inflate(context, R.layout.popupwin_pay_way, null);
        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fully transparent background, so only the inflated layout is drawn over the screen.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(false);
        //设置获取焦点
        setFocusable(true);
        setListener();
    }

    private void setListener() {
        rootView.findViewById(R.id.zfb).setOnClickListener(this);
        rootView.findViewById(R.id.wx).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Channel codes sent to the server are 1 for Alipay and 2 for WeChat; the back button and
        // any other id only close the popup.
        switch (v.getId()) {
            case R.id.wx:
                pay(2);
                break;
            case R.id.zfb:
                pay(1);
                break;
            default:
                break;
        }
        // Dismisses right after the request is started; the payment then continues in the request
        // callback.
        this.dismiss();
    }

    /**
     * 支付方式; 1:支付宝 2:微信
     *
     * @param way 支付方式
     */
    private void pay(final int way) {
        // The request body is this map serialised to JSON under the single "postdata" parameter,
        // and way is sent as a string, for example "2".
        HashMap map = new HashMap();
        map.put("userIp", Constants.getLocalIpAddress(context));
        map.put("money", money);
        map.put("way", way + "");
        DewellRequestParams params = new DewellRequestParams();

        params.put("postdata", JSON.toJSONString(map));
        context.getHttpClientApi().wxPay(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result resultData) {
                // The data field is parsed according to the channel; a way other than 1 or 2
                // leaves the result unused.
                if (way == 2) {
                    PayBean payBean = JSON.parseObject(resultData.getData(), PayBean.class);
                    wxPay(payBean);
                } else if (way == 1) {
                    String orderInfo = JSON.parseObject(resultData.getData(), String.class);
                        zfbPay(orderInfo);
                }
            }
        });
    }

    /**
     * 微信支付
     *
     * @param data PayBean
     */
    private void wxPay(PayBean data) {
        // 判断微信是否安装
        isWXAppInstalledAndSupported(data);
        req = new PayReq();
        // Each field is copied unchanged from the server's PayBean into the WeChat request.
        req.appId = data.getAppid();
        req.partnerId = data.getPartnerid();
        req.prepayId = data.getPrepayid();
        req.packageValue = data.getPackageX();
        req.nonceStr = data.getNoncestr();
        req.timeStamp = data.getTimestamp();
        req.sign = data.getSign();
        sendPayReq(data);
    }

    private void sendPayReq(PayBean data) {
        // Creates the WeChat API with the bean's secret key, registers the bean's appid, then
        // sends the req built in wxPay.
        IWXAPI api = WXAPIFactory.createWXAPI(context, data.getSecretKey(), true);

        api.registerApp(data.getAppid());
        api.sendReq(req);

    }

    private void zfbPay(String data) {
        new Alipay(context).payV2(data);

    }

    /**
     * 检查微信是否安装
     *
     * @param data 支付参数
     */
    private boolean isWXAppInstalledAndSupported(PayBean data) {
        // Returns true only when WeChat is both installed and supports the API; otherwise it shows
        // a long toast asking the user to install it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(data.getAppid());
        boolean installedAndSupported = api.isWXAppInstalled()
                && api.isWXAppSupportAPI();
        if (!installedAndSupported) {
            Toast.makeText(context, "未安装微信应用,请先下载微信!", Toast.LENGTH_LONG).show();
        }
        return installedAndSupported;
    }
}
