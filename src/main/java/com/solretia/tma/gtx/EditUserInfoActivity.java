/*
 * Lets a driver view and edit their profile: text fields, gender and four document photos. On
 * start it asks the server for the current profile through httpClient.driverQuery and fills the
 * form and image previews from the returned map. Tapping an image tile records the target slot in
 * belongtoimg and opens PhotoSelectDialog; onActivityResult then routes the picked or captured
 * image to that slot's path field and preview. Saving validates the text fields, uploads every
 * chosen image through the UploadUtil singleton with tags p1 to p5, and posts the form as JSON
 * through httpClient.driverUpdate. Upload progress reaches the screen through the listener
 * callbacks, which pass messages to a Handler that updates the percent labels.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.photo.PictureManagement;
import com.solretia.tma.util.RestClient;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.UploadUtil;
import com.solretia.tma.view.Result;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the upload listener that UploadUtil calls back, and as the click handler shared by the
 * four document image tiles.
 */
public class EditUserInfoActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener ,View.OnClickListener{
    // 相册选择
    private static final int IMAGE_REQUEST_CODE = 1;
    // 相机拍照
    private static final int CAMERA_REQUEST_CODE = 2;
    // 图片裁剪
    private static final int RESULT_REQUEST_CODE = 3;
    /**
     * Request code passed when launching PhotoSelectDialog; onActivityResult has no case for it,
     * so that dialog's result is handled only by the result-code branch at the end of that method.
     */
    private int REQUEST_CODE = 99;
    /**
     * Selects which image slot the next picker result fills: 1 portrait, 2 card front
     * (front_preview1), 3 card back (front_preview2), 4 driving licence (front_preview3), 5
     * occupational certificate (front_preview4). It must be set before the picker is launched.
     */
    private Integer belongtoimg = 1;
    /**
     * Gender code sent to the server as is: "1" for the man button, "2" for the woman button.
     */
    private String gender = "1";
// 相册选择的图片路径
    private String sheariamgepath = "";
    private String photographpath = "";

    /**
     * Device paths of the images picked for slots 2 to 5, as returned by PictureManagement; an
     * empty string means no image was chosen, and save() uploads only the non-empty ones.
     */
    private String sheariamgepath2 = "";
    private String photographpath2 = "";
    private String sheariamgepath3 = "";
    private String photographpath3 = "";
    private String sheariamgepath4 = "";
    private String photographpath4 = "";
    private String sheariamgepath5 = "";
    private String photographpath5 = "";
    /**
     * Directory under external storage that onActivityResult creates before it reads a camera
     * photo.
     */
    private final String avatorpath = Environment.getExternalStorageDirectory()+"/yaojet/images/";

    private TextView ivCancel;
    private Button btnSave;
    private TextView ivSave;
    private TextView tvVelocityP4;
    private TextView tvVelocityP5;
    private TextView tvVelocityP2;
    private TextView tvVelocityP3;
    private RadioGroup radioGroup;
    private RadioButton radioWoman;
    private RadioButton radioMan;
    private LinearLayout linearLayoutCity;
    private LinearLayout linearLayoutCardFront;
    private LinearLayout linearLayoutCardBack;
    private LinearLayout linerLayoutDrivingLicence;
    private LinearLayout linerLayoutOccupationalRequirements;
    private LinearLayout linearLayoutPortrait;
    private EditText etName;
    private EditText etMobile;
    private EditText etCity;
    private EditText etStreet;
    private EditText etCardNum;
    private EditText edOcNum;
    private ImageView ivCardFront;
    private ImageView ivCardBack;
    private ImageView ivDrivingLicence;
    private ImageView ivOccupationalrequirements;
    private ImageView ivPortrait;

    private ImageView front_preview1;
    private ImageView front_preview2;
    private ImageView front_preview3;
    private ImageView front_preview4;

