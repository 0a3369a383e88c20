/*
 * Shows one delivery's details and lets the driver move it through pickup, loading and receipt.
 * onCreate binds the views and starts an asynchronous detail request keyed by the intent's
 * deliveryId; its callback stores the parsed Delivery in od, and addData then picks the status
 * panels, draws a route on the map and asks the embedded WebView page to refresh through the
 * JavaScript bridge methods. Each confirm method posts a new status code to the server and, on
 * success, back returns the updated Delivery to the caller and closes the screen. Receipt photos
 * flow from PhotoSelectDialog through onActivityResult into sheariamgepath, then through
 * toUploadFile and the upload callbacks into uploadPic, which sets ifUploadReceiptFlag to "1" so
 * that confirmSigned will accept. The confirm methods and back dereference od, so they rely on the
 * detail response having arrived first.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.solretia.tma.dialog.ConfirmDialog;
import com.solretia.tma.dialog.ConfirmDialog.ConfirmDialogListener;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.photo.PictureManagement;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.gtx.ui.BaiduMapLayout;
import com.solretia.tma.gtx.ui.DewellProgressDialog;
import com.solretia.tma.util.RestClient;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.UploadUtil;
import com.solretia.tma.util.WebViewUtil;
import com.solretia.tma.view.AddressJSON;
import com.solretia.tma.view.Delivery;
import com.solretia.tma.view.Result;
import com.umeng.analytics.MobclickAgent;
import com.zxing.EncodeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 物流信息详情
 * 
 */
public class DeliveryDetailActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener{

	/**
	 * Request codes matched in onActivityResult's switch; the photo picker itself is launched with
	 * REQUEST_CODE, and its choice is read from the result code instead.
	 */
	private static final int IMAGE_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int RESULT_REQUEST_CODE = 3;

	/**
	 * Weight inputs for loading and receipt; onCreate caps each at 7 characters, and confirmSended
	 * and confirmSigned reject them when empty.
	 */
	private EditText confirmSdEdittext,confirmReceiverEdittext;
	private TextView tvVelocityP2;
	
	private TextView orderNumView, statusView, look, delivery_verify_code_pic;

	private Button confirmSbillButton, confirmSdButton, confirmReceiverButton, uploadTheReceipt;

	private RelativeLayout baiduMapFragmentContainer, switchBaiduMapLayout,currentOrderHeader;
	
	private TextView switchBaiduMapHintTextView, fullBaiduMapLayout;
	
	private FrameLayout backView;
	
	private LinearLayout sendSbillLayout, sendGoodsLayout, signedGoodsLayout, linearSignedThereceipt;

	protected HttpClientApi httpClient;

	private WebView orderInfoWebView;
	
	private DewellProgressDialog dewellProgressDialog;

	private long lastFullClickTime = 0;

	private BaiduMapLayout bdMContent;
	
	/**
	 * Addresses taken from the delivery in addData and used as route endpoints; getOrderAddress is
	 * the pickup point used while the status is "10".
	 */
	AddressJSON deptAddress = null;
	AddressJSON destAddress = null;
	AddressJSON getOrderAddress = null;
	/**
	 * Last known position from getNowLocation; while it is null, addData always draws the
	 * departure-to-destination route instead of a route from the driver's position.
	 */
	private LatLng currentLatLng = null;
	private String currentAddress = null;

	private Delivery od;
	
	/**
	 * "0" means no receipt has been uploaded, and confirmSigned refuses to finish the delivery in
	 * that state; addData overwrites it with the server's value and uploadPic sets it to "1" after
	 * a successful registration.
	 */
	private String ifUploadReceiptFlag = "0";
	
	/**
	 * Set by addData from the delivery; the value "JK_U8" hides the receipt-weight input and
	 * blocks manual receipt confirmation.
	 */
	private String fromType;
	
    private ScrollView current_order_scroll_view;
	private ImageView staff_info_header_icon,frontTheReceipt,ivTheReceipt,ivVerifyPicture;
	
	private TextView tvTheReceipt;
	
    /**
     * Request code for PhotoSelectDialog; the dialog reports camera or album through its result
     * code, which onActivityResult checks regardless of request code.
     */
    private int REQUEST_CODE= 99;
	
	int iFlag = 0;

