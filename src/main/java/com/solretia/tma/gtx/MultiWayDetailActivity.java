/*
 * Loads one record by the publishId in the launching intent, fills the detail views with it, and
 * keeps its price, weight and quantity. getData checks entered values against those figures and
 * builds the submission map in one of two modes chosen by qbType. Mode "1" uses the quoted weight
 * and price. Any other mode uses the entered weight and quantity at the record's own price. back
 * returns result code 22 with the publishId, while resultRes and resultResList only finish, the
 * first also opening the home screen on the personal tab. gainResourceCount separately fetches a
 * count into deliveryCount.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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

/**
 * 预约单 详情页面
 */
public class MultiWayDetailActivity extends BaseActivity {

	private FrameLayout backLayout;
	/**
	 * Created in onCreate before super.onCreate, so it already exists when the base class runs.
	 */
	protected HttpClientApi httpClient;
	/*
	 * 按钮
	 */
	private Button submitButton;
	private Button bj_submit_button;
	/*
	 * 按钮区域
	 */
	private LinearLayout rd_submit_ll;

	/*
	 * 输入框区域
	 */
	private LinearLayout rd_input_info_ll;
	/*
	 * 输入框重量区域
	 */
	private LinearLayout rd_input_weight_ll;
	/*
	 * 输入框数量区域
	 */
	private LinearLayout rd_input_qty_ll;
	/*
	 * 输入框总价区域
	 */
	private LinearLayout rd_input_amount_ll;
	/*
	 * 单价区域
	 */
	private LinearLayout rd_price_ll;
	/*
	 * 第二种方式 ，抢单
	 */
	private LinearLayout bj_info_ll; 
	/*
	 * 第二种方式，输入框
	 */
	private LinearLayout bj_input_info_ll;
	
	private LinearLayout bj_input_weight_ll;
	/*
	 * 输入框单价区域
	 */
	private LinearLayout bj_input_price_ll;
	/*
	 * 输入框总价区域
	 */
	private LinearLayout bj_input_amount_ll;
	/*
	 * 按钮区域
	 */
	private LinearLayout bj_submit_ll;
	/*
	 * 输入框
	 */
	private EditText rd_input_weight;
	private EditText rd_input_qty;
	private TextView rd_input_amount;

	private EditText bj_input_price;
	private TextView bj_input_amount;
	private EditText bj_input_weight;

	private TextView rd_bill_sender;

	private TextView rd_detachable;

	private TextView rd_good_type_desc;
	/*
	 * 总重量
	 */
	private TextView rd_weight;
	/*
	 * 单价
	 */
	private TextView rd_price;
	/*
	 * 数量
	 */
	private TextView rd_qty;

	// 转运点地址
	private TextView rd_get_order_plate;
	// 装货地地址
	private TextView rd_start_plate;
	// 卸货地地址
	private TextView rd_end_plate;

	// 取货日期
	private TextView pickup_date;
	// 要求
	private TextView remark;
	// 运输里程
	private TextView estimateKM;

	private ScrollView rd_scrollView;
	private Integer publishId;

	/**
	 * Submission fields built by getData: qbType, weight, qty, price, amount and publishId.
	 */
	private HashMap confirmMap;

	/**
	 * Limits and price from the loaded record; they stay 0 when the record leaves them null, so
	 * any positive entry then exceeds the limit.
	 */
	private Double initPrice = 0d;
	private Double initWeight = 0d;
	private Double initQty = 0d;
	private Integer deliveryCount = 0;
	/**
	 * Selects the mode in getData; only "1" means a quote, and this class never reassigns it.
	 */
	private String qbType="0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.httpClient = new HttpClientApi(this);

		super.onCreate(savedInstanceState);
		// Runs before setContentView because it touches no views; it only stores a number.
		gainResourceCount();
		// requestWindowFeature must come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_multiway_detail);
		backLayout = (FrameLayout) findViewById(R.id.rd_back_button);
		submitButton = (Button) findViewById(R.id.rd_submit_button);
		bj_submit_button = (Button) findViewById(R.id.bj_submit_button);

