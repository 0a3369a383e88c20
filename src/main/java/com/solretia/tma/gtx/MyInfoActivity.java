/*
 * Shows the signed-in driver's profile and lets them edit and resubmit it, in either a personal
 * (GR) or company (GS) form. onCreate binds the views and calls getMyInfo, which fetches the
 * profile; setNewValue then fills the fields, loads the three certificate images and keeps the
 * values in the last* fields, and only after that is the catalog list fetched and built into the
 * spinner. The update, submit and cancel buttons move between view and edit states through
 * switchToEdit: submit checks the input, sends it, and on success redraws from the server reply,
 * while cancel writes the last* values back. A finished upload refetches the profile through the
 * handler, and logout wipes the stored driver preferences and returns to the login screen.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.dialog.ConfirmDialog;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.RestClient;
import com.solretia.tma.util.UploadUtil;
import com.solretia.tma.view.Catalog;
import com.solretia.tma.view.DriverInfo;
import com.solretia.tma.view.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Pattern;

public class MyInfoActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener{

	/**
	 * Static and reused, so a quick run of validation messages replaces the text of one toast
	 * instead of queuing several toasts.
	 */
	private static Toast mToast;

	private EditText nameEditText;
	private EditText phoneEditText;
	private EditText idNumEditText;
	private EditText carNumEditText;
	private TextView balanceView;
	private EditText frameNumEditText;
	private EditText rfNumEditText;
	private EditText ocNumEditText;

	private Button updateButton;
	private Button submitButton;
	private Button cancelButton;

	private Spinner catalogSpinner;
	private TextView catalogTextView;

	private DriverApplication dApplication;

	private LinearLayout lcButtonGroup;
	private LinearLayout iuButtonGroup;


	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	/**
	 * Server values from the last load or save, used by cancel to undo edits; in company mode
	 * setNewValue updates only lastName and lastIdNum.
	 */
	private String lastName,lastIdNum,lastCarNum,lastFrameNum,lastRfNum,lastOcNum;
	/**
	 * Catalog id from the last personal-mode load; used to pick the spinner item and as the
	 * fallback when the spinner has no selection.
	 */
	private Integer catalogId;
	/**
	 * The same list object the spinner adapter holds, with the blank entry at index 0, so its
	 * indices match spinner positions.
	 */
	private List<Catalog> spinnerCatalogList;

	private ImageView idcard;
	private ImageView car;
	private ImageView tax;

	private Uri photoUri;

	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);

		resources=this.getApplication().getResources();

		nameEditText = (EditText) this.findViewById(R.id.my_info_name_edit_text);
		carNumEditText = (EditText) this.findViewById(R.id.my_info_car_num_edit_text);
		idNumEditText = (EditText) this.findViewById(R.id.my_info_id_num_edit_text);
		phoneEditText = (EditText) this.findViewById(R.id.my_info_phone_edit_text);
		frameNumEditText = (EditText) this.findViewById(R.id.my_info_car_frame_num_edit_text);
		rfNumEditText = (EditText) this.findViewById(R.id.my_info_rf_num_edit_text);
		catalogTextView = (TextView) this.findViewById(R.id.my_info_catalog_text_view);
		catalogSpinner = (Spinner) this.findViewById(R.id.my_info_catalog_spinner);

		idcard=(ImageView)findViewById(R.id.id_card_img);
		car=(ImageView)findViewById(R.id.id_card3_img);
		tax=(ImageView)findViewById(R.id.id_card2_img);
		
		dApplication = (DriverApplication) this.getApplication();
		lcButtonGroup = (LinearLayout) this.findViewById(R.id.logout_comment_button_group);
		iuButtonGroup = (LinearLayout) this.findViewById(R.id.info_update_button_group);

		// Runs before the listeners are set up; the reply arrives through the callback, so the
		// views can be filled later.
		getMyInfo();

		final ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void confirmDialog() {
				logout();
			}
		});
		//评论详情
		Button commentDetailButton = (Button) this.findViewById(R.id.my_info_comment_detail_button);
		commentDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyInfoActivity.this, CommentActivity.class);
				MyInfoActivity.this.startActivity(intent);
			}
		});

		//修改个人信息
		updateButton = (Button) this.findViewById(R.id.my_info_update_info_button);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateButton.setVisibility(View.GONE);
				switchToEdit(true); //显示保存,取消按钮
			}
		});

		//更新个人信息提交
		submitButton = (Button) this.findViewById(R.id.my_info_update_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String name = nameEditText.getText().toString();
				final String carNum = carNumEditText.getText().toString();
				final String idNum = idNumEditText.getText().toString();
				final String frameNum = frameNumEditText.getText().toString();
				final String rfNum = rfNumEditText.getText().toString();
				// If the spinner has no selection yet, for example because the catalog list has
				// not arrived, the loaded catalogId is sent unchanged. Choosing the blank first
				// entry sends its id, which is never set.
				final Integer selectedCatalogId = catalogSpinner.getSelectedItem() == null ? catalogId : ((Catalog) catalogSpinner.getSelectedItem()).getId();
				TextView tv=(TextView)findViewById(R.id.my_info_name_tv);
				String userType="";

				// Company mode is read from the label text that setNewValue writes for GS users,
				// so this string must match that one exactly.
				if(tv.getText().toString().equals("公司名称：")){
					// 公司认证
					userType="GS";
					if(strIsBlank(name)){
						showMessage("未输入公司名称。", 700);
						return;
					}else if(name.length()<2){
						showMessage("公司名称输入过短", 700);
						return;
					}

					if(strIsBlank(idNum)){
						showMessage("未输入税号。", 700);
						return;
					}
				}else{
					userType="GR";
					if(strIsBlank(name)){
						showMessage("未输入姓名。", 700);
						return;
					}else if(name.length()<2){
						showMessage("姓名输入过短", 700);
						return;
					}

					if(strIsBlank(carNum)){
						showMessage("未输入车牌号。", 700);
						return;
					}
					if(strIsBlank(idNum)){
						showMessage("未输入身份证号。", 700);
						return;
					}else{
						//身份证号码（15位、18位数字），最后一位可能为数字或字符X
						if(!Pattern.compile("([0-9]{17}([0-9]|X|x))|([0-9]{15})").matcher(idNum).matches()){
							showMessage("身份证格式填写不正确。", 700);
							return;
						}
					}
					if(strIsBlank(frameNum)){
						showMessage("未输入车架号。", 700);
						return;
					}
				}

				// The oc number is not read from any field; lastOcNum, as last loaded, is sent
				// back. On success the reply redraws the views and ends edit mode, so the last*
				// fields now hold the saved values.
				httpClient.setDriverInfo(userType, name, carNum, idNum, frameNum, lastOcNum, rfNum, selectedCatalogId, new HttpProcessor() {
					@Override
					public void onSuccess(Result result) {
						final DriverInfo driverInfo = JSON.parseObject(result.getData(), DriverInfo.class);
						if (null != driverInfo) {
							setNewValue(driverInfo);
							switchToEdit(false);
						}
					}
				});
			}
		});

		//取消修改个人信息
		cancelButton = (Button) this.findViewById(R.id.my_info_update_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateButton.setVisibility(View.VISIBLE);
				backUpLastValueToView();
				switchToEdit(false);
			}
		});

		//退出登录
		Button logoutButton = (Button) this.findViewById(R.id.driver_log_out_button);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.show("确认注销？");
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
		MobclickAgent.onPause(this);
	}

	/**
	 * The length argument is passed straight to Toast as its duration and only applies when the
	 * toast is first created; later calls change only the text.
	 */
	private void showMessage(String message, int length) {
		if (null == mToast) {
			mToast = Toast.makeText(this, message, length);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	//获取个人信息
	private void getMyInfo() {
		httpClient.getCurrentDriverInfo(new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				final DriverInfo myDriverInfo = JSON.parseObject(result.getData(), DriverInfo.class);
				if (null != myDriverInfo) {
					setNewValue(myDriverInfo);
				}
				setCatalogSpinner();
			}
		});
	}

	//加载物品分类
	private void setCatalogSpinner(){
		httpClient.getCatalogList(new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				// Each parse gives a new list, so refetching does not stack up blank entries; on
				// failure the spinner keeps whatever adapter it had.
				spinnerCatalogList = JSON.parseArray(result.getData(), Catalog.class);
				loadCatalogSpinner(spinnerCatalogList);
			}

			@Override
			public void onFailure(int code, String message, String data) {
			}
		});
	}

	//添加下拉框
	private void loadCatalogSpinner(List<Catalog> list) {
		if (null == list) {
			return;
		}
		//增加一个空值
		Catalog emptyCatalog = new Catalog();
		emptyCatalog.setName("未选择分类");
		list.add(0, emptyCatalog);

		ArrayAdapter<Catalog> adapter = new ArrayAdapter<Catalog>(this.getApplicationContext(), R.layout.simple_spinner_item, list) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				if (convertView== null) {
					// Inflates the drop-down row only when there is no row to recycle; a recycled
					// row just gets its label text replaced.
					convertView = getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.spinner_item_label);
				Catalog catalog = getItem(position);
				tv.setText(catalog.toString());
				return convertView;
			}
		};
		catalogSpinner.setAdapter(adapter);
		// Selection is applied here, once the adapter exists, using the catalogId set by the
		// earlier profile load.
		setSpinnerSlt(catalogId);
	}

	//设置选中项，未找到时选中第一项
	private void setSpinnerSlt(Integer catalogId) {
		int selected=0;
		for(int i=0;spinnerCatalogList!=null&&i<spinnerCatalogList.size();i++){
			Catalog temp=spinnerCatalogList.get(i);
			if(temp!=null&&temp.getId()!=null&&temp.getId().equals(catalogId)){
				selected=i;
				break;
			}
		}
		catalogSpinner.setSelection(selected);
	}

	//设置个人信息
	private void setNewValue(DriverInfo driverInfo) {
		if (null == driverInfo) {
			driverInfo = new DriverInfo();
		}

		// Each image is tried from its local path first; if that gives no bitmap, a placeholder is
		// shown when there is no server name, else the image is fetched from the server's /app/
		// path into the view.
		Bitmap taxbitmap=BitmapFactory.decodeFile(driverInfo.getTaxPath());
		Bitmap carbitmap=BitmapFactory.decodeFile(driverInfo.getCarPath());
		Bitmap idcardbitmap=BitmapFactory.decodeFile(driverInfo.getIdcardPath());

		UploadUtil uploadUtil=UploadUtil.getInstance();
		if(idcardbitmap==null){
			if(driverInfo.getIdcardName()==null)
				idcard.setBackgroundDrawable(resources.getDrawable(R.drawable.pi));
			else{
				uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", driverInfo.getIdcardName(), idcard);
			}
		}else{
			idcard.setImageBitmap(idcardbitmap);
		}

		if(carbitmap==null){
			if(driverInfo.getCarName()==null)
				car.setBackgroundDrawable(resources.getDrawable(R.drawable.pi));
			else{
				uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", driverInfo.getCarName(), car);
			}
		}else{
			car.setImageBitmap(carbitmap);
		}

		if(taxbitmap==null){
			if(driverInfo.getTaxName()==null)
				tax.setBackgroundDrawable(resources.getDrawable(R.drawable.pi));
			else{
				uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", driverInfo.getTaxName(), tax);
			}
		}else{
			tax.setImageBitmap(taxbitmap);
		}

		// The GS branch relabels the screen for a company, showing the tax number in the id field,
		// and hides the car, frame, rf and catalog views. The labels set here are what submit and
		// switchToEdit test later.
		if(driverInfo.getUserType().equals("GS")){
			//公司用户
			String taxNum=driverInfo.getTaxNum();
			lastName=driverInfo.getName();
			lastIdNum=taxNum;
			TextView tView=(TextView)findViewById(R.id.my_info_name_tv);//姓名
			TextView idNumTv=(TextView)findViewById(R.id.my_info_id_num_tv);//身份证

			TextView c1=(TextView)findViewById(R.id.c1);
			TextView c2=(TextView)findViewById(R.id.c2);
			TextView c3=(TextView)findViewById(R.id.c3);
			c1.setText("营业执照");
			c2.setText("税务登记证");
			c3.setText("组织机构证");

			tView.setText("公司名称：");
			nameEditText.setText(driverInfo.getName());
			idNumTv.setText("税号：");
			idNumEditText.setText(taxNum);
			if (null != phoneEditText) {
				phoneEditText.setText(driverInfo.getPhone());
			}

			//隐藏车相关信息
			findViewById(R.id.my_info_car_num_tv).setVisibility(View.GONE);
			findViewById(R.id.my_info_car_num_edit_text).setVisibility(View.GONE);
			findViewById(R.id.my_info_car_frame_num_tv).setVisibility(View.GONE);
			findViewById(R.id.my_info_car_frame_num_edit_text).setVisibility(View.GONE);
			findViewById(R.id.my_info_catalog_tv).setVisibility(View.GONE);
			findViewById(R.id.my_info_catalog_text_view).setVisibility(View.GONE);
			findViewById(R.id.my_info_rf_num_tv).setVisibility(View.GONE);
			findViewById(R.id.my_info_rf_num_edit_text).setVisibility(View.GONE);

		}else{
			lastName=driverInfo.getName();
			lastIdNum = driverInfo.getIdNum();
			lastCarNum = driverInfo.getCarNum();
			lastFrameNum = driverInfo.getCarFrameNum();
			lastOcNum = driverInfo.getOcNum();
			lastRfNum = driverInfo.getRfNum();
			catalogId = driverInfo.getCatalogId();

			// Balance is shown with the yuan suffix, but the string is never placed in a view
			// here.
			String balance = driverInfo.getBalance() + "元";

			if (null != catalogTextView) {
				catalogTextView.setText(driverInfo.getCatalogName());
			}
			if (null != nameEditText) {
				nameEditText.setText(lastName);
			}
			if (null != phoneEditText) {
				phoneEditText.setText(driverInfo.getPhone());
			}
			if (null != idNumEditText) {
				idNumEditText.setText(lastIdNum);
			}
			if(carNumEditText!=null){
				carNumEditText.setText(lastCarNum);
			}
			if (null != frameNumEditText) {
				frameNumEditText.setText(lastFrameNum);
			}
			if (null != rfNumEditText) {
				rfNumEditText.setText(lastRfNum);
			}

		}
	}

	/**
	 * Restores the fields from the last loaded or saved values and resets the spinner; the phone
	 * field is not touched.
	 */
	private void backUpLastValueToView() {
		if (null != nameEditText) {
			nameEditText.setText(lastName);
		}
		if (null != idNumEditText) {
			idNumEditText.setText(lastIdNum);
		}
		if(null != carNumEditText){
			carNumEditText.setText(lastCarNum);
		}
		if (null != frameNumEditText) {
			frameNumEditText.setText(lastFrameNum);
		}
		if (null != rfNumEditText) {
			rfNumEditText.setText(lastRfNum);
		}
		setSpinnerSlt(catalogId);
	}

	/**
	 * The phone field is not toggled here.
	 */
	private void setEditTextEnable(boolean v){
		if (null != nameEditText) {
			nameEditText.setEnabled(v);
		}

		if (null != idNumEditText) {
			idNumEditText.setEnabled(v);
		}
		if(null != carNumEditText){
			carNumEditText.setEnabled(v);
		}
		if (null != frameNumEditText) {
			frameNumEditText.setEnabled(v);
		}
		if (null != rfNumEditText) {
			rfNumEditText.setEnabled(v);
		}
	}

	//切换到修改个人信息状态
	private void switchToEdit(boolean toEdit) {
		setEditTextEnable(toEdit);

		if (null != lcButtonGroup) {
			lcButtonGroup.setVisibility(toEdit ? View.GONE : View.VISIBLE);
		}
		if (null != iuButtonGroup) {
			iuButtonGroup.setVisibility(toEdit ? View.VISIBLE : View.GONE);
		}
		if (null != updateButton) {
			updateButton.setVisibility(toEdit ? View.GONE : View.VISIBLE);
		}
		TextView tView=(TextView)findViewById(R.id.my_info_name_tv);
		// The catalog text view and spinner are swapped only for personal users, because company
		// mode hid them in setNewValue.
		if(!tView.getText().toString().equals("公司名称：")){
			if (null != catalogTextView) {
				catalogTextView.setVisibility(toEdit ? View.GONE : View.VISIBLE);
			}
			if (null != catalogSpinner) {
				catalogSpinner.setVisibility(toEdit ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.i("SetPassword", "onBackPressed");
		// Set before super, which closes the activity, so the caller gets RESULT_OK.
		this.setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				MyInfoActivity.this.finish(); //退出
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logout(){
		SharedPreferences sharedRef = this.getSharedPreferences("driver_info", Activity.MODE_PRIVATE);
		Editor editor = sharedRef.edit();
		// Clears every key in the driver_info preferences. commit writes to disk before returning,
		// so the data is gone before the login screen starts and this activity is finished.
		editor.clear();
		editor.commit();
		dApplication.userLogout();
		Intent intent = new Intent(MyInfoActivity.this, LoginActivity.class);
		MyInfoActivity.this.startActivity(intent);
		MyInfoActivity.this.finish();
	}

	/**
	 * Treats null, empty and whitespace-only input as blank.
	 */
	private boolean strIsBlank(String str){
		if(str==null){
			return true;
		}
		if("".equals(str.trim())){
			return true;
		}
		return false;
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		Message sendMessage = new Message();  
		sendMessage.what = responseCode;
		handler.sendMessage(sendMessage);  
	}

	@Override
	public void initUpload(int uplaodByteNum) {
	}
	@Override
	public void onUploadProcess(int uploadSize, String ff, long lenth) {

	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The response code in msg.what is ignored; any finished upload triggers a full
			// profile reload.
			getMyInfo();
		}
	};
}
