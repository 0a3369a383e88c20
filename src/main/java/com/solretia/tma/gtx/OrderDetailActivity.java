/*
 * Shows one order. It reads orderId from the launching Intent and requests the order's details. It
 * then fills the header number and status badge, plans a route between the order's two addresses
 * on the embedded map layout, and runs the WebView page's getData function. The od field is the
 * state shared between the network callback and the JavascriptInterface methods that the page
 * script calls. Depending on status, a ship or a receive panel appears. Confirming either one
 * posts the order id, shows a toast, and returns result code 20 with the id to the caller.
 */
package com.solretia.tma.gtx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.dialog.ConfirmDialog;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.BaiduMapLayout;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.WebViewUtil;
import com.solretia.tma.view.AddressJSON;
import com.solretia.tma.view.OrderDetail;
import com.solretia.tma.view.OrderStatus;
import com.solretia.tma.view.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 运单详单页
 */
public class OrderDetailActivity extends FragmentActivity {

	protected HttpClientApi httpClient;
	/**
	 * Parsed order from the detail request; it stays null until that request succeeds and is then
	 * read by both addData and getOrderDetailForHtml.
	 */
	private OrderDetail od;
	private FrameLayout backView;

	private BaiduMapLayout bdMContent;
	private RelativeLayout baiduMapFragmentContainer,switchBaiduMapLayout,fullBaiduMapLayout;
	private WebView orderInfoWebView;
	private LinearLayout sendGoodsLayout,signedGoodsLayout;
	private Button confirmSdButton,confirmReceiverButton;
	private TextView statusView, orderNumView, switchBaiduMapHintTextView;
    /**
     * Time of the previous tap on the full-screen map button, used to ignore taps within 3000 ms
     * of it; starting at 0 lets the first tap through.
     */
    private long lastFullClickTime = 0;

	/**
	 * Departure and destination addresses of the loaded order, set in addData and used only for
	 * route planning.
	 */
	AddressJSON desp = null;
	AddressJSON dest = null;

    @SuppressLint({
			"SetJavaScriptEnabled"
	})
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // getOrderDetail uses httpClient, so the client has to be created before the request is
        // sent.
        httpClient = new HttpClientApi(this);
        getOrderDetail();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		orderNumView = (TextView) findViewById(R.id.order_num);
		statusView = (TextView) findViewById(R.id.order_status);

		fullBaiduMapLayout = (RelativeLayout) findViewById(R.id.full_baidu_map_button_layout);
		switchBaiduMapLayout = (RelativeLayout) findViewById(R.id.switch_baidu_map_button_layout);
		switchBaiduMapHintTextView = (TextView) findViewById(R.id.switch_baidu_map_hint);
		baiduMapFragmentContainer = (RelativeLayout) findViewById(R.id.baidu_map_fragment_container);
		
		//在onCreate中创建，而不是在网络回调函数中创建
		bdMContent = new BaiduMapLayout(this,null,null,null,null,null,null,0);
		// Attaching the map here means addData only has to plan the route, and fullMapInit always
		// has a layout to hand over.
		baiduMapFragmentContainer.addView(bdMContent.createView(baiduMapFragmentContainer));
		
		sendGoodsLayout = (LinearLayout) findViewById(R.id.send_goods_layout);
		signedGoodsLayout = (LinearLayout) findViewById(R.id.signed_goods_layout);
		confirmSdButton = (Button) findViewById(R.id.confirm_sd_button);
		confirmReceiverButton = (Button) findViewById(R.id.confirm_receiver_button);
		
