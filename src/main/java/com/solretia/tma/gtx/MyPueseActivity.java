/*
 * Wallet screen showing two amounts, each split into a whole part and a two-digit fraction part
 * across a pair of TextViews. onCreate binds the views in initUI, which also starts the oiz
 * request, and then starts the balance request. The two responses fill cash_money1/2 and
 * youka_money1/2 independently, in whatever order they arrive. The buttons open the bill history
 * or the payment screen.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Oiztitle;
import com.solretia.tma.view.Result;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 我的钱包Activity
 * 
 *
 */
public class MyPueseActivity extends BaseActivity implements View.OnClickListener {

	private TextView detail_bill;
	private Button recharge;

	Intent intent;
	private ImageView back;
	List<Oiztitle> OiztitleList;

	private TextView cash_money1;
	private TextView cash_money2;
	private TextView youka_money1;
	private TextView youka_money2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypurse);
		initUI();
		getBalance();
	}

	/**
	 * getOizdatalist asks for fromRow 0 and toRow 20.
	 */
	private static int SIZE = 20;
	private static int OFFSET = 0;

	private void initUI() {
		back = (ImageView) findViewById(R.id.back);
		detail_bill = (TextView) findViewById(R.id.detail_bill);
		recharge = (Button) findViewById(R.id.recharge);
		back = (ImageView) findViewById(R.id.back);
		
		cash_money1 = (TextView) findViewById(R.id.cash_money1);
		cash_money2 = (TextView) findViewById(R.id.cash_money2);
		youka_money1 = (TextView) findViewById(R.id.youka_money1);
		youka_money2 = (TextView) findViewById(R.id.youka_money2);


		back.setOnClickListener(this);
		detail_bill.setOnClickListener(this);
		recharge.setOnClickListener(this);
		getOizdatalist();

	}

	/**
	 * 余额
	 */
	public void getBalance() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		DewellRequestParams params = new DewellRequestParams();
		// The empty map is passed as the object returned by JSON.toJSON, not as a JSON string.
		params.put("postdata", JSON.toJSON(param));

		httpClient.selectBalance(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result detailResult) {
				HashMap<String, Object> map = JSON.parseObject(
						detailResult.getData(), HashMap.class);
				if (map == null) {
					cash_money1.setText("￥" + "0");
					cash_money2.setText(".00");
				} else {
					// The balance is read through its string form, rounded half-up to two places,
					// then split at the point: 12.345 becomes "12.35", shown as "￥12" and ".35".
					// The response must hold a numeric balance, because "null" or other text makes
					// the BigDecimal constructor throw.
					String balance = new BigDecimal("" + map.get("balance")).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
					String[] split = balance.split("\\.");

					cash_money1.setText("￥" + split[0]);
					cash_money2.setText("." + split[1]);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		case R.id.detail_bill:
			intent = new Intent(this, MyTopUpRecordActivity.class);
			this.startActivity(intent);
			break;

		case R.id.recharge:
			this.startActivity(new Intent(this, PayActivity.class));
			break;

		}
	}

	/**
	 * 该司机返回的oiz的数据值
	 */
	public void getOizdatalist() {

		HashMap<String, Object> onemap = new HashMap<String, Object>();
		onemap.put("fromRow", OFFSET);
		onemap.put("toRow", SIZE);

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(onemap));
		httpClient.getOizldata(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result detailResult) {
				if (detailResult != null) {
					String dataMain = detailResult.getData();

					OiztitleList = JSON
							.parseArray(dataMain, Oiztitle.class);
					
					// An amount is shown only when exactly one entry comes back; zero or several
					// entries show ￥0.00. The same half-up rounding and split as in getBalance
					// apply, so 7.5 shows as "￥7" and ".50".
					if (OiztitleList != null && OiztitleList.size() ==1) {
						String[] oizcoupon = OiztitleList.get(0).getTotalUseAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString().split("\\.");
						youka_money1.setText("￥"+oizcoupon[0]);
						youka_money2.setText("."+oizcoupon[1]);
					} else {
						youka_money1.setText("￥0");
						youka_money2.setText(".00");
					}
				}
			}

		});

	}
}
