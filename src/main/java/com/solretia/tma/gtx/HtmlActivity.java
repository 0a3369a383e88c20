/*
 * Shows a web page in a WebView, taking the page from the "HTML_PAGE" intent extra, with a back
 * image that closes the screen. onCreate reads the extra, then passes the view, this activity and
 * the page to WebViewUtil. It then installs MyWebChromeClient, which shows JavaScript alerts as
 * native dialogs. onResume and onPause report to Umeng analytics.
 */
package com.solretia.tma.gtx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solretia.tma.util.WebViewUtil;
import com.umeng.analytics.MobclickAgent;

public class HtmlActivity extends FragmentActivity { 
	private WebView webView;
	private String htmlPage;
	private ImageView back;
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); 
        
        // htmlPage must be set before it is handed to WebViewUtil below; it is null if the extra
        // is absent.
        getData();
        setContentView(R.layout.activity_html);			//设置当前activity的xml
        
        webView = (WebView) findViewById(R.id.order_detail_webView);
        back = (ImageView) findViewById(R.id.back_web);
        new WebViewUtil(webView, this, htmlPage);
       
        // Set after WebViewUtil is constructed, so this is the chrome client in effect from here
        // on.
        webView.setWebChromeClient(new MyWebChromeClient());
        
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so analytics sees each visit start and end.
		MobclickAgent.onPause(this);
	}
	
	private void back(){
		finish();
	}
	
	private void getData(){
		htmlPage = this.getIntent().getStringExtra("HTML_PAGE");
	}
	
	final class MyWebChromeClient extends WebChromeClient {
	    /**
	     * Returning true stops the WebView from showing its own dialog. result.confirm() runs at
	     * once, so the page's script continues without waiting for OK, and the OK button only
	     * closes the dialog.
	     */
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	        Log.d("LOG_TAG", "onJsAlert:" + message);

	        new AlertDialog.Builder(HtmlActivity.this)
	        .setTitle("Alert")
	        .setMessage(message)
	        .setPositiveButton("OK",
	                new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog,
	                        int which) {
	                }
	            }
	        )
	        .create()
	        .show();

	        result.confirm();
	        return true;
	    }
	}  
}