	int nFlag = 0;
	/**
	 * Path of the chosen receipt image, filled by onActivityResult; while it is empty the upload
	 * button only shows a prompt.
	 */
	private String sheariamgepath = "", sheariamgepath3 = "";
	private final String avatorpath = Environment.getExternalStorageDirectory() + "/yaojet/images/";
    String fileKey = "pic";
    /**
     * Multipart upload endpoint built from RestClient's base URL and passed to UploadUtil in
     * toUploadFile.
     */
    private String post_url = RestClient.getBaseUrl() + "tma/driver/img_upload";
    /**
     * Passed to EncodeActivity as extra "s1"; stays empty if the delivery carries no QR code.
     */
    private String qrCode = "";
	/**
	 * Parsed in addData; it stays 0.0 when the delivery has no loading weight, so confirmSigned
	 * then rejects any positive received weight.
	 */
	private double TruckLoadingWeight;//装车重量
	double loss_ratiopric = 0.0;

    //设置一个Handler
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
			// Computed in double so integer division does not truncate to 0: 512 of 2048 bytes
			// gives 0.25 * 100 = 25. With arg2 at 0 the double division does not throw, and the
			// else branch below ignores the result.
			int percent=(int)(((double)msg.arg1/(double)msg.arg2)*100);
            // 更新UI，此方法在主线程执行
            if(msg.arg2>0&&msg.arg1>0){
                tvVelocityP2.setVisibility(View.VISIBLE);
                tvVelocityP2.setText("0%");
            	tvVelocityP2.setText(percent+"%");
            }else {
                tvVelocityP2.setVisibility(View.VISIBLE);
                tvVelocityP2.setText("上传失败");
            }
        }
    };

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		httpClient = new HttpClientApi(this);
		getNowLocation();
		getOrderDetail();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_delivery_detail);

		confirmSdEdittext = (EditText) findViewById(R.id.confirm_sd_edittext);
		confirmReceiverEdittext = (EditText) findViewById(R.id.confirm_receiver_edittext);
		tvVelocityP2 = (TextView) findViewById(R.id.tvp2);
		orderNumView = (TextView) findViewById(R.id.order_num);
		statusView = (TextView) findViewById(R.id.order_status);
		look=(TextView) findViewById(R.id.look);
		TextView bt_print=(TextView) findViewById(R.id.bt_print);
		delivery_verify_code_pic=(TextView) findViewById(R.id.delivery_verify_code_pic);
		ivVerifyPicture=(ImageView) findViewById(R.id.iv_card_png_picture);
		switchBaiduMapLayout = (RelativeLayout) findViewById(R.id.switch_baidu_map_button_layout);
		switchBaiduMapHintTextView = (TextView) findViewById(R.id.switch_baidu_map_hint);
		baiduMapFragmentContainer = (RelativeLayout) findViewById(R.id.baidu_map_fragment_container);
		// Map layout built with null arguments; addData later draws routes on it through
		// routePlan, and fullMapInit hands it to the full-screen map.
		bdMContent = new BaiduMapLayout(this,null,null,null,null,null,null,0);
		baiduMapFragmentContainer.addView(bdMContent.createView(baiduMapFragmentContainer));
		currentOrderHeader= (RelativeLayout) findViewById(R.id.current_order_header);
		sendSbillLayout = (LinearLayout) findViewById(R.id.send_sbill_layout);
		sendGoodsLayout = (LinearLayout) findViewById(R.id.send_goods_layout);
		signedGoodsLayout = (LinearLayout) findViewById(R.id.signed_goods_layout);
		confirmSbillButton = (Button) findViewById(R.id.confirm_sbill_button);
		confirmSdButton = (Button) findViewById(R.id.confirm_sd_button);
		confirmReceiverButton = (Button) findViewById(R.id.confirm_receiver_button);
		current_order_scroll_view = (ScrollView) findViewById(R.id.current_order_scroll_view);
		staff_info_header_icon = (ImageView) findViewById(R.id.staff_info_header_icon);
		// Limits each weight field to 7 characters; this limits length only, and the confirm
		// methods parse the text themselves.
		confirmSdEdittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
		confirmReceiverEdittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
		linearSignedThereceipt = (LinearLayout) findViewById(R.id.linear_signed_thereceipt);
		frontTheReceipt = (ImageView) findViewById(R.id.front_the_receipt);
		ivTheReceipt = (ImageView) findViewById(R.id.iv_the_receipt);
		tvTheReceipt = (TextView) findViewById(R.id.tv_the_receipt);
		uploadTheReceipt = (Button) findViewById(R.id.upload_the_receipt);
		
		//交货二维码
		delivery_verify_code_pic.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					// Opens the QR code screen with the delivery's code under extra "s1".
					Intent i=new Intent();
					i.setClass(DeliveryDetailActivity.this, EncodeActivity.class);
					i.putExtra("s1", qrCode);
					startActivity(i);
            }});
		// 确认取单按钮事件
		confirmSbillButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status change runs only if the driver accepts the confirmation dialog.
				new ConfirmDialog(DeliveryDetailActivity.this, new ConfirmDialogListener() {
					@Override
					public void confirmDialog() {
						confirmBill();
					}
				}).show("确认取单？未真实取单前请不要确认取单！");
			}
		});
		
		// 确认装货按钮事件
		confirmSdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ConfirmDialog(DeliveryDetailActivity.this, new ConfirmDialogListener() {
					@Override
					public void confirmDialog() {
						confirmSended();
					}
				}).show("确认装货？未实际装货前请不要确认装货！");
			}
		});
		
		// 签收相片放大
		frontTheReceipt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows an enlarged view of the receipt photo.
				PictureManagement pictureManagement = new PictureManagement();
				pictureManagement.getDisplayPhoto(DeliveryDetailActivity.this, frontTheReceipt, ivTheReceipt);
			}
		});
		
		// 选择回单图片，未获得相机权限时先申请
		ivTheReceipt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without camera permission, requests it with code 1 instead of opening the picker
				// on this tap.
				if (!jurisductionCamera(DeliveryDetailActivity.this)) {
					ActivityCompat.requestPermissions(DeliveryDetailActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
				} else {
					Intent openCameraIntent = new Intent(DeliveryDetailActivity.this, PhotoSelectDialog.class);
					startActivityForResult(openCameraIntent, REQUEST_CODE);
				}
			}
		});
		
		// 签收回单上传按钮事件
		uploadTheReceipt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploads under field key "theReceipt" with type "THERECEIPT"; a 200 response
				// reaches onUploadDone, which then calls uploadPic to register the file with the
				// delivery.
				if (!sheariamgepath.equals("")) {
					toUploadFile("theReceipt", sheariamgepath, "THERECEIPT");
				} else {
                    Toast.makeText(DeliveryDetailActivity.this, "请选择图片上传!", Toast.LENGTH_LONG).show();
                }
			}
		});
		
		//账单详情
		look.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
	         // Fetches the settlement bill and shows one of two popups depending on whether a
	         // record exists.
	         queryPayBill();
			}});
		
		// 确认收货按钮事件
		confirmReceiverButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Orders of type "JK_U8" cannot be confirmed here, so only a toast is shown and
				// confirmSigned never runs.
				if(!"".equals(fromType) && "JK_U8".equals(fromType)){
					showResult("采购单无法手工确认收货，请联系发货单位，谢谢！");
				} else {
				new ConfirmDialog(DeliveryDetailActivity.this, new ConfirmDialogListener() {
					@Override
					public void confirmDialog() {
						confirmSigned();
					}
				}).show("确认收货？收货人未确认收货前请不要按确认收货！");
			}
		}});
		
		orderInfoWebView = (WebView) this.findViewById(R.id.order_detail_webView);
		// WebViewUtil sets up the page named "order_detail"; the chrome client below turns
		// JavaScript alerts into native dialogs.
		new WebViewUtil(orderInfoWebView, DeliveryDetailActivity.this, "order_detail");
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
				// Toggles the map container and keeps the hint text matching the action the next
				// tap will perform.
				if (baiduMapFragmentContainer.getVisibility() != RelativeLayout.GONE) {
					switchBaiduMapHintTextView.setText("显示地图");
					baiduMapFragmentContainer.setVisibility(RelativeLayout.GONE);
				} else {
					switchBaiduMapHintTextView.setText("隐藏地图");
					baiduMapFragmentContainer.setVisibility(RelativeLayout.VISIBLE);
				}
			}
		});
		
		ivVerifyPicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same photo picker as the receipt image, but without the camera
				// permission check.
				Intent openCameraIntent = new Intent(DeliveryDetailActivity.this, PhotoSelectDialog.class);
				startActivityForResult(openCameraIntent, REQUEST_CODE);
			}
		});
	}

	/**
	 *
	 * 上传回单图片信息
	 */
	private void uploadPic() {
		// The local name is the part after the last slash: "/sdcard/x/r.jpg" gives "r.jpg"; a path
		// without a slash gives -1 + 1 = 0 and keeps the whole string.
		int slashIndex=sheariamgepath.lastIndexOf("/");
		String comfirmPicLocal = sheariamgepath.substring(slashIndex+1,sheariamgepath.length());
		HashMap<String, Object> params = new HashMap();
		params.put("comfirmPicLocal",comfirmPicLocal);
		params.put("comfirmPicRemote",sheariamgepath);
		params.put("deliveryId",od.getDeliveryId());
		DewellRequestParams requestParams = new DewellRequestParams();
		requestParams.put("postdata",JSON.toJSONString(params));
		// Success sets the flag to "1", which is what lets confirmSigned go past its receipt
		// check.
		httpClient.uploadReceipt(requestParams, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				Toast.makeText(DeliveryDetailActivity.this,"上传成功!",Toast.LENGTH_LONG).show();
				ifUploadReceiptFlag = "1";
			}
		});
	}

	@Override
    protected void onResume() {
        super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes the stored position; the route is drawn only in addData, so the map is not
		// redrawn here.
		getNowLocation();
    }

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public HttpClientApi getHttpClientApi() {
		return httpClient;
	}

	public void fullMapInit() {
		// Hands the live map layout to the full-screen map through its static init.
		FullScreenBaiduMapActivity.init(bdMContent);
	}

	/** 显示服务器请求处理结果 **/
	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	/** 初始化内容 **/
	@JavascriptInterface
	void getOrderDetail() {
		// 从intent中取出跟踪单号并请求详情
		Intent intent = getIntent();
		// getIntExtra returns the default -1 when the extra is missing, and the method then
		// returns without sending a request.
		final Integer deliveryId = intent.getIntExtra("deliveryId", -1);
		if (deliveryId == null || deliveryId.equals(-1)) {
			return;
		}
		DewellRequestParams params = new DewellRequestParams();
		HashMap<String,Object> data = new HashMap<>();
		data.put("deliveryId",deliveryId);
		// The server expects a JSON object {"deliveryId": n} under the form field "postdata".
		params.put("postdata", JSON.toJSONString(data));
		httpClient.getDeliveryList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				// 初始化页面
				if (result != null && result.getData() != null) {
					// Only the first element of the returned array is used; the non-empty time
					// fields are then given display strings through dateBedeck before the view is
					// filled.
					od = JSON.parseArray(result.getData(),Delivery.class).get(0);
					if(od.getBillTime()!= null && !od.getBillTime().equals("")){
						od.setBillTimes(dateBedeck(od.getBillTime()));
					}
					if(od.getFinishTime()!= null && !od.getFinishTime().equals("")){
						od.setFinshTimes(dateBedeck(od.getFinishTime()));
					}
					if(od.getDeliveryTime()!= null && !od.getDeliveryTime().equals("")) {
						od.setDeliverTimes(dateBedeck(od.getDeliveryTime()));
					}
					if(od.getPickupDate()!= null && !od.getPickupDate().equals("")){
						od.setPickupTimes(dateBedeck(od.getPickupDate()));
					}
					addData(od);
				}
			}
		});
	}
	
	private void getNowLocation() {
    	// Uses the location service's last fix; with no fix the previous value of currentLatLng is
    	// kept.
    	BDLocation location = LocationService.getLastLocation();
    	if(location!=null){
    		currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    	}
    }

	/** 添加基础数据 **/
	private void addData(Delivery delivery) {
		if (delivery != null) {
			if(delivery.getQrCode() != null){
				qrCode = delivery.getQrCode();
			}
			
			ifUploadReceiptFlag = delivery.getIfUploadReceiptFlag();
			// 是否有税运输单
			if(delivery.getIfTaxTransport() != null && !"".equals(delivery.getIfTaxTransport())) {
				linearSignedThereceipt.setVisibility(View.VISIBLE);
			}
	       // 订单号码
			if (delivery.getDeliveryId() != null) {
				String orderNo = "跟踪单[" + delivery.getDeliveryId() + "]";
				orderNumView.setText(orderNo);
			}
	       // 订单状态
			if (delivery.getStatus() != null) {
				if (!"".equals(delivery.getFromType())) {
					fromType = delivery.getFromType();
				}
				String status = delivery.getStatus();
				if ("10".equals(status) && !"DS".equals(delivery.getFromType())) {
					statusView.setText("·待取单");
					sendSbillLayout.setVisibility(View.VISIBLE);
					linearSignedThereceipt.setVisibility(View.GONE);
				}
				if ("20".equals(status) && !"DS".equals(delivery.getFromType())) {
					statusView.setText("·待装货");
					sendGoodsLayout.setVisibility(View.VISIBLE);
					linearSignedThereceipt.setVisibility(View.GONE);
				}
				if ("30".equals(status)) {
					statusView.setText("·待收货");
					signedGoodsLayout.setVisibility(View.VISIBLE);
					if(!"".equals(fromType) && "JK_U8".equals(fromType)){
						confirmReceiverEdittext.setVisibility(View.GONE);
					}
				}
				if ("90".equals(status)) {
					statusView.setText("·已完成");
					if(delivery.getSettleStatus().equals("20")){
						linearSignedThereceipt.setVisibility(View.GONE);
					}else {
						linearSignedThereceipt.setVisibility(View.VISIBLE);
					}
				}
				if ("00".equals(status)) {
					statusView.setText("·已取消");
				}
			}

			deptAddress = delivery.getDeptAddressJSON();
			destAddress = delivery.getDestAddressJSON();
			getOrderAddress = delivery.getGetOrderAddressJSON();
			
			// Without a position the route is departure to destination; with one it starts at the
			// driver: to the pickup point for "10", the departure for "20", the destination for
			// "30", and departure to destination otherwise.
			if (currentLatLng == null) {
				if (deptAddress != null && destAddress != null && bdMContent != null) {
					bdMContent.routePlan(
							deptAddress.getBaiduLatLng(),
							destAddress.getBaiduLatLng(),
							deptAddress.getAddress(),
							destAddress.getAddress(),
							0, false);
				}
			} else {
				if (delivery.getStatus() != null) {
					String status = delivery.getStatus();
					if ("10".equals(status)) {
						if (bdMContent != null) {
							bdMContent.routePlan(
									currentLatLng,
									getOrderAddress.getBaiduLatLng(),
									currentAddress,
									getOrderAddress.getAddress(),
									0, false);
						}
					} else if ("20".equals(status)) {
						if (bdMContent != null) {
							bdMContent.routePlan(
									currentLatLng,
									deptAddress.getBaiduLatLng(),
									currentAddress,
									deptAddress.getAddress(),
									0, false);
						}
					} else if ("30".equals(status)) {
						if (bdMContent != null) {
							bdMContent.routePlan(
									currentLatLng,
									destAddress.getBaiduLatLng(),
									currentAddress,
									destAddress.getAddress(),
									0, false);
						}
					} else {
						if (deptAddress != null && destAddress != null && bdMContent != null) {
							bdMContent.routePlan(
									deptAddress.getBaiduLatLng(),
									destAddress.getBaiduLatLng(),
									deptAddress.getAddress(),
									destAddress.getAddress(),
									0, false);
						}
					}
				}
			}
			
		}

		// Double.parseDouble throws NumberFormatException on non-numeric text, so the weight must
		// arrive as a plain number string.
		if(delivery.getTruckLoadingWeight()!=null && !delivery.getTruckLoadingWeight().equals("")){
			TruckLoadingWeight = Double.parseDouble(delivery.getTruckLoadingWeight());
		}

		if (orderInfoWebView != null) {
			Log.i("loading", "htmlfirst");
			// Calls the page's getData function; the page can read the record back through
			// getOrderDetailForHtml.
			orderInfoWebView.loadUrl("javascript:getData()");
		}
		
		PictureManagement picture = new PictureManagement();
		// Loads the delivery's stored receipt image into the receipt view.
		picture.getCarInfoFromServer(delivery, ivTheReceipt);
	}

	@JavascriptInterface
	public String getOrderDetailForHtml() {
		return JSON.toJSONString(od);
	}

	// 负责将时间转换为字符串
	@JavascriptInterface
	public String formatDate(long time) {
		return DateTimeUtil.formatMinute(new Date(time));
	}
	
	@JavascriptInterface
	public void callPhone(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}
	
	@JavascriptInterface
	private void back(String status, String statusDis) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		od.setStatus(status);
		od.setStatusDis(statusDis);
		bundle.putSerializable("Delivery", od);
		intent.putExtras(bundle);
		DeliveryDetailActivity.this.setResult(20, intent);
		finish();
	}
	
	//确认取单
	@JavascriptInterface
	private void confirmBill(){
		// The delivery id comes from the intent again, while transId comes from the loaded
		// delivery.
		Intent intent = getIntent();
		final Integer deliveryId = intent.getIntExtra("deliveryId", -1);
		HashMap<String, Object> params = new HashMap<>();
		params.put("transId", od.getTransId());
		params.put("deliveryId", deliveryId);
		// "20" is the awaiting-loading status that back then reports to the caller.
		params.put("status", "20");
		DewellRequestParams requestParams = new DewellRequestParams();
		requestParams.put("postdata", JSON.toJSONString(params));
		getHttpClientApi().updateDeliveryStatus(requestParams, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				showResult("已确认取单!");
				back("20","待装货");
			}
		});
	}
	
	// 确认装货
	@JavascriptInterface
	private void confirmSended() {
		// The request is sent only when the loading-weight text is non-empty; the weight goes
		// under key "confirmSdEdittext" with status "30".
		if(confirmSdEdittext.getText().toString() != null && !confirmSdEdittext.getText().toString().equals("")){ // 输入不为空的情况下提交。
			Intent intent = getIntent();
			final Integer deliveryId = intent.getIntExtra("deliveryId", -1);
			HashMap<String, Object> params = new HashMap<>();
			params.put("transId", od.getTransId());
			params.put("deliveryId", deliveryId);
			params.put("status", "30");
			params.put("confirmSdEdittext", confirmSdEdittext.getText().toString());
			DewellRequestParams requestParams = new DewellRequestParams();
			requestParams.put("postdata", JSON.toJSONString(params));
			getHttpClientApi().updateDeliveryStatus(requestParams, new HttpProcessor() {
				@Override
				public void onSuccess(Result result) {
					showResult("已确认发货!");
					back("30","待收货");
				}
			});
		}else{
			Toast.makeText(DeliveryDetailActivity.this,"请输入确认装货重量",Toast.LENGTH_LONG).show();
		}
	}
	
	//确认收货
	@JavascriptInterface
	private void confirmSigned(){  // 上传订单的状态，处理方法
		// Three checks in order: a non-empty weight, a weight not above TruckLoadingWeight, and an
		// uploaded receipt. With a loading weight of 30.5, "30.2" passes and "31" is rejected;
		// text that is not a number makes parseDouble throw.
		if(confirmReceiverEdittext.getText().toString() != null && !confirmReceiverEdittext.getText().toString().equals("")){
			if(Double.parseDouble(confirmReceiverEdittext.getText().toString()) <= TruckLoadingWeight){
				//判断是否上传回单
				if(!ifUploadReceiptFlag.equals("0")){
					Intent intent = getIntent();
					final Integer deliveryId = intent.getIntExtra("deliveryId", -1);
					HashMap<String, Object> params = new HashMap<>();
					params.put("transId", od.getTransId());
					params.put("deliveryId", deliveryId);
					// "90" is the completed status; the received weight travels under key
					// "confirmReceiverEdittext".
					params.put("status", "90");
					params.put("confirmReceiverEdittext", confirmReceiverEdittext.getText().toString());
					DewellRequestParams requestParams = new DewellRequestParams();
					requestParams.put("postdata", JSON.toJSONString(params));
					getHttpClientApi().updateDeliveryStatus(requestParams, new HttpProcessor() {
						@Override
						public void onSuccess(Result result) {
							showResult("已确认收货!");
							back("90","已完成");
						}
					});
				}else{
					Toast.makeText(DeliveryDetailActivity.this,"请先上传回单",Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(DeliveryDetailActivity.this,"收货重量不用大于装车重量!请重新输入",Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(DeliveryDetailActivity.this,"请输入确认收货重量",Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Built before the result is checked, so it receives the data intent even when the user
		// cancelled.
		PictureManagement pictureManagement = new PictureManagement(DeliveryDetailActivity.this, data);
		if (resultCode != DeliveryDetailActivity.RESULT_CANCELED) {
			String sdStatus = Environment.getExternalStorageState();
			switch(requestCode) {
			// Album and camera results store the image path for upload and scroll to the bottom so
			// the preview and upload button are visible; a failure is shown as a toast and leaves
			// the path as it was.
			case IMAGE_REQUEST_CODE: // 选择相册图片
				try {
					sheariamgepath = pictureManagement.imageRequstCode(ivTheReceipt);
					//滚动到底部
					current_order_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DeliveryDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case CAMERA_REQUEST_CODE: // 相机
				try {
					sheariamgepath = pictureManagement.getPhotographPic(sdStatus, ivTheReceipt);
					//滚动到底部
					current_order_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DeliveryDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					}
				}
				break;
				default:
			}
		}
		// These checks read the result code that PhotoSelectDialog returns and start the chosen
		// source through PictureManagement, independent of the request-code switch above.
		if (resultCode == PhotoSelectDialog.CAMERA_CODE) {
			pictureManagement.getPhotoByCamere();
		} else if (resultCode == PhotoSelectDialog.ALBUM_CODE) {
			pictureManagement.getPhotoFromAlum();
		}
	}
	
	@JavascriptInterface
	private void save() {
		// Reads the shared path from DriverApplication and uploads it under key "p3" with type
		// "CARDBACK" when it is non-empty.
		sheariamgepath3 = DriverApplication.sheariamgepath3;
		if (!sheariamgepath3.equals("")) {
			toUploadFile("p3", sheariamgepath3, "CARDBACK");
		}
		// Clears the shared static so a later save does not upload the same image again.
		DriverApplication.sheariamgepath3 = "";
		int slashIndex=sheariamgepath3.lastIndexOf("/");
		String idBackPicLocal = sheariamgepath3.substring(slashIndex+1,sheariamgepath3.length());
		
		HashMap<String, Object> param = new HashMap();
		param.put("idBackPicLocal",idBackPicLocal);
		param.put("idBackPicRemote",sheariamgepath3);
		DewellRequestParams requestParams = new DewellRequestParams();
		requestParams.put("postdata",JSON.toJSONString(param));
	}
	
	//上传到服务器
	@JavascriptInterface
	private void toUploadFile(String fileKey, String path, String type) {
		// UploadUtil is a singleton, so this activity is registered as its listener on each
		// upload; progress and completion then arrive through onUploadProcess and onUploadDone.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> textMap = new HashMap<String, String>();
        // Form fields sent with the file: the local path and a type tag, plus empty phone and
        // verifyCode entries.
        textMap.put("path", path);
        textMap.put("type", type);
        textMap.put("phone","");
        textMap.put("verifyCode","");
        uploadUtil.uploadFile(fileKey, path, this.fileKey, post_url , textMap);
	}
	//查询账单
	@JavascriptInterface
	public void  queryPayBill(){
		HashMap<String,Object> param =new HashMap<String,Object>();
		// The id from the intent is escaped through ConfigUtil and wrapped as postdata before the
		// request.
		param.put("deliveryId",getIntent().getIntExtra("deliveryId", -1));
		ConfigUtil.escapeMap(param);
		DewellRequestParams requestParams = new DewellRequestParams();
		requestParams.put("postdata",ConfigUtil.gainPostdata(param));
		getHttpClientApi().queryPayBill(requestParams, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				HashMap<String,String> paybill=JSON.parseObject(result.getData(), HashMap.class);
               // "N" under existRecord means no bill yet and shows the no-settlement popup; any
               // other value, including a missing key, shows the bill details.
               if ("N".equals(paybill.get("existRecord"))){
				   showpopupwindow1();
			   }else {
				   showPopUpWindow(paybill);
			   }

			}

			@Override
			public void onFailure(int type, String message, String data) {
				super.onFailure(type, message, data);
			}
		});
	}

	//显示账单详情
	private TextView price_1,price_2,price_3,price_4,price_5,price_6,price_7,price_8,price_9;
	@JavascriptInterface
	public void showPopUpWindow(HashMap paybill) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View bottomdialogview = inflater.inflate(R.layout.accountsreceivable, null);
		 price_1=(TextView) bottomdialogview.findViewById(R.id.price_1);
		 price_2=(TextView) bottomdialogview.findViewById(R.id.price_2);
		 price_3=(TextView) bottomdialogview.findViewById(R.id.price_3);
		 price_4=(TextView) bottomdialogview.findViewById(R.id.price_4);
		price_5=(TextView) bottomdialogview.findViewById(R.id.price_5);
		price_6=(TextView) bottomdialogview.findViewById(R.id.price_6);
		 price_7=(TextView) bottomdialogview.findViewById(R.id.price_7);
		 price_8=(TextView) bottomdialogview.findViewById(R.id.price_8);
		price_9=(TextView) bottomdialogview.findViewById(R.id.price_9);

	  if (paybill.get("deduct_amount")!=null){
        price_1.setText(paybill.get("deduct_amount").toString());
	}
		if (paybill.get("truck_loading_weight")!=null){
			price_2.setText(paybill.get("truck_loading_weight").toString());
		}
		if (paybill.get("take_delivery_weight")!=null){
			price_3.setText(paybill.get("take_delivery_weight").toString());
		}
		if (paybill.get("loss_weight")!=null){
			price_4.setText(paybill.get("loss_weight").toString());
		}
		if (paybill.get("good_price")!=null){
			price_5.setText(paybill.get("good_price").toString());
		}
		if (paybill.get("pay_amount")!=null){
			price_6.setText(paybill.get("pay_amount").toString());
		}
		if (paybill.get("price")!=null){
			price_7.setText(paybill.get("price").toString());
		}
		if (paybill.get("settle_weight")!=null){
			price_8.setText(paybill.get("settle_weight").toString());
		}
		if (paybill.get("deduct_amount")!=null){
			price_9.setText(paybill.get("deduct_amount").toString());
		}
		PopupWindow popupWindow = new PopupWindow(bottomdialogview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A background drawable is set, even a transparent one, so the focusable popup can be
		// dismissed by touching outside it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity to 40% while the popup is open; the dismiss listener restores full
		// opacity.
		lp.alpha = 0.4f;
		getWindow().setAttributes((lp));
		popupWindow.showAsDropDown(currentOrderHeader);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.i("===", "window   dismiss-");
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes((lp));

			}
		});

	}

	@JavascriptInterface
	public void showpopupwindow1() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View resultdialogview = inflater.inflate(R.layout.notsettlement, null);
		PopupWindow popupWindow = new PopupWindow(resultdialogview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes((lp));
		popupWindow.showAsDropDown(currentOrderHeader);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.i("===", "window   dismiss-");
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes((lp));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_user_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; other items go to the base class.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onUploadDone(int responseCode, String message) {
    	Message msg = new Message();
        msg.obj = message;
        Log.v("Upsizc+++++++++++", "//////文件大小=" + responseCode);
        // Only a 200 response registers the receipt; uploadPic is posted to the main-thread
        // handler because it shows a toast and starts a request. Any other code leaves the upload
        // flag unchanged.
        if (responseCode == 200) { // 图片已传到服务器，再保存回单
            handler.post(new Runnable() {
                public void run() {
                    uploadPic();
                }
            });
        }
    }

    @Override
    public void onUploadProcess(int uploadSize, String filePath, long fileSize) {
        //利用Handler更新UI
            Message msg=new Message();
            msg.arg1 = uploadSize;
            // The long file size is cast to int; above Integer.MAX_VALUE it wraps and can turn
            // negative, which the handler shows as a failure.
            msg.arg2 = (int) fileSize;
            handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
    }
	
    @JavascriptInterface
	public String dateBedeck(Date date){
		// A new formatter per call; HH is the 24-hour clock, so a time of 14:05:09 prints as
		// "14:05:09", not "02:05:09".
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Shows JavaScript alerts as native dialogs. result.confirm() runs right after show, so the
	 * page continues without waiting for OK, and returning true tells the WebView the alert was
	 * handled.
	 */
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Log.d("LOG_TAG", "onJsAlert:" + message);
			AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryDetailActivity.this);
			builder.setTitle("Alert");
			builder.setMessage(message);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
			result.confirm();
			return true;
		}
	}

	// 获取系统的相机设置 是否获得权限
	public static boolean jurisductionCamera (Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		String permission = "android.permission.CAMERA";
		boolean permissionGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
		if (permissionGranted) {
			return true;
		} else {
			return false;
		}
	}
}