		// Both confirm buttons ask first through ConfirmDialog, and only its confirm callback
		// sends the request; addData makes their panels visible only for the matching status.
		confirmSdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ConfirmDialog(OrderDetailActivity.this, new ConfirmDialog.ConfirmDialogListener() {
					
					@Override
					public void confirmDialog() {
						confirmSended();	
					}
				}).show("确认发货？");
			}
		});
		
		confirmReceiverButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ConfirmDialog(OrderDetailActivity.this, new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void confirmDialog() {
						confirmSigned();
					}
				}).show("确认收货？");
			}
		});

		orderInfoWebView = (WebView) findViewById(R.id.order_detail_webView); // 获得WebView对象

		new WebViewUtil(orderInfoWebView, this, "order_detail"); // 设置WebView
		// Alerts raised by the page script are shown through MyWebChromeClient.
		orderInfoWebView.setWebChromeClient(new MyWebChromeClient());

		backView = (FrameLayout) findViewById(R.id.staff_info_back_button);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

        switchBaiduMapLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the map container between GONE and VISIBLE and updates the hint to name
                // what the next tap will do.
                if (baiduMapFragmentContainer.getVisibility() != View.GONE) {
                    switchBaiduMapHintTextView.setText("显示地图");
                    baiduMapFragmentContainer.setVisibility(View.GONE);
                } else {
                    switchBaiduMapHintTextView.setText("隐藏地图");
                    baiduMapFragmentContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        
        fullBaiduMapLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// lastFullClickTime is updated on every tap, even ignored ones. After opening at
            	// T, taps at T+2000 and T+4000 open nothing, while T+2000 followed by T+5500 opens
            	// again (a gap of 3500 ms).
            	long thisTime = System.currentTimeMillis();
            	if(thisTime-lastFullClickTime > 3000){
            		// The current map is passed to FullScreenBaiduMapActivity before that page is
            		// started.
            		fullMapInit();
            		startActivity(new Intent(OrderDetailActivity.this, FullScreenBaiduMapActivity.class));
            	}
            	lastFullClickTime = thisTime;
            }
        });
	}
	
	protected void onResume() {
		super.onResume();

		// Reports this page's resume and pause to the analytics agent; the calls are paired across
		// onResume and onPause.
		MobclickAgent.onResume(this);

	}

	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

	}
	
	public HttpClientApi getHttpClientApi() {
		return httpClient;
	}

	/**
	 * 将当前地图交给全屏地图页
	 */
	public void fullMapInit() {
		
		FullScreenBaiduMapActivity.init(bdMContent);
	}

	
	/**
	 * Shows page-script alert() messages in a native dialog.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d("LOG_TAG", "onJsAlert:" + message);
			new AlertDialog.Builder(OrderDetailActivity.this).setTitle("Alert")
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) { }
							}).create().show();

			// The JsResult is confirmed at once, not when OK is tapped, so the script resumes
			// while the dialog stays open; returning true tells the WebView the alert was handled
			// here.
			result.confirm();
			return true;
		}
		
	}
	
	void showResult(String str) {

		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

    /**
     * 详单数据请求
     */
    void getOrderDetail() {
        // A missing orderId yields -1, and then no request is sent, so od stays null and addData
        // never runs.
        Integer orderId = getIntent().getIntExtra("orderId", -1);

        if (null == orderId || orderId.equals(-1)) {

            return;
		}

        httpClient.getOrderDetail(orderId, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
                // Only a reply carrying data is parsed into od and shown; a reply without data
                // leaves the page unfilled.
                if (result != null && result.getData() != null) {
                    od = JSON.parseObject(result.getData(),
                            OrderDetail.class);
					addData(od);
				}
			}

		});

	}

	private void addData(OrderDetail od) {

		if (od != null) {

            // Each field is checked for null before use, so a partial reply still fills what it
            // can.
            if (od.getId() != null) {
				String formatId = "运单[" + od.getId() + "]";
				orderNumView.setText(formatId);
            }
            if (od.getStatus() != null) {
				// Status values are compared one by one. BILLED also reveals the ship panel and
				// DELIVERIED the receive panel; the other listed statuses only set the badge text
				// and background, and an unlisted value changes nothing.
				int status = od.getStatus();

                if (status == OrderStatus.ROBBED.value()) {
					statusView.setText("待确认");
                    statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_status_wait_bill_bg));
                }
                if (status == OrderStatus.BILLED.value()) {
					statusView.setText("待发货");
                    statusView
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_status_wait_delivery_bg));
					sendGoodsLayout.setVisibility(View.VISIBLE);
                }
                if (status == OrderStatus.DELIVERIED.value()) {
					statusView.setText("待收货");
                    statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_status_wait_sign_bg));
					signedGoodsLayout.setVisibility(View.VISIBLE);
				}
                if (status == OrderStatus.FINISHED.value()) {
					statusView.setText("已完成");
                    statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_status_finished_bg));
				}
                if (status == OrderStatus.CANCELED.value()) {
					statusView.setText("已取消");
                    statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_status_cancel_order_bg));
				}
			}

            desp = od.getDeptAddressJSON();
            dest = od.getDestAddressJSON();
            // A route is planned only when both addresses are present, from the departure to the
            // destination coordinates with their address labels.
            if (desp != null && dest != null && bdMContent != null) {
                bdMContent.routePlan(desp.getBaiduLatLng(), dest.getBaiduLatLng(), desp.getAddress(), dest.getAddress(), 0, false);
			}

        }
        // This runs even when od is null. Because od is assigned before addData is called, any
        // call the page makes to getOrderDetailForHtml from then on sees the loaded order.
        if (orderInfoWebView != null) {
            Log.i("loading", "htmlfirst");
            orderInfoWebView.loadUrl("javascript:getData()");
        }

	}

    /**
     * 获得显示在页面的html orderDetail
     */
    @JavascriptInterface
    public String getOrderDetailForHtml() {
        // Serialises whatever od holds at call time with fastjson for the page script.
        return JSON.toJSONString(od);

	}

	@JavascriptInterface
	public String formatDate(long date) {
		// Takes epoch milliseconds from the page and formats them through
		// DateTimeUtil.formatMinute.
		return DateTimeUtil.formatMinute(new Date(date));
	}

	@JavascriptInterface
	public void callPhone(String mobile) {
		// ACTION_DIAL opens the dialer with the number filled in but leaves placing the call to
		// the user.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
	}
	
	private void confirmSended() {

		// The id is read again from the Intent; the ship panel only appears after a detail load,
		// which needs an orderId other than -1.
		Integer orderId = getIntent().getIntExtra("orderId", -1);
		DewellRequestParams data = new DewellRequestParams();
		data.put("orderId", orderId);

		// Only success is handled: the user sees a toast and the page closes through back.
		getHttpClientApi().deliveryOrder(data, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				showResult("已确认发货!");
				back();
			}
		});
	}

	private void back() {
		// Hands the caller result code 20 with the same orderId extra, then finishes.
		Integer orderId = getIntent().getIntExtra("orderId", -1);

		Intent i = new Intent();
		i.putExtra("orderId", orderId);
		setResult(20, i);
		finish();
	}
	
	private void confirmSigned() {

		Integer orderId = getIntent().getIntExtra("orderId", -1);
		DewellRequestParams data = new DewellRequestParams();
		data.put("orderId", orderId);

		// Same flow as confirmSended, but it calls confirmOrder and shows the receipt message.
		getHttpClientApi().confirmOrder(data, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				showResult("已确认收货!");
				back();
			}
		});
	}
	
}