    private ImageView show_select1;
    private ImageView show_select2;
    private ImageView show_select3;
    private ImageView show_select4;
    private Resources resources;
    /**
     * Reused for each PhotoSelectDialog launch; it is overwritten on every tile tap.
     */
    Intent intent;
    /**
     * Form field name under which UploadUtil sends the file.
     */
    String fileKey = "pic";
    /**
     * Upload endpoint, built once from RestClient's base URL when the activity is constructed.
     */
    private String post_url = RestClient.getBaseUrl() + "tma/driver/img_upload";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be found before listeners are attached to them, and both
        // must exist before the server reply tries to fill them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_edit);
        resources = getResources();
        initViewComponent();
        addOnClickListener();
        // The query runs through the HTTP client, and its reply fills the form in setValueToView.
        getMyInfoFromServer();
    }

    /**
     * Finds every view used by the screen and sends clicks on the four document tiles to this
     * activity's onClick.
     */
    private void initViewComponent() {
        ivCancel          = (TextView) findViewById(R.id.iv_back);
        btnSave           = (Button) findViewById(R.id.btn_save);
        ivSave            = (TextView) findViewById(R.id.iv_save_my_info);
        tvVelocityP4      = (TextView) findViewById(R.id.tvp4);
        tvVelocityP5      = (TextView) findViewById(R.id.tvp5);
        tvVelocityP2      = (TextView) findViewById(R.id.tvp2);
        tvVelocityP3      = (TextView) findViewById(R.id.tvp3);
        radioGroup        = (RadioGroup) findViewById(R.id.radioGroup);
        radioWoman        = (RadioButton) findViewById(R.id.radio_woman);
        radioMan          = (RadioButton) findViewById(R.id.radio_man);
        linearLayoutCity  = (LinearLayout) findViewById(R.id.liner_layout_city);
        linearLayoutCardFront  = (LinearLayout) findViewById(R.id.liner_layout_card_png_front);
        linearLayoutCardBack   = (LinearLayout) findViewById(R.id.liner_layout_card_png_back);
        linerLayoutDrivingLicence  = (LinearLayout) findViewById(R.id.liner_layout_driving_licence);
        linerLayoutOccupationalRequirements  = (LinearLayout) findViewById(R.id.liner_layout_occupational_requirements);
        etName            = (EditText) findViewById(R.id.et_name);
        etMobile          = (EditText) findViewById(R.id.et_mobile);
        etCity            = (EditText) findViewById(R.id.et_city);
        etStreet          = (EditText) findViewById(R.id.et_street);
        etCardNum         = (EditText) findViewById(R.id.et_card_num);
        edOcNum           = (EditText) findViewById(R.id.ed_oc_num);
        ivCardFront       = (ImageView) findViewById(R.id.front_select1);
        ivCardBack        = (ImageView) findViewById(R.id.front_select2);
        ivDrivingLicence  = (ImageView) findViewById(R.id.front_select3);
        ivOccupationalrequirements  = (ImageView) findViewById(R.id.front_select4);

        //预览图片
        front_preview1  = (ImageView)findViewById(R.id.front_preview1);
        front_preview2  = (ImageView) findViewById(R.id.front_preview2);
        front_preview3  = (ImageView) findViewById(R.id.front_preview3);
        front_preview4  = (ImageView) findViewById(R.id.front_preview4);

        //显示是否选择了图片的按钮
        show_select1  = (ImageView) findViewById(R.id.show_select1);
        show_select2  = (ImageView) findViewById(R.id.show_select2);
        show_select3  = (ImageView) findViewById(R.id.show_select3);
        show_select4  = (ImageView) findViewById(R.id.show_select4);

        // These four tiles share onClick and are told apart by view id; the cancel and save
        // buttons use their own listeners.
        ivCardFront.setOnClickListener(this);
        ivCardBack.setOnClickListener(this);
        ivDrivingLicence.setOnClickListener(this);
        ivOccupationalrequirements.setOnClickListener(this);




    }

    /**
     * Cancel closes the screen; both the save button and the save text run the same save().
     */
    private void addOnClickListener() {
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();

            }
        });

        // Keeps gender in step with the radio group. It also fires when setValueToView checks a
        // button, so the field stays consistent after loading.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioMan.getId() == checkedId) {
                    gender = "1";
                }
                if (radioWoman.getId() == checkedId) {
                    gender = "2";
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order, and the first empty or badly formed one shows a toast
     * and returns before any upload or request. Then it starts uploads for the chosen images and
     * sends the update. The update is sent without waiting for any upload callback.
     */
    private void save() {
        String trueName = etName.getText().toString().trim();
        String phoneNum = etMobile.getText().toString().trim();
        String cityAdr = etCity.getText().toString().trim();
        String streetAdr = etStreet.getText().toString().trim();
        String idNum = etCardNum.getText().toString().trim();
        String ocNum = edOcNum.getText().toString().trim();

        if ("".equals(trueName)) {
            showResult("姓名必须输入！");
            return;
        }
        if ("".equals(phoneNum)) {
            showResult("手机号必须输入！");
            return;
        }
        if ("".equals(cityAdr)) {
            showResult("城市必须输入！");
            return;
        }
        if ("".equals(streetAdr)) {
            showResult("街道必须输入！");
            return;
        }
        if ("".equals(idNum)) {
            showResult("身份证必须输入!");
            return;
        }else{
            // The whole string must match: either 17 digits followed by a digit, X or x (18
            // characters), or exactly 15 digits. For example, 17 digits plus "x" passes, while 16
            // digits fails both branches.
            Pattern p = Pattern
                    .compile("([0-9]{17}([0-9]|X|x))|([0-9]{15})");
            Matcher m = p.matcher(idNum);
            if (!m.matches()) {
                showResult("身份证格式填写不正确！");
                return;
            }
        }
        if ("".equals(ocNum)) {
            showResult("从业资格证必须输入！");
            return;
        }
        // 上传图片

        if (!sheariamgepath.equals("")){
            // Each tag comes back in onUploadProcess; the handler shows progress only for p2 and
            // p3.
            toUploadFile("p1",sheariamgepath, "PORTRAIT");
        }

        if (!sheariamgepath2.equals("")){
            toUploadFile("p2",sheariamgepath2, "CARDFRONT");
        }
        if (!sheariamgepath3.equals("")){
            toUploadFile("p3",sheariamgepath3, "CARDBACK");
        }
        if (!sheariamgepath4.equals("")){
            toUploadFile("p4",sheariamgepath4, "DRIVERLICENCE");
        }
        if (!sheariamgepath5.equals("")){
            toUploadFile("p5",sheariamgepath5, "OCCUPPIC");
        }

        // Keeps the part after the last slash. For "/sdcard/yaojet/images/a.jpg" this gives
        // "a.jpg". A path without a slash gets index -1 and is kept whole, and an empty path stays
        // empty.
        int slash2 = sheariamgepath2.lastIndexOf("/");
        String fileNamep2 = sheariamgepath2.substring(slash2 + 1, sheariamgepath2.length());
        int slash3 = sheariamgepath3.lastIndexOf("/");
        String fileNamep3 = sheariamgepath3.substring(slash3 + 1, sheariamgepath3.length());
        int slash4 = sheariamgepath4.lastIndexOf("/");
        String fileNamep4 = sheariamgepath4.substring(slash4 + 1, sheariamgepath4.length());
        int slash5 = sheariamgepath5.lastIndexOf("/");
        String fileNamep5 = sheariamgepath5.substring(slash5 + 1, sheariamgepath5.length());



        // name and phone are validated above but are not put into this map.
        HashMap map = new HashMap();
        map.put("gender", gender);
        map.put("ocNum", ocNum);
        // Upper-casing turns a final lowercase x into X, so the 18-character form is always sent
        // with a capital check character.
        map.put("idNum", idNum.toUpperCase());
        // City and street are joined with "@@@"; setValueToView splits the stored address on the
        // same marker.
        map.put("address", cityAdr + "@@@" + streetAdr);
        // Each image is sent twice: the Remote key gets the full device path and the Local key the
        // bare file name. setValueToView reads the same keys back, decoding the Remote value as a
        // local file and downloading the Local name from the server.
        map.put("idFontPicRemote", sheariamgepath2);
        map.put("idFontPicLocal", fileNamep2);

        map.put("idBackPicLocal", fileNamep3);
        map.put("idBackPicRemote", sheariamgepath3);

        map.put("driverLicenceLocal", fileNamep4);
        map.put("driverLicenceRemote", sheariamgepath4);

        map.put("occupPicLocal", fileNamep5);
        map.put("occupPicRemote", sheariamgepath5);

        // The server reads the whole form from the single "postdata" parameter as a JSON string.
        DewellRequestParams params = new DewellRequestParams();
        params.put(
                "postdata",
                JSON.toJSONString(map));
        // Only onSuccess is overridden here, and it only shows a confirmation toast.
        httpClient.driverUpdate(params,new HttpProcessor() {
            public void onSuccess(Result result) {
                success();
            }
        });
    }

    private void success() {
        showResult("修改成功！");
    }

    /**
     * Each tile first checks camera permission. If the permission is missing, it only requests it
     * with code 1 and opens nothing, so the user must tap again once it is granted. Otherwise it
     * sets belongtoimg for that slot and opens PhotoSelectDialog with a "model" extra: model3 for
     * the card front, model4 for the card back, model2 for both licences.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.front_select1:
                if (!jurisductionCamera(this)) {
                    //先去设置camera权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }else{
                    belongtoimg = 2;
                    intent = new Intent(this,PhotoSelectDialog.class);
                    intent.putExtra("model","model3");
                    startActivityForResult (intent, REQUEST_CODE);
                }
                break;
            case R.id.front_select2:
                if (!jurisductionCamera(this)) {
                    //先去设置camera权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }else {
                    belongtoimg = 3;
                    intent = new Intent(this, PhotoSelectDialog.class);
                    intent.putExtra("model", "model4");
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.front_select3:
                if (!jurisductionCamera(this)) {
                    //先去设置camera权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }else {
                    belongtoimg = 4;
                    intent = new Intent(this, PhotoSelectDialog.class);
                    intent.putExtra("model", "model2");
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.front_select4:
                if (!jurisductionCamera(this)) {
                    //先去设置camera权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }else {
                    belongtoimg = 5;
                    intent = new Intent(this, PhotoSelectDialog.class);
                    intent.putExtra("model", "model2");
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
        }

    }

    /**
     * Posts an empty JSON object as the query; the reply's data string is parsed into a HashMap
     * and applied to the form.
     */
    private void getMyInfoFromServer() {

            HashMap map = new HashMap();
            DewellRequestParams params = new DewellRequestParams();
            params.put(
                    "postdata",
                    JSON.toJSONString(map));
            httpClient.driverQuery( params,new HttpProcessor() {
                public void onSuccess(Result result) {
                    HashMap hashMap = JSON.parseObject(result.getData(), HashMap.class);
                    setValueToView(hashMap);
                }
            });

    }

    /**
     * A null map is replaced by an empty one, so every field falls back to its default or empty
     * value instead of failing.
     */
    private void setValueToView(HashMap hashMap) {
        if (hashMap == null) {
            hashMap = new HashMap();
        }

        // Resets the shared static image paths in DriverApplication each time server data is
        // applied.
        DriverApplication.sheariamgepath2="";
        DriverApplication.sheariamgepath3="";
        DriverApplication.sheariamgepath4="";
        DriverApplication.sheariamgepath5="";

        // Each Remote value is treated as a path on this device. A null bitmap, meaning the file
        // could not be decoded, selects the server-download branch below.
        Bitmap mbitmapfront = BitmapFactory.decodeFile(((String) hashMap.get("idFontPicRemote")));
        Bitmap mbitmaback = BitmapFactory.decodeFile(((String) hashMap.get("idBackPicRemote")));
        Bitmap mbitmaqualification = BitmapFactory.decodeFile(((String) hashMap.get("occupPicRemote")));
        Bitmap mbitmaplicence = BitmapFactory.decodeFile(((String) hashMap.get("driverLicenceRemote")));
        // The same UploadUtil singleton used for uploads also loads the server images into the
        // previews.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The occupational certificate number is written only when the server sends a non-empty
        // value, so any existing text is kept otherwise.
        if (hashMap.get("ocNum") != null&&!"".equals(hashMap.get("ocNum").toString())){
            edOcNum.setText(hashMap.get("ocNum").toString());
        }
        if (hashMap.get("gender") != null) gender = hashMap.get("gender").toString();
        // Three cases per image. If the local file decodes, it is shown and the tick is visible.
        // If there is no Local key, a placeholder is shown and the tick hidden. Otherwise the file
        // named by the Local key is fetched from base URL + "/app/", and the tick shows unless
        // that name is empty.
        if (mbitmapfront == null) {
            if (hashMap.get("idFontPicLocal") == null){
                front_preview1.setImageDrawable(resources.getDrawable(R.drawable.previewpicture));
                show_select1.setVisibility(View.INVISIBLE);
            }else{
                uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", ((String) hashMap.get("idFontPicLocal")), front_preview1);
                if ("".equals((String) hashMap.get("idFontPicLocal"))){
                    //没有选择图片
                    show_select1.setVisibility(View.INVISIBLE);
                }else{
                    //选择过图片
                    show_select1.setVisibility(View.VISIBLE);
                }
            }
        } else {
            front_preview1.setImageBitmap(mbitmapfront);
            //选择了图片
            show_select1.setVisibility(View.VISIBLE);
        }
        // Same three-way choice for the card back, shown in front_preview2 with tick show_select2.
        if (mbitmaback == null) {
            if (hashMap.get("idBackPicLocal") == null){
                front_preview2.setBackgroundDrawable(resources.getDrawable(R.drawable.previewpicture));
                show_select2.setVisibility(View.INVISIBLE);
            }else{
                uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", ((String) hashMap.get("idBackPicLocal")), front_preview2);
                if ("".equals((String) hashMap.get("idBackPicLocal"))){
                    show_select2.setVisibility(View.INVISIBLE);
                }else{
                    show_select2.setVisibility(View.VISIBLE);
                }
            }
        } else {
            front_preview2.setImageBitmap(mbitmaback);
            show_select2.setVisibility(View.VISIBLE);
        }
        // The occupational certificate goes into the fourth preview and tick, matching the slot-5
        // mapping used by onActivityResult.
        if (mbitmaqualification == null) {
            if (hashMap.get("occupPicLocal") == null){
                front_preview4.setBackgroundDrawable(resources.getDrawable(R.drawable.previewpicture));
                show_select4.setVisibility(View.INVISIBLE);
            }else{
                uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", ((String) hashMap.get("occupPicLocal")), front_preview4);
                if ("".equals((String) hashMap.get("occupPicLocal"))){
                    show_select4.setVisibility(View.INVISIBLE);
                }else{
                    show_select4.setVisibility(View.VISIBLE);
                }
            }
        } else {
            front_preview4.setImageBitmap(mbitmaqualification);
            show_select4.setVisibility(View.VISIBLE);
        }
        // The driving licence goes into the third preview and tick, matching slot 4.
        if (mbitmaplicence == null) {
            if (hashMap.get("driverLicenceLocal") == null){
                front_preview3.setBackgroundDrawable(resources.getDrawable(R.drawable.previewpicture));
                show_select3.setVisibility(View.INVISIBLE);
            }else{
                uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", ((String) hashMap.get("driverLicenceLocal")), front_preview3);
                if ("".equals((String) hashMap.get("driverLicenceLocal"))){
                    show_select3.setVisibility(View.INVISIBLE);
                }else{
                    show_select3.setVisibility(View.VISIBLE);
                }
            }
        } else {
            front_preview3.setImageBitmap(mbitmaplicence);
            show_select3.setVisibility(View.VISIBLE);
        }

        if (etName != null) {
            etName.setText((String) hashMap.get("name"));
        }
        if (etMobile != null) {
            etMobile.setText((String) hashMap.get("phone"));
        }

        // Splits the address at the first "@@@". For example, "Wuhan@@@Main St" gives city "Wuhan"
        // and street "Main St". Without the marker, both stay empty.
        String address = (String) hashMap.get("address");

        String city = "";
        String street = "";
        if (address != null) {
            int i = address.indexOf("@@@");
            if (i > -1) {
                city = address.substring(0, i);
                street = address.substring(i + 3, address.length());
            }
        }

        // Normalises the server value: a non-empty value equal to "1" selects man, and any other
        // non-empty value selects woman. A missing or empty value keeps the earlier setting, which
        // defaults to "1".
        if (hashMap.get("gender") != null
                && !"".equals(hashMap.get("gender"))) {
            if (hashMap.get("gender").equals("1")) {
                gender = "1";
            } else {
                gender = "2";
            }
        }
        // Checking a button fires the radio group listener, which writes the same code back into
        // gender.
        if (gender.equals("1")) {
            radioMan.setChecked(true);
            radioWoman.setChecked(false);
        } else {
            radioWoman.setChecked(true);
            radioMan.setChecked(false);
        }

        if (etCity != null) {
            etCity.setText(city);
        }
        if (etStreet != null) {
            etStreet.setText(street);
        }

        if (etCardNum != null) {
            etCardNum.setText((String) hashMap.get("idNum"));
        }
    }
    // 弹出提示信息
    void showResult(String message) {
        // Short toast used for both validation errors and the save confirmation.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void initUpload(int count) {

    }

    /**
     * Registers this activity as the singleton's listener before each upload, then posts the file
     * under fileKey to post_url. The extra form fields carry the device path, the image type name
     * from save(), and blank phone and verifyCode values. The tag is passed back in progress
     * callbacks so the handler knows which label to update.
     */
    private void toUploadFile(String tag,String filePath,String type){

        UploadUtil uploadUtil = UploadUtil.getInstance();;
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态

        Map<String, String> params = new HashMap<String, String>();
        params.put("path", filePath);
        params.put("type",type);
        params.put("phone","");
        params.put("verifyCode","");
        uploadUtil.uploadFile(tag,filePath,fileKey,post_url,params);
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // data can be null, for example on cancel, and is still handed to PictureManagement.
        PictureManagement pm = new PictureManagement(this, data);
        //ResultCode== 0是表示点击了取消按钮，返回的data为null
        if (resultCode!=RESULT_CANCELED) {
            String state = Environment.getExternalStorageState();
            switch (requestCode) {

                // Any exception while reading the album image is caught and dropped, leaving that
                // slot's previous path in place.
                case IMAGE_REQUEST_CODE:
                    try {
                        if (belongtoimg == 1){
                            sheariamgepath = pm.imageRequstCode(ivPortrait);
                        }else  if (belongtoimg == 2){
                            sheariamgepath2 = pm.imageRequstCode(front_preview1);
                        }else if (belongtoimg == 3){
                            sheariamgepath3 = pm.imageRequstCode(front_preview2);
                        }else if (belongtoimg == 4){
                            sheariamgepath4 = pm.imageRequstCode(front_preview3);
                        }else if (belongtoimg == 5){
                            sheariamgepath5 = pm.imageRequstCode(front_preview4);
                        }

                    } catch (Exception e) {
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // Camera results are read only when external storage is mounted, and the photo
                    // directory is created first if it does not exist.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        File avatorFile = new  File(avatorpath);
                        if(!avatorFile.exists()){
                            avatorFile.mkdirs();//创建照片的存储目录
                        }
                        if (belongtoimg == 1){
                            sheariamgepath = pm.getPhotographPic(state,ivPortrait);
                        }else  if (belongtoimg == 2){
                            sheariamgepath2 = pm.getPhotographPic(state,front_preview1);
                        }else if (belongtoimg == 3){
                            sheariamgepath3 = pm.getPhotographPic(state,front_preview2);
                        }else if (belongtoimg == 4){
                            sheariamgepath4 = pm.getPhotographPic(state,front_preview3);
                        }else if (belongtoimg == 5){
                            sheariamgepath5 = pm.getPhotographPic(state,front_preview4);
                        }

                    }
                    break;
                case RESULT_REQUEST_CODE:
                    // Crop results need both data and mounted storage. They update only the
                    // preview, not the stored path.
                    if (data != null && state.equals(Environment.MEDIA_MOUNTED)) {
                        if (belongtoimg == 1){
                            pm.getImageToView(data,ivPortrait);
                        }else  if (belongtoimg == 2){
                            pm.getImageToView(data,front_preview1);
                        }else if (belongtoimg == 3){
                            pm.getImageToView(data,front_preview2);
                        }else if (belongtoimg == 4){
                            pm.getImageToView(data,front_preview3);
                        }else if (belongtoimg == 5){
                            pm.getImageToView(data,front_preview4);
                        }

                    }
                    break;
                default:
                    break;
            }
        }

        //根据不同的返回值从不同来源获取图片
        if (resultCode == PhotoSelectDialog.CAMERA_CODE){
            pm.getPhotoByCamere();
        }else if (resultCode == PhotoSelectDialog.ALBUM_CODE){
            pm.getPhotoFromAlum();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu_edit_user_info menu; returning true lets it be shown.
        getMenuInflater().inflate(R.menu.menu_edit_user_info, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; other items go to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
    //文件上传完后的提示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles two kinds of message. Progress messages carry the tag in obj and the sizes
            // in arg1 and arg2. Done messages carry the server response in obj and leave both args
            // at 0. The handler is created with the activity, so these label updates run on the
            // thread that built it.
            super.handleMessage(msg);
            if ("p2".equals(msg.obj)){
                // arg1 is cast before dividing, so the result is fractional: 512 of 2048 gives
                // 25.0%. Only when both sizes are positive is the percent shown; otherwise the
                // label shows the failure text.
                double percent = (double) msg.arg1/msg.arg2 *100.0;
                if (msg.arg2 > 0 && msg.arg1 > 0) {
                    tvVelocityP2.setVisibility(View.VISIBLE);
                    tvVelocityP2.setText("0%");
                    tvVelocityP2.setText(percent + "%");
                } else {
                    tvVelocityP2.setVisibility(View.VISIBLE);
                    tvVelocityP2.setText("上传失败");
                }
            }else
                if ("p3".equals(msg.obj)){
                    double percent = (double) msg.arg1/msg.arg2 *100.0;
                    if (msg.arg2 > 0 && msg.arg1 > 0) {
                        tvVelocityP3.setVisibility(View.VISIBLE);
                        tvVelocityP3.setText("0%");
                        tvVelocityP3.setText(percent + "%");
                    } else {
                        tvVelocityP3.setVisibility(View.VISIBLE);
                        tvVelocityP3.setText("上传失败");
                    }
                }else if ("".equals(msg.obj)){
                    Toast.makeText(EditUserInfoActivity.this, "上传失败，请稍后再试！", Toast.LENGTH_LONG).show();
                }
        }
    };
    //上传文件到服务器返回的状态码
    @Override
    public void onUploadDone(int responseCode, String response) {
        // Puts the raw response in obj without a tag, so only the empty-response check in the
        // handler can react to it.
        Message message = new Message();
        message.obj=response;

        handler.sendMessage(message);
    }
    //文件上传状态信息
    @Override
    public void onUploadProcess(int uploadSize, String tag, long fileSize) {
        // fileSize is cast to int for arg2. Sizes above Integer.MAX_VALUE wrap around, and a
        // non-positive result sends the handler to its failure text.
        Message message = new Message();
        message.arg1=uploadSize;
        message.obj=tag;
        message.arg2=(int)fileSize;
        handler.sendMessage(message);
    }
    /**
     * 检测是否有相机权限
     */
    public static boolean jurisductionCamera(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int checkSelfPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
}
