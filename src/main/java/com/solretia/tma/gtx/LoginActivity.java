/*
 * Runs the sign-in screen that opens the app. onCreate reads the package and device details, wires
 * the form and its links, starts the push, analytics, update and location services, asks for
 * runtime permissions, and logs in at once when the "driver_info" preferences hold both a login
 * name and a password. login and onActivityResult build the same request: the credentials plus a
 * JSON device-info string, sent through the inherited httpClient. On success the server data
 * becomes extras for MainActivity and this screen finishes. Failure code 160 opens
 * VerCodeLoginActivity instead, and its result code 30 sends a second login that also carries a
 * verify code.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.gtx.ui.DbManager;
import com.solretia.tma.view.Result;
import com.igexin.sdk.PushManager;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * A login screen that offers login via user id/password.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Requested together by requestRxPermissions before any automatic login; the grant outcome
	 * only affects when the database is initialised, not whether login runs.
	 */
	static final String[] PERMISSIONS = new String[] {
		Manifest.permission.READ_SMS,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	// UI references.
	private EditText mUidView;
	private EditText mPasswordView;
	private TextView forgotPwdView;
	private Button mSignInButton;

	private LinearLayout uidLayout;
	private LinearLayout pwdLayout;
	private LinearLayout regFpwdLayout;
    private TextView register;
	/**
	 * Filled once by getSoftwareInfo at the start of onCreate, then copied into the deviceInfo
	 * JSON of every login request, so they must be set before login or onActivityResult runs.
	 */
	private Integer verCode;
	private String verName;
	private String phoneModel;
	private String sdkVersion;
	private String androidRelease;
    /**
     * Credentials last sent. login overwrites them from the text fields, and onActivityResult
     * overwrites them from the returned intent; verifyCode is only set on that second path.
     */
    private String loginName;
    private String password;
	private String verifyCode;

	private static final int GUIDE_HINT = 2;
	private static final int LOGO_DOWN_DISTANCE = 150;
	private static final int START_ANIMATION = 10001;
	private static final int STAY_MILLS = 1000;
	private TextView appVersionTextView;
	private boolean needShowAnimation = true;
	Animation inpUpTranslateAnimation = new TranslateAnimation(0, 0, 30, 0);
	Animation upTranslateAnimation;
	Animation showAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	AnimationSet logoAnimationSet = new AnimationSet(false);
	AnimationSet inpAnimationSet = new AnimationSet(false);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
			getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
        // Must run before the version label below is filled, because verName is read there.
        getSoftwareInfo();
		UmengUpdateAgent.setUpdateOnlyWifi(false); //是否仅在WiFi下自动检测
		UmengUpdateAgent.setDeltaUpdate(false); //差量更新
		// The update check starts on every network type, not only WiFi, and downloads full
		// packages rather than deltas.
		UmengUpdateAgent.update(this); //检查更新
		// Set up the login form.
		mUidView = (EditText) findViewById(R.id.uid);
        mPasswordView = (EditText) findViewById(R.id.password);
        forgotPwdView = (TextView) findViewById(R.id.forget_pwd);
        uidLayout = (LinearLayout) findViewById(R.id.login_uid_inp_layout);
        pwdLayout = (LinearLayout) findViewById(R.id.login_pwd_inp_layout);
        regFpwdLayout = (LinearLayout) findViewById(R.id.register_fpwd_hint_layout);
			mSignInButton = (Button) findViewById(R.id.sign_in_button);
			appVersionTextView = (TextView) findViewById(R.id.driver_app_version);
			appVersionTextView.setText("版本号：" + verName);
        forgotPwdView.setOnClickListener(new OnClickListener() {			@Override
			public void onClick(View v) {
				Intent fpwdIntent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(fpwdIntent);
			}		});
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent regIntent = new Intent(LoginActivity.this, PreRegisterActivity.class);
                startActivity(regIntent);
            }
        });
		mSignInButton.setOnClickListener(new OnClickListener() {			@Override
			public void onClick(View view) {				login(true);			}		});
			// 开启个推服务
			Log.d("GeTui", "initializing GeTui sdk...");
			// The push SDK is initialised and switched on here; its client id is sent to the
			// server only after a successful login, through updateClientId.
			PushManager.getInstance().initialize(getApplicationContext());
			PushManager.getInstance().turnOnPush(getApplicationContext());
			Log.d("UMeng", "initializing UMeng sdk...");
			MobclickAgent.updateOnlineConfig(this.getApplicationContext());

			// 开启位置信息服务
			Intent locationServiceIntent = new Intent(this, LocationService.class);
			startService(locationServiceIntent);

			// These locals shadow the credential fields. When both keys are present the form is
			// filled and login(false) runs without a button press; if either is missing the form
			// stays empty and nothing is sent.
			SharedPreferences pref = getSharedPreferences("driver_info", MODE_PRIVATE);
			String loginName = pref.getString("loginName", null);
			String password = pref.getString("password", null);
		// Called before the automatic login, so the permission prompt and the login request run
		// side by side rather than one after the other.
		requestRxPermissions();
			Log.i("SharedPreferences", "loginName: " + loginName);
			if(null != loginName && null != password) {				mUidView.setText(loginName);				mPasswordView.setText(password);
				login(false);			}
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }


	}
	/**
	 * The callback gets a single Boolean for the whole set and calls DbManager.init_db whatever
	 * its value, so the database is set up whether or not every permission was granted.
	 */
	private void requestRxPermissions(){		RxPermissions rxPermissions=new RxPermissions(this);
		rxPermissions
			.request(PERMISSIONS)
			.subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean granted) {
					DbManager.init_db(LoginActivity.this, true);				}			});
	}

	/**
	 * Runs inside each login success callback, before MainActivity is started; passes null as its
	 * only argument.
	 */
	private void updateClientId() {
		httpClient.updateGeTuiId(null);	}

	/**
	 * reqInput is true for a button press and false for the automatic login from saved
	 * preferences; it goes unchanged to httpClient.login along with the progress text.
	 */
	private void login(boolean reqInput) {		loginName = mUidView.getText().toString();
		password = mPasswordView.getText().toString();
		Map<String, Object> deviceInfoParamsMap = new HashMap<>();
		deviceInfoParamsMap.put("verName", verName);
		deviceInfoParamsMap.put("verCode", verCode);
		deviceInfoParamsMap.put("phoneModel", phoneModel);
		deviceInfoParamsMap.put("sdkVersion", sdkVersion);
		deviceInfoParamsMap.put("androidRelease", androidRelease);
		// The device details travel as one JSON string value under "deviceInfo", for example
		// {"verName":"1.0","verCode":3,...}, not as separate keys of the outer map.
		String deviceInfo = JSON.toJSONString(deviceInfoParamsMap);
        Map<String, Object> logParamsMap = new HashMap<>();
		logParamsMap.put("loginName", loginName);
		logParamsMap.put("password", password);
		logParamsMap.put("deviceInfo", deviceInfo);
		httpClient.login(logParamsMap, reqInput, "正在\t登录...", new HttpProcessor() {			@Override
			public void onSuccess(Result result) {
                updateClientId();
				// The result data is parsed as a JSON object. Every field but app_ver_code is cast
				// straight to String; app_ver_code is joined to an empty string, so a number such
				// as 12 becomes "12" and a missing value becomes "null".
				HashMap resultMap = JSON.parseObject(result.getData(), HashMap.class);
                String auditStatus = (String)resultMap.get("auditStatus");
                String versionUpdate = (String)resultMap.get("versionUpdate");
                String versionTsUpdate = (String)resultMap.get("versionTsUpdate");
                String versionUrl = (String)resultMap.get("versionUrl");
                String versionLoginInfo = (String)resultMap.get("loginInfo");
                String versionCode = ""+resultMap.get("app_ver_code");
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("auditStatus",auditStatus);
                intent.putExtra("versionTsUpdate",versionTsUpdate);
                intent.putExtra("versionUpdate",versionUpdate);
                intent.putExtra("versionUrl",versionUrl);
                intent.putExtra("versionCode",versionCode);
                intent.putExtra("loginInfo",versionLoginInfo);
                startActivity(intent);
            
                // Finishing removes the login screen from the back stack, so leaving MainActivity
                // does not land here again.
                LoginActivity.this.finish();			}
			@Override
			public void onAfterFailure(int ret, String msg, String data) {
				// Code 0 clears only the password field; codes other than 0 and 160 leave the form
				// untouched.
				if(ret == 0) {
					mPasswordView.setText("");
				} else if (ret == 160) { //进入动态密码登录验证界面
					Intent intent = new Intent(LoginActivity.this,
							VerCodeLoginActivity.class);
					// The failure data supplies the loginName and password handed to the
					// verification screen. Request code 200 is not checked on return;
					// onActivityResult reacts only to result code 30.
					HashMap resultMaps = JSON.parseObject(data, HashMap.class);
					Bundle resultBundle = new Bundle();
					String nameRes = (String) resultMaps.get("loginName");
					String passworRes = (String) resultMaps.get("password");
					resultBundle.putString("result", "我是从LoginActivity传递过来的参数");
					resultBundle.putString("loginName", nameRes);
					resultBundle.putString("password", passworRes);

					intent.putExtras(resultBundle);
					startActivityForResult(intent, 200);
				}
			}
        });
    }

	/**
	 * Reads versionCode and versionName of this package and three Build values; Build.VERSION.SDK
	 * is the API level as a string, for example "28".
	 */
	private void getSoftwareInfo() {
		PackageManager pm = getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		verCode = info.versionCode;
		verName = info.versionName;
		sdkVersion = android.os.Build.VERSION.SDK;
		phoneModel = android.os.Build.MODEL;
		androidRelease = android.os.Build.VERSION.RELEASE;
	}



	/**
	 * Result code 30 from the verification screen carries loginName, password and verifyCode. The
	 * request repeats login's map with a verifyCode key added and always passes true for reqInput.
	 * Its callbacks match login's, so another 160 reopens the verification screen. Any other
	 * result code goes only to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 不同的resultCode回调结果不同会做不同的处理
		// resultCode=30，此时表示从被调Activity返回
		if (resultCode == 30) {
			loginName = data.getStringExtra("loginName").toString();
			password = data.getStringExtra("password").toString();
			verifyCode = data.getStringExtra("verifyCode").toString();
			Map<String, Object> deviceInfoParamsMap = new HashMap<>();
			deviceInfoParamsMap.put("verName", verName);
			deviceInfoParamsMap.put("verCode", verCode);
			deviceInfoParamsMap.put("phoneModel", phoneModel);
			deviceInfoParamsMap.put("sdkVersion", sdkVersion);
			deviceInfoParamsMap.put("androidRelease", androidRelease);
			String deviceInfo = JSON.toJSONString(deviceInfoParamsMap);
			Map<String, Object> logParamsMap = new HashMap<>();
			logParamsMap.put("loginName", loginName);
			logParamsMap.put("password", password);
			logParamsMap.put("deviceInfo", deviceInfo);
			logParamsMap.put("verifyCode", verifyCode);
            httpClient.login(logParamsMap, true, "正在\t登录...", new HttpProcessor() {				@Override
				public void onSuccess(Result result) {
                    updateClientId();
					HashMap resultMap = JSON.parseObject(result.getData(), HashMap.class);
					String auditStatus = (String)resultMap.get("auditStatus");
					String versionUpdate = (String)resultMap.get("versionUpdate");
					String versionTsUpdate = (String)resultMap.get("versionTsUpdate");
					String versionUrl = (String)resultMap.get("versionUrl");
					String versionLoginInfo = (String)resultMap.get("loginInfo");
					String versionCode = ""+resultMap.get("app_ver_code");
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					intent.putExtra("auditStatus",auditStatus);
					intent.putExtra("versionTsUpdate",versionTsUpdate);
					intent.putExtra("versionUpdate",versionUpdate);
					intent.putExtra("versionUrl",versionUrl);
					intent.putExtra("versionCode",versionCode);
					intent.putExtra("loginInfo",versionLoginInfo);
					startActivity(intent);
					LoginActivity.this.finish();				}
				@Override
				public void onAfterFailure(int ret, String msg, String data) {
					if(ret == 0) {
						mPasswordView.setText("");
					} else if (ret == 160) { //进入动态密码登录验证界面
						Intent intent = new Intent(LoginActivity.this,
								VerCodeLoginActivity.class);
						HashMap resultMaps = JSON.parseObject(data, HashMap.class);
						Bundle resultBundle = new Bundle();
						String nameRes = (String) resultMaps.get("loginName");
						String passworRes = (String) resultMaps.get("password");
						resultBundle.putString("result", "我是从MainActivity传递过来的参数");
						resultBundle.putString("loginName", nameRes);
						resultBundle.putString("password", passworRes);

						intent.putExtras(resultBundle);
						startActivityForResult(intent, 200);
					}
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
