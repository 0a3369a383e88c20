/*
 * Shows the user's balance details in a WebView page. onCreate starts fetching the details and
 * sets up the page. When the request succeeds, the returned text is kept in moneyDetail and the
 * page's getDataDetail() function is invoked. The JavaScript-callable getDataDetailForHtml returns
 * that stored text, and formatDate is also exposed to JavaScript. JavaScript alerts are shown as
 * native dialogs.
 */
package com.solretia.tma.gtx;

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

import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.util.WebViewUtil;
import com.solretia.tma.view.Result;

import java.util.Date;

public class BalanceDetailActivity extends BaseActivity {

    private WebView balanceWebView;
    private FrameLayout backFrameLayout;
    private String moneyDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is sent before the layout is inflated, so the success callback checks
        // balanceWebView for null and skips the JavaScript call if the view is not yet assigned.
        getMoneyDetail();
        setContentView(R.layout.activity_balance_detail);
        backFrameLayout = (FrameLayout) findViewById(R.id.balance_detail_back_button);
        backFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BalanceDetailActivity.this.finish();
            }
        });
        balanceWebView = (WebView) findViewById(R.id.balance_detail_webView);

        new WebViewUtil(balanceWebView, this, "balance_detail");
        balanceWebView.setWebChromeClient(new MyWebChromeClient());
    }

    void showResult(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void getMoneyDetail() {
        httpClient.getMoneyAmountDetail(new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                moneyDetail = result.getData();
                if (null != balanceWebView) {
                    balanceWebView.loadUrl("javascript:getDataDetail()");
                }
            }
        });
    }

    @JavascriptInterface
    public String formatDate(long date) {
        // Takes milliseconds since the epoch, as Date expects, and formats them with
        // DateTimeUtil.formatSecond.
        return DateTimeUtil.formatSecond(new Date(date));
    }

    @JavascriptInterface
    public String getDataDetailForHtml() {
        // Returns null until the request in getMoneyDetail has succeeded.
        return moneyDetail;
    }


    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            Log.d("LOG_TAG", "onJsAlert:" + message);
            new AlertDialog.Builder(BalanceDetailActivity.this).setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
            // 必须调用 result.confirm()
            result.confirm();
            // result.confirm() above releases the page's alert call. Returning true tells the
            // WebView the alert was handled here, so it shows no dialog of its own.
            return true;
        }
    }


}