		rd_submit_ll = (LinearLayout) findViewById(R.id.rd_submit_ll);
		rd_input_info_ll = (LinearLayout) findViewById(R.id.rd_input_info_ll);
		rd_input_weight_ll = (LinearLayout) findViewById(R.id.rd_input_weight_ll);
		rd_input_qty_ll = (LinearLayout) findViewById(R.id.rd_input_qty_ll);
		rd_input_amount_ll = (LinearLayout) findViewById(R.id.rd_input_amount_ll);
		rd_price_ll = (LinearLayout) findViewById(R.id.rd_price_ll);

		bj_input_info_ll = (LinearLayout) findViewById(R.id.bj_input_info_ll);
		bj_input_price_ll = (LinearLayout) findViewById(R.id.bj_input_price_ll);
		bj_submit_ll = (LinearLayout) findViewById(R.id.bj_submit_ll);
		bj_input_amount_ll = (LinearLayout) findViewById(R.id.bj_input_amount_ll);
		bj_info_ll = (LinearLayout) findViewById(R.id.bj_info_ll);
		bj_input_weight_ll = (LinearLayout) findViewById(R.id.bj_input_weight_ll);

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
		rd_scrollView = (ScrollView) findViewById(R.id.rd_scrollView);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// -1 when the launching intent carries no publishId; it is sent to the server as is.
		publishId = getIntent().getIntExtra("publishId", -1);
		getResourceDetail();
	}

	/**
	 * Queries the record, sending publishId as a string with fixed docuType "N" and docuPriSec
	 * "2", and fills the views from the first row returned. An empty or null result leaves the
	 * screen and the init values untouched.
	 */
	private void getResourceDetail() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("priPublishId", publishId+"");
		param.put("docuType", "N");
		param.put("docuPriSec", "2");
		String postdata = ConfigUtil.gainPostdata(param);
		final DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", postdata);
		httpClient.getOrderList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					List<ResourceOrd> list = JSON.parseArray(result.getData(),
							ResourceOrd.class);
					if (list != null && list.size() > 0) {
						ResourceOrd ord = list.get(0);
						if (ord.getPrice() != null) {
							initPrice = ord.getPrice();
						}
						if (ord.getWeight() != null) {
							initWeight = ord.getWeight();
						}
						if (ord.getQty() != null) {
							initQty = ord.getQty();
						}
						rd_bill_sender.setText(ord.getBillSender());
						rd_detachable.setText(ord.getDetachableDis());

						// Example: type "Steel" with product "Coil" shows "Steel(Coil)"; a blank
						// product shows the type alone.
						String goodTypeDesc=ord.getGoodTypeDesc();
						String prodDesc=ord.getProdDesc();
						String goodDesc="";
						if(StringUtils.strIsNotBlank(prodDesc)){
							goodDesc=goodTypeDesc+"("+prodDesc+")";
						}else{
							goodDesc=goodTypeDesc;
						}
						rd_good_type_desc.setText(goodDesc);//货源类型
						// Detachable records show the per-vehicle weight; others show the total
						// weight.
						if ("1".equals(ord.getDetachable())) {
						    if (ord.getSingleCarWeight() != null) {
							    rd_weight.setText(ord.getSingleCarWeight().toString());
						    }
						}else{
							if (ord.getWeight() != null) {
								rd_weight.setText(ord.getWeight().toString());
							    }
						}					

						if (ord.getPrice() != null) {
							rd_price.setText(ord.getPrice().toString());
						}
						if (ord.getQty() != null) {
							rd_qty.setText(ord.getQty().toString());
						}

						rd_get_order_plate.setText(ord.getGetOrderPlate());
						rd_start_plate.setText(ord.getStartPlate());
						rd_end_plate.setText(ord.getEndPlate());

						if (ord.getRemark() != null) {
							remark.setText(ord.getRemark().toString());
						}
						if (ord.getEstimateKM() != null) {
							estimateKM
									.setText(ord.getEstimateKM().toString());
						}

						if (ord.getPickupDate() != null) {
							pickup_date.setText(DateTimeUtil
									.formatSecond(ord.getPickupDate()));
						}
						
						// Scrolls to the bottom so the submit area is in view once the data is
						// filled in.
						rd_scrollView.fullScroll(ScrollView.FOCUS_DOWN);// 滚动位置

					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Validates the entered values and builds confirmMap, throwing an exception whose message can
	 * be shown to the user when input is wrong. Mode "1" reports its own errors for bad numbers.
	 * In the other mode, a non-numeric entry throws NumberFormatException from parseDouble.
	 */
	private void getData() throws Exception {
		Double weight = 0.0;
		Double price = 0.0;
		Double amount = 0.0;
		Double qty = 0.0;
		if ("1".equals(qbType)) {
			Double bjWeight = 0.0;
			try {
				bjWeight = Double.parseDouble(bj_input_weight.getText()
						.toString());
			} catch (Exception e) {
				throw new Exception("上报重量，请输入数字");
			}
			try {
				price = Double.parseDouble(bj_input_price.getText().toString());
			} catch (Exception e) {
				throw new Exception("上报单价，请输入数字");
			}
			// Reads the quantity displayed in rd_qty, so an empty quantity there makes parseDouble
			// throw.
			qty = Double.parseDouble(rd_qty.getText().toString());
			// Example: weight 10.5 at price 200 gives amount 2100.0.
			amount = bjWeight * price;
			confirmMap = new HashMap();
			confirmMap.put("qbType", "1");// 抢标
			confirmMap.put("weight", bjWeight.toString());
			confirmMap.put("qty", qty.toString());
			confirmMap.put("price", price.toString());
			confirmMap.put("amount", amount.toString());
			confirmMap.put("publishId", publishId);
			
		} else {
			weight = Double.parseDouble(rd_input_weight
					.getText().toString());
			// Entries may equal but not exceed the record's totals; with initWeight 30, an entry
			// of 30 passes and 30.5 is rejected.
			if(weight>initWeight){
				throw new Exception("不能超过总重量");
			}
			qty = Double.parseDouble(rd_input_qty.getText()
					.toString());
			if(qty>initQty){
				throw new Exception("不能超过总数量");
			}
			// Example: weight 5 at initPrice 120 gives amount 600.0. Unlike the quote branch,
			// price is stored as a Double rather than a string.
			amount = weight * initPrice;
			confirmMap = new HashMap();
			confirmMap.put("qbType", "0");// 普通
			confirmMap.put("weight", weight.toString());
			confirmMap.put("qty", qty.toString());
			confirmMap.put("price", initPrice);
			confirmMap.put("amount", amount.toString());
			confirmMap.put("publishId", publishId);
		}
	}

	private void back() {
		Intent intent = new Intent();
		intent.putExtra("publishId", publishId);
		// Result code 22 plus publishId tells the opener to drop this record from its list.
		setResult(22, intent);
		finish();
	}

	/**
	 * Finishes this screen and opens MainActivity, asking it through JUMP_TO_PAGE to show the
	 * personal tab.
	 */
	private void resultRes() {
		finish();
		Intent goHome = new Intent(this, MainActivity.class);
		goHome.putExtra("JUMP_TO_PAGE", "person_tab");
		startActivity(goHome);
	}

	private void resultResList() {
		finish();
	}

	/**
	 * Sends an empty query and stores the returned item count in deliveryCount. Any exception
	 * while reading it, such as a null result, leaves the count at 0.
	 */
	private void gainResourceCount() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		String queryPostData = ConfigUtil.gainPostdata(param);
		DewellRequestParams requestParams = new DewellRequestParams();
		requestParams.put("postdata", queryPostData);
		getHttpClientApi().gainDeliveryCount(requestParams,
				new HttpProcessor() {
					@Override
					public void onSuccess(Result result) {
						try {
							deliveryCount = result.getItemCount();
						} catch (Exception e) {
							deliveryCount = 0;
						}
					}
				});
	}
}
