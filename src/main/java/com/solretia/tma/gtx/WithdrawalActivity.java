/*
 * Runs a cash-withdrawal form as a local HTML page whose script reads account data from, and
 * submits a withdrawal through, this activity. onCreate starts two asynchronous requests that fill
 * driverInfo and payInfo, then loads the page with this activity exposed to JavaScript as
 * withdrawalActivity. The getters return placeholders until those responses arrive.
 * setWithdrawalAmount validates the amount, builds a PayInfo and posts it, closing the screen on
 * success.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.view.DriverInfo;
import com.solretia.tma.view.PayInfo;
import com.solretia.tma.view.Result;
import com.solretia.tma.view.Withdrawal;

/**
 * 现金提现页面
 */
public class WithdrawalActivity extends Activity {
    private HttpClientApi httpClient;

    //WebView
    private WebView webView;

    //提现账号安全返回按钮
    private FrameLayout withdrawalAmountBack;

    //现金提现实体类
    private Withdrawal withdrawal;

    //用户账户信息
    private DriverInfo driverInfo;

    //收款账户信息
    private PayInfo payInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //读取http请求配置
        httpClient=new HttpClientApi(this);

        //得到司机信息和付款信息
        getDriverInfo();
        // Both requests are sent before the layout exists, and their callbacks only assign fields.
        // The page can therefore call the getters before either response arrives and get the empty
        // defaults.
        getPayInfo();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        //获得安全返回按钮
        withdrawalAmountBack = (FrameLayout) findViewById(R.id.withdrawalBack_button);

        webView = (WebView) this.findViewById(R.id.withdrawal_web);
        webView.setWebChromeClient(new MyWebChromeClient());
        // Registering the interface before loadUrl makes withdrawalActivity available to the
        // page's scripts from the first load; only methods marked @JavascriptInterface are
        // callable from script.
        webView.addJavascriptInterface(this, "withdrawalActivity");
        webView.loadUrl("file:///android_asset/withdrawal.html"); //加载本地页面
        webView.getSettings().setJavaScriptEnabled(true);// 启用JavaScript

        withdrawalAmountBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawalActivity.this.finish();
            }
        });
    }

    //接口获取支付资金渠道信息
    void getPayInfo() {
        //获取支付信息
        httpClient.getWithdrawal(new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                if(result!=null&&result.getData()!=null){
                    // withdrawal and payInfo are only assigned when the response carries data;
                    // payInfo is parsed from a JSON string nested inside the withdrawal object.
                    withdrawal = JSON.parseObject(result.getData(), Withdrawal.class);

                    //支付方式
                    if(withdrawal!=null&&withdrawal.getPayInfo()!=null){
                        String strPayInfo = withdrawal.getPayInfo();
                        payInfo=JSON.parseObject(strPayInfo,PayInfo.class);
                    }
                }
            }
        });
    }

    //接口获取用户账户信息
    void getDriverInfo() {
        //获取账号余额信息
        httpClient.getCurrentDriverInfo(new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                if (result != null && result.getData() != null)
                    driverInfo = JSON.parseObject(result.getData(), DriverInfo.class);
            }
        });
    }

    //得到账户名
    @JavascriptInterface
    public String getWithdrawalAccountName(){
        return driverInfo == null ? "" : driverInfo.getName();
    }

    //得到银行信息
    @JavascriptInterface
    public String getWithdrawalDepositBank(){
        return payInfo == null ? "" : payInfo.getDepositBank();
    }

    //得到账户号码
    @JavascriptInterface
    public String getWithdrawalAccountNum(){
        return payInfo == null ? "" : payInfo.getAccountNum();
    }

    //得到支付类型
    @JavascriptInterface
    public int getWithdrawalPayType(){
        // Returns 0 when no payment info has loaded; 0 is also the type for which
        // setWithdrawalAmount keeps the bank name.
        return payInfo == null ? 0 : payInfo.getType();
    }

    //获取司机账户余额
    @JavascriptInterface
    public String getViewDriverBalance() {
        if (webView == null || driverInfo==null)
            return "余额未知";
        return driverInfo.getBalance().toString();
    }

    //提交金额信息
    @JavascriptInterface
    public void setWithdrawalAmount(String accountType, String amount, String bank, String bankAccount){
        // Both strings are parsed first, so a non-numeric amount or type throws into the catch
        // below and shows the invalid-amount toast. For example, amount "abc" ends there with
        // nothing sent.
        try {
            float fammount = Float.parseFloat(amount);
            int iaccountType=Integer.parseInt(accountType);

            // A zero amount stops here, and an amount above the balance stops at the next check.
            // For example, 50 against a balance of 30 is refused and nothing is sent.
            if(fammount==0) {
                Toast.makeText(WithdrawalActivity.this,"请输入有效的金额",Toast.LENGTH_SHORT).show();
                return;
            }

            if(fammount>driverInfo.getBalance()) {
                Toast.makeText(WithdrawalActivity.this,"余额不足",Toast.LENGTH_SHORT).show();
                return;
            }

            //提现金额信息
            if(payInfo==null)
                payInfo=new PayInfo();

            //账户名
            payInfo.setAccountName(driverInfo.getName());

            //支付宝不需要银行这一属性
            if(iaccountType==0)
                payInfo.setDepositBank(bank);
            else
                payInfo.setDepositBank("");

            payInfo.setAccountNum(bankAccount);
            payInfo.setType(iaccountType);

            payInfo.setStatus(0);

            //序列化
            String payInfoStr = JSON.toJSONString(payInfo);

            //返回给服务器
            httpClient.setWithdrawalAmount(fammount, payInfoStr, new HttpProcessor() {
                @Override
                public void onSuccess(Result result) {
                    Toast.makeText(WithdrawalActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                    WithdrawalActivity.this.finish();
                }
            });
        }catch (Exception ex){
            Toast.makeText(WithdrawalActivity.this,"请输入有效的金额",Toast.LENGTH_SHORT).show();
        }
    }

    //需要重载的方法
    final class MyWebChromeClient extends WebChromeClient{
        //重写alert()
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
            Log.d("LOG_TAG", "onJsAlert:" + message);
            // The dialog's OK button does nothing. result.confirm() runs at once, so the script
            // continues without waiting for the user, and returning true keeps the WebView from
            // showing its own alert.
            new AlertDialog.Builder(WithdrawalActivity.this)
                    .setTitle("提醒")
                    .setMessage(message)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .create()
                    .show();
            result.confirm();
            return true;
        }
    }
}
