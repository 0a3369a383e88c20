/*
 * Shows the details of one transport record whose id arrives in the launching intent's "transId"
 * extra. onCreate binds the back button and the text fields, reads the id, and then calls
 * getTransportDetail. That method posts the id through the transport-list request and fills the
 * fields from the first record of the reply. The fields have to be bound before the request is
 * sent, because the success callback writes straight into them.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.view.Result;
import com.solretia.tma.view.Transport;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class TransportDetailActivity extends BaseActivity{
	private FrameLayout backLayout;
	private HashMap confirmMap;
	protected HttpClientApi httpClient;

	private TextView rd_bill_sender;
	private TextView rd_detachable;
	private TextView rd_good_type_desc;
	private TextView rd_price;
	private TextView rd_qty;
	private TextView rd_get_order_plate;
	private TextView rd_start_plate;
	private TextView rd_end_plate;
	private TextView pickup_date;
	private TextView rd_weight;
	

	/**
	 * Read in onCreate, with -1 as the default when the extra is absent. It is sent as the only
	 * request parameter and handed back by back().
	 */
	private Integer transId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		httpClient = new HttpClientApi(this);
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_transport_detail);
		
		backLayout = (FrameLayout) findViewById(R.id.rd_back_button);
		rd_bill_sender = (TextView)findViewById(R.id.rd_bill_sender);
		rd_detachable = (TextView)findViewById(R.id.rd_detachable);
		rd_good_type_desc = (TextView)findViewById(R.id.rd_good_type_desc);
		rd_weight = (TextView)findViewById(R.id.rd_weight);
		rd_price = (TextView)findViewById(R.id.rd_price);
		rd_qty = (TextView)findViewById(R.id.rd_qty);
		rd_get_order_plate = (TextView)findViewById(R.id.rd_get_order_plate);
		rd_start_plate = (TextView)findViewById(R.id.rd_start_plate);
		rd_end_plate = (TextView)findViewById(R.id.rd_end_plate);
		pickup_date = (TextView)findViewById(R.id.pickup_date);
		

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransportDetailActivity.this.finish();
			}
		});
		
		Intent intent = getIntent();
		transId = intent.getIntExtra("transId", -1);
		getTransportDetail();
	}
	
	/**
	 * Wraps {transId} into the "postdata" parameter through ConfigUtil.gainPostdata and reuses the
	 * list request, so the reply is a JSON array. Only its first element is shown; a null or empty
	 * array leaves every field as laid out.
	 */
	private void getTransportDetail() {
		HashMap map = new HashMap();
		map.put("transId", transId);
		String postData = ConfigUtil.gainPostdata(map);
		DewellRequestParams drParams = new DewellRequestParams();
		drParams.put("postdata", postData);
		
		httpClient.getTransportList(drParams, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					List<Transport> list = JSON.parseArray(result.getData(), Transport.class);
					if(list != null && list.size() > 0) {
						Transport trProp = list.get(0);
						rd_bill_sender.setText(trProp.getBillSender());
						rd_detachable.setText(trProp.getStatusDis());
						// Status is compared by its string form, so a status of 30 matches
						// whatever numeric type it holds. That one status colors the status text
						// green, RGB (109, 188, 45); every other status keeps the layout color.
						if("30".equals(trProp.getStatus().toString()))
							rd_detachable.setTextColor(Color.rgb(109, 188, 45));
						
						String rdGoodTypeDesc = trProp.getGoodTypeDesc();
						String prodDesc = trProp.getProdDesc();
						// The product description is appended in parentheses only when it is not
						// blank: goods type "Coal" with product "Lump" shows "Coal(Lump)", and
						// with a blank product it shows just "Coal".
						if(StringUtils.strIsNotBlank(prodDesc))
							rdGoodTypeDesc = rdGoodTypeDesc +"("+prodDesc+")";
						
						rd_good_type_desc.setText(rdGoodTypeDesc);
						// Weight, price and quantity are optional in the reply; a null value
						// leaves the field's existing text instead of showing "null".
						if(trProp.getInitWeight() != null)
							rd_weight.setText(trProp.getInitWeight().toString());
						if(trProp.getPrice() != null)
							rd_price.setText(trProp.getPrice().toString());
						if(trProp.getInitQty() != null)
							rd_qty.setText(trProp.getInitQty().toString());
						rd_get_order_plate.setText(trProp.getGetOrderPlate());
						rd_start_plate.setText(trProp.getStartPlate());
						rd_end_plate.setText(trProp.getEndPlate());
						// The completion date fills the pickup date field, formatted by
						// DateTimeUtil.formatSecond, and is skipped when null.
						if(trProp.getCompleteDate() != null)
						   pickup_date.setText(DateTimeUtil.formatSecond(trProp.getCompleteDate()));
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the MobclickAgent analytics session.
		MobclickAgent.onResume(this);
	}

	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the viewed id under result code 100, the same code TransportListActivity uses to
	 * start this screen, and then closes it.
	 */
	private void back() {
		Intent data = new Intent();

		data.putExtra("transId", transId);
		setResult(100, data);
		finish();
	}

}
