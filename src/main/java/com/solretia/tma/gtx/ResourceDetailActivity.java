/*
 * Shows one freight order fetched from the server and lets the user either take it at the listed
 * price or send their own price quote. onCreate binds the views, wires the listeners, reads
 * publishId and docuType from the launching Intent, and then starts two independent requests: one
 * for the order detail and one for the count of unfinished dispatch orders. The detail response
 * sets initPrice, initWeight and initQty, may overwrite docuType and qbType, and decides which
 * input rows are visible. Either submit button ends in confirm(), which calls getData() to
 * validate input and build confirmMap, posts it, and on success calls back(), which shows a bank
 * card dialog before finishing.
 */
package com.solretia.tma.gtx;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.dialog.ConfirmDialog;
import com.solretia.tma.dialog.ResultDialog;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.view.ResourceOrd;
import com.solretia.tma.view.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class ResourceDetailActivity extends BaseActivity {

	private ImageView back_detail;
	
	private TextView back_detail_text;
	
	private EditText rd_input_weight;

	private EditText rd_input_qty;
	
	private EditText bj_input_price;
	
	private EditText bj_input_weight;
	
	private TextView bj_input_amount;

	private TextView rd_input_amount;
	
	private FrameLayout backLayout;

	private Button submitButton;//抢单按钮

	private Button bj_submit_button;//报价按钮
	
	private TextView rd_bill_sender;//托运人

	private TextView rd_detachable;

	private TextView pickup_date;// 发车日期

	private TextView estimateKM;// 预估公里数

	private TextView rd_good_type_desc;//物资类别
	
	private TextView rd_weight;

	private TextView rd_price;
	
	private TextView rd_qty;

	private TextView rd_get_order_plate;
	
	private TextView rd_start_plate;
	
	private TextView rd_end_plate;
	
	private TextView remark;
	
	private TextView rd_money;
	
	/**
	 * Limits filled from the detail response. They stay 0 until it arrives or when the server
	 * sends null, so any positive weight or quantity typed before then counts as over the limit.
	 */
	private Double initPrice = 0d;
	
	private Double initWeight = 0d;

	private Double initQty = 0d;
	
	/**
	 * Set asynchronously by gainResourceCount(). It stays 0 until that reply arrives, so a tap
	 * made earlier goes straight to the confirmation dialog.
	 */
	private Integer deliveryCount = 0;

	private LinearLayout rd_input_weight_ll;

	private LinearLayout rd_input_qty_ll;

    private LinearLayout rd_submit_ll;

    private LinearLayout rd_price_ll;

    private LinearLayout bj_input_info_ll;

    private LinearLayout bj_input_price_ll;

    private LinearLayout bj_submit_ll;

    private LinearLayout bj_input_amount_ll;
	
	private LinearLayout bj_info_ll;
	
	private LinearLayout bj_input_weight_ll;
	
	private LinearLayout rd_money_ll;

	private LinearLayout rd_input_amount_ll;

	private LinearLayout rd_input_info_ll;
	
	/**
	 * Rebuilt on every getData() call, so it never carries keys from an earlier attempt into the
	 * next request.
	 */
	private HashMap confirmMap;

	private ScrollView rd_scrollView;

	private Integer publishId;
	
	private String docuType_mark;
	
	protected HttpClientApi httpClient;
	
	/**
	 * Becomes "1" only when the detail marks the order as quote-type; confirm() and getData() use
	 * it to pick the quote flow and message.
	 */
	private String qbType = "0";
	
	/**
	 * Replaced by the Intent extra in onCreate, which is null when the extra is absent, and set to
	 * "1" by the detail response for the first branch of getData().
	 */
	private String docuType = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		httpClient = new HttpClientApi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_detail);
		backLayout = (FrameLayout) findViewById(R.id.rd_back_button);
		submitButton = (Button) findViewById(R.id.rd_submit_button);
		bj_submit_button = (Button) findViewById(R.id.bj_submit_button);
		
		rd_submit_ll = (LinearLayout) findViewById(R.id.rd_submit_ll);
		rd_price_ll = (LinearLayout) findViewById(R.id.rd_price_ll);
		
		bj_input_info_ll = (LinearLayout) findViewById(R.id.bj_input_info_ll);
		bj_input_price_ll = (LinearLayout) findViewById(R.id.bj_input_price_ll);
		bj_submit_ll = (LinearLayout) findViewById(R.id.bj_submit_ll);
		bj_input_amount_ll = (LinearLayout) findViewById(R.id.bj_input_amount_ll);
		
		bj_info_ll = (LinearLayout) findViewById(R.id.bj_info_ll);
		bj_input_weight_ll = (LinearLayout) findViewById(R.id.bj_input_weight_ll);
		rd_money_ll = (LinearLayout) findViewById(R.id.rd_money_ll);
		
		rd_input_weight = (EditText) findViewById(R.id.rd_input_weight);
		rd_input_qty = (EditText) findViewById(R.id.rd_input_qty);
		rd_input_amount = (TextView) findViewById(R.id.rd_input_amount);
		bj_input_price = (EditText) findViewById(R.id.bj_input_price);
		bj_input_amount = (TextView) findViewById(R.id.bj_input_amount);
		bj_input_weight = (EditText) findViewById(R.id.bj_input_weight);
		
		rd_bill_sender = (TextView) findViewById(R.id.rd_bill_sender);
		rd_detachable = (TextView) findViewById(R.id.rd_detachable);
		rd_good_type_desc = (TextView) findViewById(R.id.rd_good_type_desc);
		rd_weight = (TextView) findViewById(R.id.rd_weight);
		rd_price = (TextView) findViewById(R.id.rd_price);
		rd_qty = (TextView) findViewById(R.id.rd_qty);
		
		rd_get_order_plate = (TextView) findViewById(R.id.rd_get_order_plate);
		rd_start_plate = (TextView) findViewById(R.id.rd_start_plate);
		rd_end_plate = (TextView) findViewById(R.id.rd_end_plate);
		pickup_date = (TextView) findViewById(R.id.pickup_date);
		remark = (TextView) findViewById(R.id.remark);
		estimateKM = (TextView) findViewById(R.id.estimateKM);
		rd_money = (TextView) findViewById(R.id.rd_money);

		rd_scrollView = (ScrollView) findViewById(R.id.rd_scrollView);
		back_detail = (ImageView) findViewById(R.id.back_detail);
		back_detail_text = (TextView) findViewById(R.id.back_detail_text);
		back_detail.setOnClickListener(new View.OnClickListener() {  //点击后退按钮
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ResourceDetailActivity.this, MultiWayDetailActivity.class);
				// Passes the current order id so the opened screen can load data for the same
				// order.
				intent.putExtra("publishId", ResourceDetailActivity.this.publishId); //传递配货要去请求的列表id
				startActivityForResult(intent, 100);
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both submit buttons end in the same confirm(). Which request is built depends on
		// docuType and qbType, not on which button was tapped.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A positive count blocks grabbing outright and only shows an info dialog.
				// confirm() runs only from the confirm callback of the dialog in the else branch.
				if(deliveryCount>0){//提示有未完成的调度单，不能再抢单
        			ResultDialog resultDialog = new ResultDialog(ResourceDetailActivity.this, new ResultDialog.ResultDialogListener(){
						@Override
						public void resultDialog() {
						}
        			},"");
        			resultDialog.show("你现在还有"+String.valueOf(deliveryCount)+"张调度单未完成，不能再抢单。",null);
        		}else{
        			ConfirmDialog confirmDialog = new ConfirmDialog(ResourceDetailActivity.this, new ConfirmDialog.ConfirmDialogListener(){
    					@Override
    					public void confirmDialog() {
    						confirm();
    					}
            		});
        			if(deliveryCount>0){//提示有未完成的调度单
        				confirmDialog.show("你现在还有"+String.valueOf(deliveryCount)+"张调度单未完成，确认要进行抢单吗？");
        			}else{//已经全部完成
        				confirmDialog.show("确定提交？");
        			}
        		}
			}
		});
		
		bj_submit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same gate as the grab button: unfinished dispatch orders block quoting, and only
				// the confirmation dialog can reach confirm().
				if(deliveryCount>0){
					ResultDialog resultDialog = new ResultDialog(ResourceDetailActivity.this, new ResultDialog.ResultDialogListener(){
						@Override
						public void resultDialog() {
						}
        			},"");
					resultDialog.show("你现在还有"+String.valueOf(deliveryCount)+"张调度单未完成，不能再报价。",null);
				}else{
        			ConfirmDialog confirmDialog = new ConfirmDialog(ResourceDetailActivity.this, new ConfirmDialog.ConfirmDialogListener(){
    					@Override
    					public void confirmDialog() {
    						confirm();
    					}
            		});
        			if(deliveryCount>0){
        				confirmDialog.show("你现在还有"+String.valueOf(deliveryCount)+"张调度单未完成，确认要进行报价吗？");
        			}else{//已经全部完成
        				confirmDialog.show("确定提交？");
        			}
        		}
			}
		});
		
		rd_input_weight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty or non-numeric field throws NumberFormatException, which is caught and
				// shown as a toast, so clearing the field also shows "enter a number".
				try {
					Double weight = Double.parseDouble(rd_input_weight.getText().toString());
					// Only warns. The amount is still recalculated, and the hard limit check
					// happens in getData() at submit time.
					if (weight > initWeight) {
						showResult("不能超过总重量");
					}
					// Uses the order's own price, not a typed one. For example, 12.5 tonnes at 80
					// gives 1000.0, as printed by Double.toString.
					Double amount = weight * initPrice;
					rd_input_amount.setText(amount.toString());
				}catch(Exception e){
					showResult("请输入数字");
				}
			}
		});
		
		rd_input_qty.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				try {
					Double qty = Double.parseDouble(rd_input_qty.getText().toString());
					// A warning only; getData() rejects the same case when the user submits.
					if (qty > initQty) {
						showResult("不能超过总数量");
					}
				}catch(Exception e){
					showResult("请输入数字");
				}
			}
		});
		
		bj_input_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Needs both price and weight to parse. If either one fails, the exception is
				// swallowed and the amount keeps its last value.
				try {
					Double price = Double.parseDouble(bj_input_price.getText().toString());
					Double weight = Double.parseDouble(bj_input_weight.getText().toString());
					Double amount = weight * price;
					bj_input_amount.setText(amount.toString());
				}catch(Exception e){
				}
				
			}
		});
		
		bj_input_weight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Mirrors the price watcher so the amount updates whichever field changes. For
				// example, weight 10 and price 55.5 give 555.0.
				try {
					Double price = Double.parseDouble(bj_input_price.getText().toString());
					Double weight = Double.parseDouble(bj_input_weight.getText().toString());
					Double amount = weight * price;
					bj_input_amount.setText(amount.toString());
				}catch(Exception e){
				}

			}
		});
		

		// 获取跳转传递的单据id和单据类型
		Intent intent = getIntent();
		// Defaults to -1 when the caller supplies no id, and that value is still sent to the
		// server.
		publishId = intent.getIntExtra("publishId", -1);//拿到publish的主键id
		docuType = intent.getStringExtra("docuType");
		
		// The two requests that follow are asynchronous and can finish in either order; neither
		// one depends on the other's result.
		initView();
		// 初始化 资源订单详情数据
		getResourceDetail();
		//获取未装车的调度单数量
		gainResourceCount();
	}

	// 获取 资源订单 详情对象， 已准备页面所需的数据
	private void getResourceDetail() {
		HashMap hash = new HashMap();
		hash.put("publishId", publishId);
		hash.put("docuType", docuType);// 1配货调度单
		String postdata = ConfigUtil.gainPostdata(hash);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", postdata);
		httpClient.getOrderList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					// Only the first element of the returned array is used. A null result or an
					// empty list leaves the screen with its layout defaults.
					List<ResourceOrd> list = JSON.parseArray(result.getData(), ResourceOrd.class);
					if (list != null && list.size() > 0) {
						ResourceOrd resourceOrd = list.get(0);
						// The limits are taken before any setText call below, because programmatic
						// setText fires the TextWatchers and they read these values.
						if(resourceOrd.getPrice()!=null){
							initPrice = resourceOrd.getPrice();
						}
						if(resourceOrd.getWeight()!=null){
							initWeight = resourceOrd.getWeight();
						}
						if(resourceOrd.getQty()!=null){
							initQty = resourceOrd.getQty();
						}
						rd_bill_sender.setText(resourceOrd.getBillSender());		
						rd_detachable.setText(resourceOrd.getDetachableDis());
						String goodTypeDesc = resourceOrd.getGoodTypeDesc();
						String prodDesc = resourceOrd.getProdDesc();
						if(StringUtils.strIsNotBlank(prodDesc)){
							goodTypeDesc = goodTypeDesc + "("+prodDesc+")";
						}
						// Builds "type(product)(detachable)". Type "A", product "B" and detachable
						// text "C" give "A(B)(C)", and a blank product gives "A(C)".
						rd_good_type_desc.setText(goodTypeDesc + "("+resourceOrd.getDetachableDis()+")");
						if (resourceOrd.getWeight() != null) {
							rd_weight.setText(resourceOrd.getWeight().toString());
						}
						if (resourceOrd.getPrice() != null) {
							rd_price.setText(resourceOrd.getPrice().toString());
						}
						if (resourceOrd.getQty() != null) {
							rd_qty.setText(resourceOrd.getQty().toString());
						}
						rd_get_order_plate.setText(resourceOrd.getGetOrderPlate());
						rd_start_plate.setText(resourceOrd.getStartPlate());
						rd_end_plate.setText(resourceOrd.getEndPlate());
						if (resourceOrd.getRemark() != null) {
							remark.setText(resourceOrd.getRemark().toString());
						}
						if (resourceOrd.getEstimateKM() != null) {
							estimateKM.setText(resourceOrd.getEstimateKM().toString());
						}
						
						//普通调度单
						if("0".equals(resourceOrd.getQbType())){
							//判断是否能抢吧的标识
							if(resourceOrd.getIfGrabMoney()!=null){
								if("Y".equals(resourceOrd.getIfGrabMoney())){//可以抢吧
									if(resourceOrd.getGrabMoney()!=null){
										rd_money.setText(resourceOrd.getGrabMoney().toString());
										
									}
								}else if("N".equals(resourceOrd.getIfGrabMoney())){//不能抢吧
									rd_money_ll.setVisibility(View.GONE);
								}
							}
						}else if("1".equals(resourceOrd.getQbType())){//抢吧
							rd_money_ll.setVisibility(View.GONE);
						}
						
						if (resourceOrd.getPickupDate() != null) {
							pickup_date.setText(DateTimeUtil.formatSecond(resourceOrd.getPickupDate()));
						}
						
						// 如果有抢单权限
						if ("1".equals(resourceOrd.getDocuPriSec())) {
							if("1".equals(resourceOrd.getDocuType())){//配货单
								// Overwrites the Intent value so that getData() takes its first
								// branch for this order.
								docuType = "1";
								// Detachable orders fix the weight at one car's load and lock the
								// field, so only the quantity stays editable.
								if("1".equals(resourceOrd.getDetachable())){//可拆--拆重量
									if(resourceOrd.getSingleCarWeight()!=null){
										rd_input_weight.setText(resourceOrd.getSingleCarWeight().toString());
									}
									rd_input_weight.setFocusable(false);
									rd_input_weight.setEnabled(false);
									rd_input_qty.setText(resourceOrd.getQty().toString());
								}else{
									if(resourceOrd.getWeight()!=null){
										rd_input_weight.setText(resourceOrd.getWeight().toString());
									}
									if(resourceOrd.getQty()!=null){
										rd_input_qty.setText(resourceOrd.getQty().toString());
									}
									// This setText also fires the weight watcher. The result is
									// the same amount, because initPrice and initWeight are
									// already set.
									Double amount = resourceOrd.getWeight() * resourceOrd.getPrice();
									rd_input_amount.setText(amount.toString());
								}
								rd_submit_ll.setVisibility(View.VISIBLE);//照常进行抢单
								back_detail.setVisibility(View.VISIBLE);
								back_detail_text.setVisibility(View.VISIBLE);
							}else{
								if("1".equals(resourceOrd.getQbType())){
									// Recorded so that confirm() and getData() follow the quote
									// path.
									qbType = "1";
									rd_price_ll.setVisibility(View.GONE);
									//如果选择了抢吧，默认给出上报重量、上报单价和金额提示框，供司机输入
									if(!"1".equals(resourceOrd.getIfQuote())){//没有报过价
										bj_input_info_ll.setVisibility(View.VISIBLE);
										bj_input_price_ll.setVisibility(View.VISIBLE);
										bj_submit_ll.setVisibility(View.VISIBLE);
										bj_input_amount_ll.setVisibility(View.VISIBLE);
										bj_info_ll.setVisibility(View.VISIBLE);
										
										// Same rule as the grab path: a detachable order fixes the
										// quoted weight at one car's load, while a non-detachable
										// order starts from the full order weight.
										if("1".equals(resourceOrd.getDetachable())){//可拆
											bj_input_weight_ll.setVisibility(View.VISIBLE);
											if(resourceOrd.getSingleCarWeight()!=null){
												bj_input_weight.setText(resourceOrd.getSingleCarWeight().toString());
											}
											bj_input_weight.setFocusable(false);
											bj_input_weight.setEnabled(false);
										}else{
											bj_input_weight.setText(resourceOrd.getWeight().toString());
										}
									}
								}else{
									if("1".equals(resourceOrd.getDetachable())){//可拆--拆重量
										if(resourceOrd.getSingleCarWeight()!=null){
											rd_input_weight.setText(resourceOrd.getSingleCarWeight().toString());
										}
										rd_input_weight.setFocusable(false);
										rd_input_weight.setEnabled(false);
										rd_input_qty.setText(resourceOrd.getQty().toString());
									}else{
										if(resourceOrd.getWeight()!=null){
											rd_input_weight.setText(resourceOrd.getWeight().toString());
										}
										if(resourceOrd.getQty()!=null){
											rd_input_qty.setText(resourceOrd.getQty().toString());
										}
										Double amount = resourceOrd.getWeight() * resourceOrd.getPrice();
										rd_input_amount.setText(amount.toString());
									}
									rd_submit_ll.setVisibility(View.VISIBLE);
								}
							}
						}
						// Scrolls to the bottom so that the input and submit rows just revealed
						// are in view.
						rd_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}
			}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to Umeng analytics for page and session statistics.
		MobclickAgent.onResume(this);
	}
	
	
	/**
	 * Short toast, used both for live input warnings and for exception messages from getData().
	 */
	void showResult(String msg) {
		android.widget.Toast.makeText(this, msg,
				android.widget.Toast.LENGTH_SHORT).show();
	}

	// 点击提交按钮的时候，对数据进行校验
	private void confirm() {
		// Any exception from getData() is caught at the end of this method and its message
		// toasted. The buttons are disabled only after getData() succeeds, so a validation failure
		// leaves them usable.
		try{
			getData();
			String postdata = ConfigUtil.gainPostdata(confirmMap);
			DewellRequestParams params = new DewellRequestParams();
			params.put("postdata", postdata);
			// Both buttons are disabled before the request so a second tap cannot send a duplicate
			// while this one is pending.
			submitButton.setEnabled(false);
			submitButton.setClickable(false);
			
			//同时禁用报价按钮
			bj_submit_button.setEnabled(false);
			bj_submit_button.setClickable(false);
			
			getHttpClientApi().confirmResource(params, new HttpProcessor() {
				@Override
				public void onSuccess(Result result) {
					// After a successful quote the buttons stay disabled; after a successful grab
					// only the grab button is re-enabled. Both paths then run back().
					if("1".equals(qbType)){
						showResult("您的报价已成功生成物流订单!");
					}else{
						submitButton.setEnabled(true);
						submitButton.setClickable(true);
						showResult("抢单成功!");
					}
					DriverApplication app = DriverApplication.getInstance();
					app.modifyTransport();
					app.modifyDelivery();
					back();
				}

				@Override
				public void onAfterFailure(int errorCode, String errorMessage, String arg2) {
					//抢单失败后，按钮可继续使用
                    if(120 == errorCode || 130 == errorCode){//失败，提示后跳转到个人页面
                    	ResultDialog dialog = new ResultDialog(ResourceDetailActivity.this, new ResultDialog.ResultDialogListener(){
                			@Override
                			public void resultDialog() {
                				resultRes();
                			}
                    	},"");
                    	dialog.show(errorMessage,null);
                    }else if(140 == errorCode){//抢吧司机报价失败
                    	ResultDialog dialog = new ResultDialog(ResourceDetailActivity.this, new ResultDialog.ResultDialogListener(){
                			@Override
                			public void resultDialog() {
                				resultResList();
                			}
                    	},"");
                    	if(errorMessage!=null && errorMessage.contains("Exception")){//异常
                    		dialog.show("数据异常，请联系管理员!",null);
                    	}else{
                    		dialog.show(errorMessage,null);
                    	}
                    }
                    
					// Runs for every failure code, including codes with no dialog, so the user can
					// try again.
					submitButton.setEnabled(true);
					submitButton.setClickable(true);
					bj_submit_button.setEnabled(true);
					bj_submit_button.setClickable(true);
				}
			});
		}catch(Exception e){
			showResult(e.getMessage());
		}
	}

	/**
	 * Builds confirmMap from the current inputs and throws an Exception whose message becomes the
	 * toast in confirm(). Parse failures in the two non-quote branches are not wrapped, so the
	 * parser's own message is shown there.
	 */
	private void getData() throws Exception {
		Double amount = 0d;
		Double d2 = 0d;
		// True when the detail response set docuType to "1". This branch sends no "amount" key,
		// although it computes one.
		if("1".equals(docuType)){//配货单
			Double weight = Double.parseDouble(rd_input_weight.getText().toString());
			if (weight > initWeight) {
				throw new Exception("不能超过总重量");
			}
			
			Double qty = Double.parseDouble(rd_input_qty.getText().toString());
			if (qty > initQty) {
				throw new Exception("不能超过总数量");
			}
			amount = weight * initPrice;
			confirmMap = new HashMap();
			confirmMap.put("qbType", "0");//普通调度单
			confirmMap.put("weight", weight.toString());
			confirmMap.put("qty", qty.toString());
			// The price goes in as a Double, not as a string like the other values, and it always
			// comes from the server's price rather than user input.
			confirmMap.put("price", initPrice);
			confirmMap.put("publishId", publishId);//单据id
		}else{//普通调度单
			// The quote path checks no upper limit on weight or price, and each parse failure gets
			// its own message.
			if("1".equals(qbType)){//抢吧
				amount = 0d;
				Double weight = 0d;
				Double price = 0d;
				try{
					weight = Double.parseDouble(bj_input_weight.getText().toString());
				}catch(Exception e){
					throw new Exception("上报重量，请输入数字");
				}
				
				try{
					price = Double.parseDouble(bj_input_price.getText().toString());
				}catch(Exception e){
					throw new Exception("上报单价，请输入数字");
				}
				// Quantity comes from the displayed order total, not from an input field, so
				// quoting always covers the whole quantity.
				Double qty = Double.parseDouble(rd_qty.getText().toString());
				amount = weight * price;
				
				//把值放入map中，传递给后台
				confirmMap = new HashMap();
				confirmMap.put("qbType", "1");//抢吧
				confirmMap.put("weight", weight.toString());
				confirmMap.put("qty", qty.toString());
				confirmMap.put("price", price.toString());
				confirmMap.put("amount", amount.toString());
				confirmMap.put("publishId", publishId);//单据id
			}else{//普通调度单
				// Same limits as the first branch, but this branch also includes the amount, for
				// example 8 tonnes × 80 = 640.0.
				Double weight = Double.parseDouble(rd_input_weight.getText().toString());
				if (weight > initWeight) {
					throw new Exception("不能超过总重量");
				}
				
				Double qty = Double.parseDouble(rd_input_qty.getText().toString());
				if (qty > initQty) {
					throw new Exception("不能超过总数量");
				}
				amount = weight * initPrice;
				confirmMap = new HashMap();
				confirmMap.put("qbType", "0");//普通调度单
				confirmMap.put("weight", weight.toString());
				confirmMap.put("qty", qty.toString());
				confirmMap.put("price", initPrice);
				confirmMap.put("amount",amount.toString());
				confirmMap.put("publishId", publishId);//单据id
			}
		}
		
	}

	/**
	 * The result code 22 and publishId are set before the bank request so they are in place
	 * whenever finish() runs. The screen closes from the dialog callbacks, not when this method
	 * returns.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("publishId",publishId);
		setResult(22,intent);
		HashMap params = new HashMap();
        DewellRequestParams requestParams = new DewellRequestParams();
        // An empty map, so the request sends the JSON text "{}" with no filter.
        requestParams.put("postdata", JSON.toJSONString(params));
        httpClient.selectBankInfo(requestParams, new HttpProcessor() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onSuccess(Result result) {			
                HashMap bankInfo = JSON.parseObject(result.getData(),HashMap.class);
                // A null body or an empty bank_num counts as no card bound, and the user is
                // prompted to add one.
                if (bankInfo==null||(TextUtils.isEmpty((CharSequence) bankInfo.get("bank_num"))&&
                		TextUtils.isEmpty((CharSequence) bankInfo.get("bank_num")))){
                    ResultDialog resultDialog = new ResultDialog(ResourceDetailActivity.this, new ResultDialog.ResultDialogListener(){
                        @Override
                        public void resultDialog() {
                    		finish();
                        }
                    },"");
                    resultDialog.show("\n银行卡信息不存在，请绑定银行卡！", "请到我的银行账户进行修改");
                }else {
                    ResultDialog resultDialog = new ResultDialog(ResourceDetailActivity.this, new ResultDialog.ResultDialogListener(){
                        @Override
                        public void resultDialog() {
                            finish();
                        }
                    },"");
                    // Any missing map entry is printed by string concatenation as "null".
                    resultDialog.show("持卡人姓名："+bankInfo.get("bank_owner")
                                    +"\n开户行："+bankInfo.get("bank_name")+"\n银行卡号："+bankInfo.get("bank_num")
                    		,
                            "(注:请确认银行卡信息无误，信息不对请到我的银行账户修改！)");
                }
            }
        });
	}
    /**
     * Finishes this screen and opens the main screen, with an extra asking it to show the person
     * tab.
     */
    private void resultRes() {
		finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("JUMP_TO_PAGE", "person_tab");
        startActivity(intent);
    }

    private void resultResList() {
		finish();
		//如果是在抢单详情页面抢吧失败，这里不需要再跳转页面
    }

    /**
     * 获取未装车的调度单数量
     */
    private void gainResourceCount() {
		HashMap hash = new HashMap();
		hash.put("publishId", publishId);
		String postdata = ConfigUtil.gainPostdata(hash);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", postdata);
		// If reading the count throws, it falls back to 0, so this reply never blocks the submit
		// buttons.
		getHttpClientApi().gainDeliveryCount(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				try{
					deliveryCount = result.getItemCount();//获取未处理的调度单数量
				}catch(Exception e){
					deliveryCount = 0;
				}
			}
		});
	}
    
	void initView(){
		// The local docuType shadows the field and is read from docuType_mark, not from the Intent
		// value. Null or empty becomes "0", and only "1" reveals the back-to-detail link.
		String docuType = docuType_mark;
		if (docuType == null||docuType=="") {docuType = "0";}
		if(docuType.equals("1")){
			back_detail.setVisibility(View.VISIBLE);
			back_detail_text.setVisibility(View.VISIBLE);
		}
	}
}
