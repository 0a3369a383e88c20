/*
 * Shows the signed-in driver's profile screen. It sends several asynchronous requests through
 * httpClient (profile, balance, card amount and latest version) and writes each reply into the
 * views. onCreate calls initView before any request starts, so the callbacks always find their
 * views. The if_getui and if_password text views hold "0" or "1" and act as shared toggle state:
 * profile replies set them, and the toggle methods read them to pick the value to send, then flip
 * them only after a successful reply.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.dialog.SecurityCodeDialogActivity;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.UpdateDialogss;
import com.solretia.tma.util.CheckV;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Oiztitle;
import com.solretia.tma.view.Result;
import com.zxing.EncodeActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every row registered in initView, and onClick dispatches on the
 * view id; the two toggle images and the call row use their own anonymous listeners instead.
 */
public class MyInfoNewActivity extends BaseActivity implements OnClickListener {
	/* 我的数据 */
	private String vehicleNum;
	/**
	 * These profile fields are filled only by setValueToView from the driverQuery reply, and hold
	 * null when the reply lacks a key.
	 */
	private String name;
	private String phone;
	private String companyNema;
	private Integer driverId;
	private Integer companyId;
	private String platformId;
	private String md5;
	private String recordData;
	/**
	 * verName and verCode are read from CheckV in onCreate; verCode is compared against the
	 * server's versionNum in both version checks.
	 */
	private String verName;// /版本信息
	private Integer verCode;// /版本编号
	/**
	 * Set to the current instance at the end of onCreate, so it refers to the most recently
	 * created screen.
	 */
	private static MyInfoNewActivity mActivity;
	/**
	 * getOizdatalist sends these as toRow and fromRow, so the card query asks for rows 0 to 20.
	 */
	private static int SIZE=20;
	private static int OFFSET=0;


	private ImageView mainImg;
	
