/*
 * Shows a fixed remote article in a WebView under a spinner overlay, and sends the user to the
 * login screen when they leave. onCreate shows the progress HUD, starts the load and installs a
 * client that keeps link navigation inside this WebView and hides the HUD when a page finishes.
 * The on-screen back button and the hardware back key both open LoginActivity and finish this
 * activity.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.kaopiz.kprogresshud.KProgressHUD;

public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The HUD is final so the anonymous WebViewClient below can dismiss it;
        // setCancellable(true) lets the user close it before the page finishes.
        final KProgressHUD mHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDetailsLabel("加载中......")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        FrameLayout backButton = (FrameLayout) findViewById(R.id.staff_info_back_button);
        mHUD.show();
        webView.loadUrl("https://mp.weixin.qq.com/s?__biz=MzAxNDM0NjY4Mw==&mid=2651275438&idx=1&sn=00d5fab51ac06587e3d452a77e290504&chksm=8067507ab710d96c3a2b293c61d3497559f519d7c242ce6bfb7a6afb919e25b108e3c1769de5#rd");
        // Returning true after view.loadUrl(url) tells the WebView the app has handled the
        // navigation, so each followed link loads in this same view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mHUD.dismiss();

            }
        });
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode scales the page to the screen width, and SINGLE_COLUMN
        // reflows text into one column.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebActivity.this,LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                finish();
            }
        });
    }

    /**
     * The back key opens LoginActivity and finishes this screen, the same as the on-screen button.
     * The menu key is consumed and does nothing, and every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键回到登录页
            startActivity(new Intent(WebActivity.this, LoginActivity.class));
            overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
