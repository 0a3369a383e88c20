/*
 * Hosts five bottom tabs after login. Each RadioButton is paired with a TabHost tag whose content
 * is its own activity, and onCheckedChanged switches the tab and recolours the labels so that only
 * the chosen one shows the highlight colour. Audit and version fields arrive as extras from the
 * login screen. A "JUMP_TO_PAGE" extra picks the first tab in initData, and onStartData checks it
 * again on every resume, then blanks it so each jump happens once. onNewIntent stores a newly
 * delivered intent so that a jump can also be requested while the activity is alive. A static
 * reference exposes the live instance through getMainActivity.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.solretia.tma.dialog.ResultDialog;
import com.solretia.tma.gtx.ui.UpdateDialogss;
import com.solretia.tma.util.CheckV;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{

    // Tab标识
    private static final String ORDER_LIST_TAB = "order_list";
    /**
     * Tags that link each RadioButton to its tab; initData, onCheckedChanged and onStartData all
     * select tabs by these strings, never by index.
     */
    private static final String HOME_TAB = "home_tab";
    private static final String PERSON_TAB = "person_tab";
    private static final String INDEX_TAB = "index_tab";
    private static final String DELIVERY_TAB = "delivery_tab";

    // Tab主机
    private TabHost mTabHost;
    // 定义Tab对应的Intent
    private Intent mOrderListIntent;
    /**
     * Kept as fields so onStartData can later add extras (dept, dest, DELIVERY_FRESH) to the home
     * and delivery intents.
     */
    private Intent mHomeIntent;
    private Intent mPersonIntent;
    private Intent mIndexIntent;
    private Intent mDeliveryIntent;
    private RadioButton indexRb, orderListRb, homeRb, personRb, deliveryRb;

    /**
     * Copied from the login screen's extras in onCreate; a missing extra leaves the field null
     * rather than keeping these defaults.
     */
    private String auditStatus = "";
    private Integer verCode;
    private String verName;
    private String versionUrl = "";
    private String versionUpdate = "";
    private String versionTsUpdate = "";
    private String versionLoginInfo = "";
    private String versionCode = "";
    private String colseUpdateHint = "N";
    /**
     * Set at the end of onCreate and cleared in onDestroy, so getMainActivity returns null before
     * creation and after destruction.
     */
    private static MainActivity mActivity;

    // 创建Activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. getStringExtra returns null for a missing key
        // without throwing, so the fallback values in the catch apply only if reading the intent
        // itself throws.
        try {
            auditStatus = getIntent().getStringExtra("auditStatus"); //0待业务审核 1待财务审核 2业务审核通过 3业务审核未通过 4财务审核通过 5财务审核未通过
            versionUrl = getIntent().getStringExtra("versionUrl");
            versionUpdate = getIntent().getStringExtra("versionUpdate");
            versionTsUpdate = getIntent().getStringExtra("versionTsUpdate");
            versionCode = getIntent().getStringExtra("versionCode");
            versionLoginInfo = getIntent().getStringExtra("loginInfo");
        } catch (Exception e) {
            auditStatus = "10";
            versionUrl = "";
            versionUpdate = "N";
            versionTsUpdate = "N";
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 获取Tab主机
        initView();
        // 设置初始页
        initData();
        // The version name and code come from CheckV after the tabs are built; they are not taken
        // from the login extras.
        CheckV checkV = new CheckV(MainActivity.this);
        verName = checkV.getSoftwareInfo();
        verCode = checkV.getVerCode();
        mActivity = this;
    }

    /**
     * 当有配置发生变化的时候回调
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume, including the first one after onCreate, so a
        // pending JUMP_TO_PAGE is applied each time the screen comes back.
        onStartData();
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics session covers the time
        // this activity is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The null check lets a second destroy call skip clearing the static reference; both
        // branches still call super.onDestroy.
        if(mActivity==null){
            super.onDestroy();
            return;
        }
        mActivity = null;
        super.onDestroy();
    }

    private void initView() {
        // Each tab's content is a separate activity; these intents are handed to the TabHost in
        // initData.
        mTabHost = getTabHost();
        mIndexIntent = new Intent(this, ResourceListActivity.class);
        mHomeIntent = new Intent(this, MyServeColumnActivity.class);
        mOrderListIntent = new Intent(this, MainPageActivity.class);
        mDeliveryIntent = new Intent(this, DeliveryListActivity.class);
        mPersonIntent = new Intent(this, MyInfoNewActivity.class); 	// 设置Intent
        indexRb = (RadioButton)findViewById(R.id.radio_index);
        homeRb = (RadioButton)findViewById(R.id.radio_home);
        orderListRb = (RadioButton)findViewById(R.id.radio_order_list);
        deliveryRb = (RadioButton)findViewById(R.id.radio_delivery_list);
        personRb = (RadioButton)findViewById(R.id.radio_person_info);
    }

    private void initData() {
        indexRb.setOnCheckedChangeListener(this);
        homeRb.setOnCheckedChangeListener(this);
        orderListRb.setOnCheckedChangeListener(this);
        deliveryRb.setOnCheckedChangeListener(this);
        personRb.setOnCheckedChangeListener(this);
        // Drawables are resized before the tabs are added; each button's top icon is shrunk once
        // here.
        editDrawable(indexRb);
        editDrawable(homeRb);
        editDrawable(orderListRb);
        editDrawable(personRb);
        editDrawable(deliveryRb);
        // Tabs are added in the order index, home, order list, person, delivery. Selection always
        // goes by tag, so this order does not decide which tab a button shows.
        mTabHost.addTab(buildTabSpec(INDEX_TAB, mIndexIntent));
        mTabHost.addTab(buildTabSpec(HOME_TAB, mHomeIntent));
        mTabHost.addTab(buildTabSpec(ORDER_LIST_TAB, mOrderListIntent));
        mTabHost.addTab(buildTabSpec(PERSON_TAB, mPersonIntent));
        mTabHost.addTab(buildTabSpec(DELIVERY_TAB, mDeliveryIntent));

		// setChecked fires onCheckedChanged, which already switches the tab and sets the colours;
		// the following setCurrentTabByTag selects the same tag again. A missing or unknown value
		// falls back to the index tab.
		String jumpToPage = getIntent().getStringExtra("JUMP_TO_PAGE");
        if (HOME_TAB.equals(jumpToPage)) {
        	homeRb.setChecked(true);
        	mTabHost.setCurrentTabByTag(HOME_TAB);
        } else if (ORDER_LIST_TAB.equals(jumpToPage)) {
            orderListRb.setChecked(true);
            mTabHost.setCurrentTabByTag(ORDER_LIST_TAB);
		} else if (DELIVERY_TAB.equals(jumpToPage)) {
			deliveryRb.setChecked(true);
			mTabHost.setCurrentTabByTag(DELIVERY_TAB);
		} else if (PERSON_TAB.equals(jumpToPage)) {
			personRb.setChecked(true);
			mTabHost.setCurrentTabByTag(PERSON_TAB);
		} else {
			indexRb.setChecked(true);
			mTabHost.setCurrentTabByTag(INDEX_TAB);
		}
    }

    /**
     * 创建TabSpec
     *
     * @param tag    每个Tab的标识
     * @param intent 每个Tab对应的Actiovity
     * @return
     */
    private TabHost.TabSpec buildTabSpec(String tag, Intent intent) {
        // The indicator is an empty label because the RadioButtons serve as the visible tab bar.
        TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
        // 设置Tab的指示器
        spec.setContent(intent).setIndicator("");
        return spec;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calls with isChecked false are ignored, so only the button being selected switches the
        // tab; each case paints exactly one label in the highlight colour and the other four grey.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_index:
                    mTabHost.setCurrentTabByTag(INDEX_TAB);
                    personRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    homeRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    orderListRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    indexRb.setTextColor(getResources().getColor(R.color.main_btn_bule));
                    deliveryRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    break;
                case R.id.radio_home:
                    mTabHost.setCurrentTabByTag(HOME_TAB);
                    homeRb.setTextColor(getResources().getColor(R.color.main_btn_bule));
                    orderListRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    personRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    indexRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    deliveryRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    break;
                case R.id.radio_order_list:
                    mTabHost.setCurrentTabByTag(ORDER_LIST_TAB);
                    orderListRb.setTextColor(getResources().getColor(R.color.main_btn_bule));
                    homeRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    personRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    indexRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    deliveryRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    break;
                case R.id.radio_delivery_list:
                    mTabHost.setCurrentTabByTag(DELIVERY_TAB);
                    personRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    homeRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    orderListRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    indexRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    deliveryRb.setTextColor(getResources().getColor(R.color.main_btn_bule));
                    break;
                case R.id.radio_person_info:
                    mTabHost.setCurrentTabByTag(PERSON_TAB);
                    personRb.setTextColor(getResources().getColor(R.color.main_btn_bule));
                    homeRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    orderListRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    indexRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    deliveryRb.setTextColor(getResources().getColor(R.color.gray_button_circle));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 修改RadioButton上面的Drawable的尺寸
     */
    @SuppressWarnings("deprecation")
    private void editDrawable(RadioButton rb) {
        //获取RadioButton上的图片对象，此处获取的是一个数组，有四个元素，按照左上右下的顺序获取边上的图片。
        Drawable[] drawables = rb.getCompoundDrawables();
		// Index 1 is the top drawable. Its right and bottom bounds shrink by 40 pixels, so bounds
		// 0,0,100,100 become 0,0,60,60; the other three drawables are passed back unchanged.
		drawables[1].setBounds(drawables[1].getBounds().left, drawables[1].getBounds().top,
				drawables[1].getBounds().right - 40, drawables[1].getBounds().bottom - 40);
        //设置RadioButton上边图片的大小，setBounds（）的四个参数分别为要设置图片的左上右下四点的坐标。
        rb.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        //设置RadioButton图片的位置，其顺序依次为左上右下。
    }

    /**
     * Returns the instance stored by onCreate, or null when none is alive.
     */
    public static Activity getMainActivity(){
        return mActivity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onStartData, which runs in the onResume that follows,
        // see the new JUMP_TO_PAGE and the dept and dest extras.
        setIntent(intent);//必须要调用这句
    }

    /**
     * Unlike initData, an empty or unknown JUMP_TO_PAGE leaves the current tab as it is. The home
     * case copies dept and dest onto the home tab's intent before switching.
     */
    private void onStartData() {
        String jumpToPage = getIntent().getStringExtra("JUMP_TO_PAGE");
        if (HOME_TAB.equals(jumpToPage)) {
            homeRb.setChecked(true);
            String dept = getIntent().getStringExtra("dept");
            String dest = getIntent().getStringExtra("dest");
            mHomeIntent.putExtra("dept", dept);
            mHomeIntent.putExtra("dest", dest);
            mTabHost.setCurrentTabByTag(HOME_TAB);
        } else if (INDEX_TAB.equals(jumpToPage)) {
            indexRb.setChecked(true);
            mTabHost.setCurrentTabByTag(INDEX_TAB);
        } else if (ORDER_LIST_TAB.equals(jumpToPage)) {
            orderListRb.setChecked(true);
            mTabHost.setCurrentTabByTag(ORDER_LIST_TAB);
        } else if (DELIVERY_TAB.equals(jumpToPage)) {
            // DELIVERY_FRESH is set to "delivery_fresh" only around the switch and reset to an
            // empty string right after, so later selections of the tab do not carry the refresh
            // flag.
            mDeliveryIntent.putExtra("DELIVERY_FRESH", "delivery_fresh");
            deliveryRb.setChecked(true);
            mTabHost.setCurrentTabByTag(DELIVERY_TAB);
            mDeliveryIntent.putExtra("DELIVERY_FRESH", "");
        } else if (PERSON_TAB.equals(jumpToPage)) {
            personRb.setChecked(true);
            mTabHost.setCurrentTabByTag(PERSON_TAB);
        }
        // Blanking the extra makes each jump one-shot; later resumes leave the chosen tab alone
        // until a new intent arrives.
        getIntent().putExtra("JUMP_TO_PAGE", "");
    }

    private class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 当接收到广播时，如果Action为jc_order_refresh，作相应处理
            if(intent.getAction().equals("jc_order_refresh")){
                try {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    runnable.run();
                } catch (Exception e) {
                }
            }
        }
    }

    private void ifMesInfo() {
        new ResultDialog(this, new ResultDialog.ResultDialogListener() {
            @Override
            public void resultDialog() {
                auditStatus = "";
                personRb.performClick();
            }
        }, "去完善").show("您的基础信息还未认证，请到‘我的’中去完善‘我的车辆’和‘我的信息’后，联系客服！", null);
    }

    private void verUpdate() {
        Intent intent = new Intent();
        intent.putExtra("versionUrl", versionUrl);
        intent.setClass(this, UpdateDialogss.class);
        MainActivity.this.startActivity(intent);
    }

}