	private TextView tvName;
	private TextView tvPhone;
	private LinearLayout layoutTesting;
	private LinearLayout myPayFundSum;
	private LinearLayout setPayPassword;
	private RelativeLayout RelMyNews,RelMyRoute,RelMyserve,RelMyBank;
	private TextView tvAuditStatus,uncheck;
	private RelativeLayout editMyInfo,editMyInfo2, editCarInfo;// 基本信息、个人信息
	private Button btnLoginOut;
	private TextView tvVersion;// 版本号
	/**
	 * The displayed text doubles as the state: "0" means off, and any other value is treated as on
	 * by the toggle methods.
	 */
	private TextView if_getui;// 是否推送订单
	private TextView if_password;// 是否输入密码
	private TextView me_youkaMoney;//邮约卡额度
	private TextView me_cash;//现金账户
	private ImageView WeiXin;
	private Button btn;
	private RelativeLayout  mySpec;
	private RelativeLayout myMessage;
	private ImageView my_info3_img;
	private ImageView my_info4_img;
	private TextView  textVehicle;
	private TextView textInfo;
	private LinearLayout ll_call;//联系客服
	private LinearLayout remarks;//备注
	/**
	 * Starts the profile and balance requests right after initView, so their callbacks can safely
	 * write to the view fields. verCode must be read before getMyVersion runs, because that
	 * method's callback compares against it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_new);


		// 初始化界面
		initView();
		// 从服务器获取个人信息
		getMyInfoFromServer();
		// 查询账户金额
		getBalance();
		
		// 读取本地版本信息
		CheckV check = new CheckV(this);
		verName = check.getSoftwareInfo();
		verCode  = check.getVerCode();
		
		mActivity = this;

		getMyVersion();		

	}


	// 初始化界面
	public void initView() {

		
		textVehicle = (TextView) findViewById(R.id.text_vehicle);
		
		textInfo = (TextView) findViewById(R.id.text_info);
		myPayFundSum = (LinearLayout) findViewById(R.id.myPayFundSum);
		RelMyserve = (RelativeLayout) findViewById(R.id.serve_column);
		remarks = (LinearLayout) findViewById(R.id.linear_cause_layyout);
		// 版本检测
		layoutTesting = (LinearLayout) findViewById(R.id.layout_testing);



		editMyInfo = (RelativeLayout) findViewById(R.id.my_info);
		editMyInfo2 = (RelativeLayout) findViewById(R.id.my_info2);
		editCarInfo = (RelativeLayout) findViewById(R.id.my_car);
		RelMyRoute = (RelativeLayout) findViewById(R.id.my_route);
		setPayPassword = (LinearLayout) findViewById(R.id.set_pay_password);
		btnLoginOut = (Button) findViewById(R.id.btn_login_out);
		RelMyNews = (RelativeLayout) findViewById(R.id.my_news);
		//我的头像输入名字和电话
		
		tvName = (TextView) findViewById(R.id.main_iwant);
		tvPhone = (TextView) findViewById(R.id.main_phone);
		tvAuditStatus = (TextView) findViewById(R.id.audit_status);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		RelMyBank = (RelativeLayout) findViewById(R.id.my_bank);
		if_getui = (TextView) findViewById(R.id.if_getui);
		if_password = (TextView) findViewById(R.id.if_password);
		uncheck =   (TextView) findViewById(R.id.uncheck);
		myMessage  =  (RelativeLayout) findViewById(R.id.myMessage);
		 my_info3_img = (ImageView) findViewById(R.id.my_info3_img);
		 my_info4_img = (ImageView) findViewById(R.id.my_info4_img);
		 me_youkaMoney = (TextView) findViewById(R.id.me_youkaMoney); 
		 me_cash = (TextView) findViewById(R.id.me_cash); 
		 ll_call = (LinearLayout) findViewById(R.id.call); 
		 mySpec=(RelativeLayout) findViewById(R.id.my_spec);
		 mainImg = (ImageView)findViewById(R.id.main_img);
		 
		// Tapping the push image sends the opposite of the current if_getui value; the icon
		// changes only after the server accepts.
		my_info3_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//是否推送个信的设置
				modifyGeTuiMes();
				
			}
		});
		ll_call.setOnClickListener(new OnClickListener() {
			
			@Override//联系客服
			public void onClick(View v) {
				phoneCall();
				
			}
		});
		
		my_info4_img.setOnClickListener(new OnClickListener() {//是否设置支付密码
			
			@Override
			public void onClick(View v) {
				// When the password switch is on (not "0"), turning it off first requires the
				// security-code screen. Its result returns through onActivityResult with request
				// code 101, which then calls modifPasswoed. When the switch is "0", it is enabled
				// directly without that check.
				if(!if_password.getText().toString().equals("0")){
					Intent in=new Intent(MyInfoNewActivity.this, SecurityCodeDialogActivity.class);
					in.putExtra("phone",tvPhone.getText().toString());
					startActivityForResult(in,101);
				}else {
					modifPasswoed();
				}
			}
		});
		
		editMyInfo.setOnClickListener(this);
		editMyInfo2.setOnClickListener(this);
		editCarInfo.setOnClickListener(this);
		RelMyRoute.setOnClickListener(this);
		btnLoginOut.setOnClickListener(this);
		RelMyNews.setOnClickListener(this);
		RelMyBank.setOnClickListener(this);
		RelMyserve.setOnClickListener(this);
		myMessage.setOnClickListener(this);
		mySpec.setOnClickListener(this);
		myPayFundSum.setOnClickListener(this);
		setPayPassword.setOnClickListener(this);
		layoutTesting.setOnClickListener(this);
		getOizdatalist();
	}
	

	
	/**
	 * The dialer opens only once CALL_PHONE is granted. If the user has denied it before and
	 * Android advises showing a rationale, only a toast appears. Otherwise a permission request
	 * with code 1 is made, and the user must tap again after granting.
	 */
	private void phoneCall(){
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
				Toast.makeText(this, "未获取拨打电话权限！", Toast.LENGTH_LONG).show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
			}
		} else {

			// ACTION_DIAL opens the dialer with the number filled in; the user still has to press
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02155550100"));
			startActivity(intent);
		}
	}
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
	 * the toast.
	 */
	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//双击退出APP的方法
		// A second back press within 2000 ms ends the process. Example: a press at 10000 stores
		// 10000, and a press at 11500 gives a gap of 1500, so System.exit(0) runs. A press at
		// 12500 instead gives 2500, so the toast shows again and the stored time resets.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis()-mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		}
		// The menu key is consumed so it has no effect on this screen.
		if (keyCode==KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_info:
			// 个人信息
			Intent in=new Intent();
			in.setClass(this, EditUserInfoActivity.class);
			startActivity(in);
			break;
		case R.id.my_info2:
			// 基本信息
			startActivity(new Intent(this, EditUserInfoActivity.class));
			break;
		case R.id.my_car:
			// 车辆信息
			startActivity(new Intent(this, EditMyCarActivity.class));
			break;
		case R.id.my_route:
			// 常跑路线
			startActivity(new Intent(this, MyRouteActivity.class));
			break;

		case R.id.btn_login_out:
			// 退出登录
			SharedPreferences sp = getSharedPreferences("driver_info",
					Context.MODE_PRIVATE);

			// commit writes the cleared login name and password synchronously, before the
			// application-level logout runs.
			sp.edit().putString("loginName", null).putString("password", null)
					.commit();
			DriverApplication.getInstance().userLogout();

			// 进入登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on the
			// login screen cannot return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		case R.id.my_news:
			startActivity(new Intent(this, MyNewsActivity.class));
			break;
		case R.id.my_bank:
			startActivity(new Intent(this, MyBankActivity.class));
			break;
		case R.id.serve_column:
			//服务栏目
			startActivity(new Intent(this, MyServeColumnActivity.class));
			break;
		case R.id.myPayFundSum:
			
			startActivity(new Intent(this, MyPueseActivity.class));
			break;
		case R.id.set_pay_password:
			//设置支付密码
			Intent payIntent = new Intent(this,SetPayPasswordActivity.class);
			// Passes the phone number shown in tvPhone, which is the value set from the last
			// profile reply.
			payIntent.putExtra("phone", tvPhone.getText().toString());
			startActivity(payIntent);
			
			
			break;
		case R.id.myMessage:
			 // Sends an empty search map (serialized as "{}"). The raw reply data is stored in
			 // recordData and passed unchanged to EncodeActivity as extra "s1".
			 HashMap <String,Object> dtoSearch = new HashMap<String, Object>();

				DewellRequestParams params = new DewellRequestParams();
				params.put("postdata", com.alibaba.fastjson.JSON.toJSONString(dtoSearch));
				
				// 向服务器请求查询司机账户信息
				httpClient.driverQuerys(params, new HttpProcessor(){
					@Override
					public void onSuccess(Result result) {
						Intent in = new Intent(MyInfoNewActivity.this,EncodeActivity.class);
						recordData=result.getData();
						in.putExtra("s1", recordData);
						startActivity(in);
					}
				});
			
			break;
		case R.id.layout_testing:
			 HashMap <String,Object> dtoSearch2 = new HashMap<String, Object>();



				DewellRequestParams params2 = new DewellRequestParams();
				params2.put("postdata", com.alibaba.fastjson.JSON.toJSONString(dtoSearch2));
				
				// 向服务器请求查询最新版本信息
				httpClient.versionQuery(params2, new HttpProcessor(){

					@Override
					public void onSuccess(Result result) {
                   
					// The version reply is read as a map with versionNum, apkUrl and updateUrl.
					// Example: a local verCode of 5 and a versionNum of 7 open UpdateDialogss with
					// both URLs. A verCode of 7, or a verCode of 0, shows the "already latest"
					// toast instead.
					HashMap<String, Object> versionInfo =  com.alibaba.fastjson.JSON.parseObject(result.getData(), HashMap.class);
					Integer versionNum = (Integer) versionInfo.get("versionNum");
					String apkUrl = (String) versionInfo.get("apkUrl");
					 String updateUrl = (String) versionInfo.get("updateUrl");
					if (verCode<versionNum && verCode !=0) {
						
						Intent intent = new Intent();
				        intent.putExtra("versionUrl", apkUrl);
				        intent.putExtra("updateUrl", updateUrl);
				        intent.setClass(MyInfoNewActivity.this, UpdateDialogss.class);
				        startActivity(intent);
						
					}else {
						Toast.makeText(MyInfoNewActivity.this, "您已是最高版本!", Toast.LENGTH_LONG).show();
					}
						
					}
				});
			
			break;
		case R.id.my_spec:
			//专车
			startActivity(new Intent(this, MySpecDetailActivity.class));
			break;
		


		default:
			break;
		}
	}
	
	/**
	 * 查询账户金额
	 */
	public void getBalance() {
		HashMap <String,Object> dtoSearch = new HashMap<String, Object>();
		
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSON(dtoSearch));

		httpClient.selectBalance(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {

				HashMap<String, Object> re = JSON.parseObject(
						result.getData(), HashMap.class);
				if (re == null) {
					me_cash.setText(0.0+"");
				} else {
					me_cash.setText(re.get("balance") + "");
				}
			}
		});
	}


	/**
	 * 查询最新的版本信息
	 */
	private void getMyVersion(){
		HashMap <String,Object> dtoSearch = new HashMap<String, Object>();

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", com.alibaba.fastjson.JSON.toJSONString(dtoSearch));
		
		// 向服务器请求查询最新版本信息
		httpClient.versionQuery(params, new HttpProcessor(){

			@Override
			public void onSuccess(Result result) {
				
				HashMap<String, Object> versionInfo =  com.alibaba.fastjson.JSON.parseObject(result.getData(), HashMap.class);
				Integer versionNum = (Integer) versionInfo.get("versionNum");
				if (verCode<versionNum && verCode !=0) {
					 tvVersion.setText("检测到新版本");
				}else {
					tvVersion.setText("已是最新版");
				}
					
				
			}
		});
	}
	
	// 从服务器获取个人信息
	private void getMyInfoFromServer() {
		HashMap <String,Object> dtoSearch = new HashMap<String, Object>();

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", com.alibaba.fastjson.JSON.toJSONString(dtoSearch));
		
		// 获取个人信息
		httpClient.driverQuery(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {

				HashMap<String, Object> re =  com.alibaba.fastjson.JSON.parseObject(result.getData(), HashMap.class);
				
				setValueToView(re);
			}
		});

	}
	
	//// 修改是否推送个信的设置
	private void modifyGeTuiMes(){
		// The current value is captured as final, so the callback flips the state based on what
		// was true when the request was sent. The payload is built with ConfigUtil.gainPostdata
		// rather than plain JSON.
		final String ifGetui=if_getui.getText().toString();
		HashMap <String,Object> dtoSearch = new HashMap<String, Object>();

		DewellRequestParams params = new DewellRequestParams();
		if ("0".equals(ifGetui)) {
			dtoSearch.put("ifGetui", "1");
		}else {
			dtoSearch.put("ifGetui", "0");
		}
		
		params.put("postdata", com.solretia.tma.util.ConfigUtil.gainPostdata(dtoSearch));

		// 发起异步修改推送设置请求
		httpClient.updateIfGetui(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if ("0".equals(ifGetui)) {
						if_getui.setText("1");
						// Icon mapping matches setValueToView: ui_m12 for "1" and ui_m13 for "0".
						my_info3_img.setImageResource(R.drawable.ui_m12);
					}else {
						if_getui.setText("0");
						my_info3_img.setImageResource(R.drawable.ui_m13);
					}
				
			}


		});
	}
	////是否设置支付密码
	private void modifPasswoed(){
		// Works the same way as modifyGeTuiMes, but for the payment-password switch. A toast
		// appears only when the switch is turned off.
		final String ifPassword=if_password.getText().toString();
		HashMap <String,Object> dtoSearch = new HashMap<String, Object>();

		DewellRequestParams params = new DewellRequestParams();
		if ("0".equals(ifPassword)) {
			dtoSearch.put("ifPassword", "1");
		}else {
			dtoSearch.put("ifPassword", "0");
		}
		
		params.put("postdata", com.solretia.tma.util.ConfigUtil.gainPostdata(dtoSearch));

		// 发起异步修改支付密码开关请求
		httpClient.updateIfPassword(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if ("0".equals(ifPassword)) {
						if_password.setText("1");
						my_info4_img.setImageResource(R.drawable.ui_m12);
					}else {
						if_password.setText("0");
						my_info4_img.setImageResource(R.drawable.ui_m13);
						Toast.makeText(MyInfoNewActivity.this, "支付密码关闭!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/*获取邮约卡信息*/
	List<Oiztitle> OiztitleList;
	/**
	 * The card amount is shown only when the reply holds exactly one entry. Zero or several
	 * entries, or a null parse, display "0". Failures are handed to the base HttpProcessor
	 * handling without touching the view.
	 */
	public void getOizdatalist(){
		HashMap <String,Object> dtoSearch = new HashMap<String, Object>();

		dtoSearch.put("fromRow", OFFSET);
		dtoSearch.put("toRow", SIZE);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", com.alibaba.fastjson.JSON.toJSONString(dtoSearch));
		httpClient.getOizldata(params, new HttpProcessor(){
			@Override
			public void onSuccess(Result result) {
                             if (result!=null) {
               OiztitleList = com.alibaba.fastjson.JSON.parseArray(result.getData(), Oiztitle.class);
               if (OiztitleList != null && OiztitleList.size()==1) {
            	   me_youkaMoney.setText(OiztitleList.get(0).getTotalUseAmount().toString());
			}else {
				me_youkaMoney.setText("0");
			}
			}
			}
			@Override
			public void onFailure(int errorCode, String errorMessage, String errorData) {
				super.onFailure(errorCode, errorMessage, errorData);

			}
		});
	}
	// 服务器返回数据后设置到首页界面
	private void setValueToView(HashMap re) {
		// A null reply becomes an empty map. Every get then returns null, so the name and phone
		// views receive null text and the fields are cleared.
		if (re==null) {
			 re = new HashMap<String, Object>();
			
		}
		// 头像姓名,电话
		if (tvName != null)
			tvName.setText((String) re.get("name"));
		if (tvPhone != null)
			tvPhone.setText((String) re.get("phone"));
		
		

		platformId = (String) re.get("platformId");
		name = (String) re.get("name");
		phone = (String) re.get("phone");
		driverId = (Integer) re.get("driverId");
		vehicleNum = (String) re.get("vehicleNum");
		companyId = (Integer) re.get("companyId");
		companyNema = (String) re.get("companyNema");
		
		// Maps auditStatus to a label: "20" is certified, "30" is frozen, and "10" is unreviewed,
		// which also shows a non-empty uncheck reason. Any other status leaves the label
		// unchanged. The same head image is set in all three cases.
		if (tvAuditStatus != null && re.get("auditStatus") != null) {
			String status = (String) re.get("auditStatus");
			if ("20".equals(status)) {
				tvAuditStatus.setText("已认证");
				mainImg.setImageResource(R.drawable.head_img);
			
			} else if ("30".equals(status)) {
				tvAuditStatus.setText("已冻结");
				mainImg.setImageResource(R.drawable.head_img);
			} else if("10".equals(status)){
				tvAuditStatus.setText("未审核");
				mainImg.setImageResource(R.drawable.head_img);
				if(re.get("uncheck")!=null && !re.get("uncheck").equals("")){
					uncheck.setText((re.get("uncheck").toString()));
				}
			}
		}

		//// 是否推送入职推荐,或者个信
		if (if_getui!=null && re.get("ifGetui")!=null) {
			if ("0".equals((String)re.get("ifGetui"))) {
				if_getui.setText("0");
				my_info3_img.setImageResource(R.drawable.ui_m13);
			}else {
			if_getui.setText("1");
			my_info3_img.setImageResource(R.drawable.ui_m12);
			}
		}
		//// 支付密码
		if (if_password!=null && re.get("ifPassword")!=null) {
			if ("0".equals((String)re.get("ifPassword"))) {
				if_password.setText("0");
				my_info4_img.setImageResource(R.drawable.ui_m13);
			}else {
			if_password.setText("1");
			my_info4_img.setImageResource(R.drawable.ui_m12);
			}
		}

		
	}
	



     
	@Override//接收另一个界面的回传值
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are handled. Request 101 comes from the password image. A "Y"
		// flag calls modifPasswoed, which at that point finds if_password not "0" and so sends
		// "0".
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 101:
				String flag = data.getStringExtra("flag");//获取传越过来的检验安全码的标志是Y或者是N
				if (flag.equals("Y")) {
					modifPasswoed();
					
				}
				break;

			default:
				break;
			}
		}
		
	}



}
