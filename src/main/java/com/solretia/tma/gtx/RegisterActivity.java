/*
 * Collects registration details and three document photos, then uploads the photos and submits the
 * form. The details are for a person, or for a company when the launch extra contactType is "GS".
 * Each of the three picker buttons stores its slot number (1–3) in belongtoimg and opens
 * PhotoSelectDialog, whose result code chooses camera or gallery. The returned image is scaled or
 * cropped into a file whose path is kept both in an instance field and in the matching static
 * DriverApplication field, so a recreated activity can still find it. On submit the form is
 * validated and the three paths are read back from DriverApplication; register then starts one
 * upload per photo and sends the form, and a successful reply moves the user to LoginActivity.
 */
package com.solretia.tma.gtx;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.RestClient;
import com.solretia.tma.util.ImageUtil;
import com.solretia.tma.util.UploadUtil;
import com.solretia.tma.view.Catalog;
import com.solretia.tma.view.Result;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements the UploadUtil listener so that upload progress and completion callbacks from
 * toUploadFile arrive here and are forwarded to handler.
 */
public class RegisterActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener {
    private Resources resources;
    private EditText verifyCodeView;
    private String telephone;
    private String contactType;
    private Intent launchIntent;
    private TextView nameTextView;
    private EditText nameView;
    private TextView carNumTextView;
    private EditText carNumView;
    private TextView idNumTextView;
    private EditText idNumView;
    private EditText id_text;
    private TextView catalogTextView;
    private Spinner catalogSpinner;
    private TextView ocNumTextView;
    private EditText ocNumView;
    private TextView rfNumTextView;
    private EditText rfNumView;
    private FrameLayout back_button;
    private Button register_button;
    private TextView picDisTextView;
    private TextView picDisTextView2;
    private TextView picDisTextView3;
    private ImageView imageShow ;
    private ImageView imageShow2 ;
    private ImageView imageShow3 ;
    private Button imgXc;
    private Button img2Xc;
    private Button img3Xc;

    /**
     * Read from the launch intent with a default of 0 and passed unchanged to the register
     * request.
     */
    private Integer registerId;
    String fileKey = "pic";
    private Integer TAKE_PHOTO_RESULT_CODE = 1;
    private Integer SELECT_PHOTO_RESULT_CODE = 2;
    private Integer TAKE_PHOTO_ID_CARD = 3;
    private Integer TAKE_PHOTO_ID_INFO = 4;
    private Integer TAKE_PHOTO_ID_OTHER = 5;
    private Uri photoUri;
    private String photoUrl;
    /**
     * Built once per instance from the RestClient base URL; every photo upload in toUploadFile
     * posts to this address.
     */
    private String post_url =RestClient.getBaseUrl() + "tma/driver/img_upload";
    private Button select_img;
    /**
     * Request code used when opening PhotoSelectDialog; onActivityResult acts on that dialog's
     * result code rather than on this value.
     */
    private int REQUEST_CODE = 99;
    /**
     * External storage directory for camera originals and processed copies; it ends in a slash, so
     * file names are appended directly.
     */
    private final String avatorpath = Environment.getExternalStorageDirectory() + "/yaojet/images/" ;

    /**
     * Slot targeted by the current pick: 1 and 2 select the first two images, and any other value
     * is handled as slot 3. It is saved in onSaveInstanceState.
     */
    private Integer belongtoimg = 1;

    /**
     * Empty string means no image has been processed for that slot yet; each pair mirrors a static
     * field in DriverApplication.
     */
    private String sheariamgepath = ""; //上传给服务器的图片地址1
    private String photographpath = "";  //相机拍摄的原图地址1
    private String sheariamgepath2 = ""; //上传给服务器的图片地址2
    private String photographpath2 = "";  //相机拍摄的原图地址2
    private String sheariamgepath3 = ""; //上传给服务器的图片地址3
    private String photographpath3 = "";  //相机拍摄的原图地址3

    /**
     * Request codes for the gallery, camera and crop intents, kept distinct from REQUEST_CODE (99)
     * so the switch in onActivityResult can tell them apart.
     */
    private static final int IMAGE_REQUEST_CODE = 6;
    private static final int CAMERA_REQUEST_CODE = 7;
    private static final int RESULT_REQUEST_CODE = 8;

    /**
     * Receives the messages posted by the upload callbacks; handleMessage passes them to the
     * default Handler behaviour.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Environment====",Environment.getExternalStorageDirectory()+"tester");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Restores the active slot, so a camera or crop result that arrives after the activity was
        // recreated lands in the right ImageView; the default is slot 1.
        if (savedInstanceState != null) {
            belongtoimg = savedInstanceState.getInt("belongtoimg", 1);
        }
        initView();
        // The catalog list is requested only after initView, because the callback fills
        // catalogSpinner.
        getCatalogSpinner();
    }


    /**
     * 初始化页面组件
     */
    void initView() {

        launchIntent = getIntent();
        telephone = launchIntent.getStringExtra("telephone");
        contactType = launchIntent.getStringExtra("contactType");
        // Defaults to 0 when the launching intent carries no registerId.
        registerId = launchIntent.getIntExtra("registerId",0);
        nameTextView = (TextView)findViewById(R.id.register_driver_name);
        nameView = (EditText)findViewById(R.id.driver_name);
        carNumTextView =(TextView)findViewById(R.id.register_car_num);
        carNumView = (EditText)findViewById(R.id.car_num);
        idNumTextView= (TextView)findViewById(R.id.register_id_num);
        idNumView = (EditText)findViewById(R.id.id_num);
        catalogTextView= (TextView)findViewById(R.id.register_catalog);
        catalogSpinner = (Spinner)findViewById(R.id.register_catalog_spinner);
        ocNumTextView = (TextView)findViewById(R.id.register_oc_num);
        ocNumView = (EditText)findViewById(R.id.oc_num);
        rfNumTextView = (TextView)findViewById(R.id.register_rf_num);
        rfNumView = (EditText)findViewById(R.id.rf_num);
        verifyCodeView = (EditText)findViewById(R.id.verify_code);
        picDisTextView= (TextView)findViewById(R.id.register_id_card_img);
        picDisTextView2= (TextView)findViewById(R.id.register_id_card2_img);
        picDisTextView3= (TextView)findViewById(R.id.register_id_card3_img);
        imageShow= (ImageView)findViewById(R.id.id_card_img);
        imageShow2= (ImageView)findViewById(R.id.id_card2_img);
        imageShow3= (ImageView)findViewById(R.id.id_card3_img);
        imgXc = (Button)findViewById(R.id.id_card_xc);
        img2Xc = (Button)findViewById(R.id.id_card2_xc);
        img3Xc = (Button)findViewById(R.id.id_card3_xc);

        imgXc.setOnClickListener(onClickListener);
        img2Xc.setOnClickListener(onClickListener);
        img3Xc.setOnClickListener(onClickListener);

        // For "GS" the name label becomes a company name, the tax number field is shown and the
        // person-only fields are hidden. The three photo captions change to business licence, tax
        // registration certificate and organisation code certificate.
        if("GS".equals(contactType)){
            nameTextView.setText("公司名称：");
            ocNumTextView.setVisibility(View.VISIBLE);
            ocNumView.setVisibility(View.VISIBLE);
            carNumTextView.setVisibility(View.GONE);
            carNumView.setVisibility(View.GONE);
            idNumTextView.setVisibility(View.GONE);
            idNumView.setVisibility(View.GONE);
            catalogTextView.setVisibility(View.GONE);
            catalogSpinner.setVisibility(View.GONE);
            rfNumTextView.setVisibility(View.GONE);
            rfNumView.setVisibility(View.GONE);
            picDisTextView.setText("营业执照");
            picDisTextView2.setText("税务登记证");
            picDisTextView3.setText("组织机构代码证");

        }
        back_button = (FrameLayout)findViewById(R.id.register_back_button);
        register_button = (Button)findViewById(R.id.done_register_button);

        // Clears every entry in the "id_path" preferences each time the views are set up.
        SharedPreferences sp = getSharedPreferences("id_path",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure with a toast; for "GS" only
                // the verification code, name and tax number are required.
                if ("GS".equals(contactType)){
                    if (verifyCodeView.getText().toString().trim().equals("")) {
                        showResult("验证码不能为空！");
                        return;
                    }else if (nameView.getText().toString().trim().equals("")) {
                        showResult("公司名称不能为空！");
                        return;
                    }else if (ocNumView.getText().toString().trim().equals("")) {
                        showResult("税号不能为空！");
                        return;
                    }
                }else{
                    if (verifyCodeView.getText().toString().trim().equals("")) {
                        showResult("验证码不能为空！");
                        return;
                    }else if (nameView.getText().toString().trim().equals("")) {
                        showResult("姓名不能为空！");
                        return;
                    }else if (carNumView.getText().toString().trim().equals("")) {
                        showResult("车牌号不能为空！");
                        return;
                    }else if (idNumView.getText().toString().trim().equals("")) {
                        showResult("身份证号不能为空！");
                        return;
                    }else {
                        // Accepts 17 digits followed by a digit, X or x, or exactly 15 digits. For
                        // example, 17 digits plus "X" passes, while a 16-digit string matches
                        // neither alternative and is rejected.
                        Pattern idCardPattern = Pattern.compile("([0-9]{17}([0-9]|X|x))|([0-9]{15})");
                        if(!idCardPattern.matcher(idNumView.getText().toString().trim()).matches()){
                            showResult("身份证格式填写不正确！");
                            return;

                        }
                    }
                }
                // Paths are taken from the DriverApplication copies, which are set whenever a
                // photo is processed and outlive this activity instance, while the instance fields
                // may be empty after recreation.
                sheariamgepath = DriverApplication.sheariamgepath;
                sheariamgepath2 = DriverApplication.sheariamgepath2;
                sheariamgepath3 = DriverApplication.sheariamgepath3;
                // All three slots must hold a processed image before register runs.
                if (sheariamgepath.equals("") || sheariamgepath2.equals("") || sheariamgepath3.equals("")){
                    showResult("上传的3证不能为空！");
                    return;
                }
                register();
            }
        });
    }
    /**
     * Opens a content picker for any image type; the chosen URI comes back under
     * IMAGE_REQUEST_CODE.
     */
    private void getPhotoFromAlum(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }
    /**
     * Launches the camera for the active slot. When external storage is mounted, the photo goes to
     * a new file in avatorpath, and that path is also stored in DriverApplication so the
     * CAMERA_REQUEST_CODE branch can recover it if the field was reset. When storage is not
     * mounted, the camera is started without an output file.
     */
    private void getPhotoByCamere(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)){
            File tempFile = new File(avatorpath);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            if(belongtoimg == 1) {
                // The file name is "pzimage" followed by the current time in milliseconds, which
                // gives each capture its own file.
                photographpath = avatorpath + "pzimage" + new Date().getTime() + ".jpg";
                DriverApplication.photographpath = photographpath;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photographpath)));
            }else if(belongtoimg == 2) {
                photographpath2 = avatorpath + "pzimage" + new Date().getTime() + ".jpg";
                DriverApplication.photographpath2 = photographpath2;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photographpath2)));
            }else {
                photographpath3 = avatorpath + "pzimage" + new Date().getTime() + ".jpg";
                DriverApplication.photographpath3 = photographpath3;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photographpath3)));
            }
        }
        startActivityForResult(intent,CAMERA_REQUEST_CODE);

    }
    //裁切照片
    public void startPhotoZoom(Uri uri){
        // Asks for a square 1:1 crop scaled to 320 by 320 pixels. Because return-data is true, the
        // bitmap comes back inside the result intent as the "data" extra, which getImageToView
        // reads under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,"image/*");
        intent.putExtra("crop","true");
        intent.putExtra("aspectX",1);//裁切框纵横比
        intent.putExtra("aspectY",1);
        intent.putExtra("outputX",320);
        intent.putExtra("outputY",320);
        intent.putExtra("return-data",true);
        startActivityForResult(intent,RESULT_REQUEST_CODE);
    }

    //获取裁切后的照片
    private void getImageToView ( Intent data){
        // Shows the cropped bitmap in the active slot's ImageView and writes it as PNG over that
        // slot's processed file path. Nothing happens when the result has no extras.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(photo);

            if(belongtoimg == 1) {
                imageShow.setImageDrawable(drawable);
                // After recreation the instance field is empty, so the path saved in
                // DriverApplication during the gallery step is used instead.
                if("".equals(sheariamgepath)){
                    sheariamgepath = DriverApplication.sheariamgepath;
                }
                try {
                    FileOutputStream out = new FileOutputStream(sheariamgepath);
                    // PNG is lossless, so the quality argument 90 has no effect on the output.
                    photo.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else  if(belongtoimg == 2) {
                imageShow2.setImageDrawable(drawable);
                if("".equals(sheariamgepath2)){
                    sheariamgepath2 = DriverApplication.sheariamgepath2;
                }
                try {
                    FileOutputStream out = new FileOutputStream(sheariamgepath2);
                    photo.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                imageShow3.setImageDrawable(drawable);
                if("".equals(sheariamgepath3)){
                    sheariamgepath3 = DriverApplication.sheariamgepath3;
                }
                try {
                    FileOutputStream out = new FileOutputStream(sheariamgepath3);
                    photo.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //不经过裁切直接加载
    private void getImageToViewNoCj (  Bitmap photo){
        // Does the same as getImageToView but receives the bitmap directly; it is used by the
        // camera branch, and a null bitmap leaves the view and files untouched.
        if (photo != null) {
            BitmapDrawable drawable = new BitmapDrawable(photo);

            //设置图片
            if(belongtoimg == 1) {
                imageShow.setImageDrawable(drawable);
                if("".equals(sheariamgepath)){
                    sheariamgepath = DriverApplication.sheariamgepath;
                }
                try {
                    FileOutputStream out = new FileOutputStream(sheariamgepath);
                    photo.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else  if(belongtoimg == 2) {
                imageShow2.setImageDrawable(drawable);
                if("".equals(sheariamgepath2)){
                    sheariamgepath2 = DriverApplication.sheariamgepath2;
                }
                try {
                    FileOutputStream out = new FileOutputStream(sheariamgepath2);
                    photo.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                imageShow3.setImageDrawable(drawable);
                if("".equals(sheariamgepath3)){
                    sheariamgepath3 = DriverApplication.sheariamgepath3;
                }
                try {
                    FileOutputStream out = new FileOutputStream(sheariamgepath3);
                    photo.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent){

        super.onActivityResult(requestCode, resultCode, intent);
        // Image handling is skipped for cancelled results, but the PhotoSelectDialog result-code
        // checks below still run for every result.
        if (resultCode != RESULT_CANCELED) {
            ContentResolver resolver = getContentResolver();
            String state = Environment.getExternalStorageState();
            Bitmap bm = null;
            Uri originalUri=null;
            switch (requestCode) {

                // Gallery branch: starts the crop on the picked URI, then resolves the image's
                // file path through the MediaStore DATA column. ImageUtil.getimage writes a
                // processed copy to a new "chli" path for the active slot. Any exception is
                // printed and stops the remaining steps of this branch.
                case IMAGE_REQUEST_CODE:
                    try {
                        //获取图片的路径：
                        originalUri = intent.getData();
                        //裁切照片
                        startPhotoZoom(originalUri);
                        bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                        Cursor cursor = this.managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null,null);
                        int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        if(belongtoimg == 1) {
                            sheariamgepath = avatorpath + "chli" + new Date().getTime() + ".jpg";
                            DriverApplication.sheariamgepath = sheariamgepath;
                            ImageUtil.getimage(path, sheariamgepath, avatorpath);
                        }else if(belongtoimg == 2) {
                            sheariamgepath2 = avatorpath + "chli" + new Date().getTime() + ".jpg";
                            DriverApplication.sheariamgepath2 = sheariamgepath2;
                            ImageUtil.getimage(path, sheariamgepath2, avatorpath);
                        }else{
                            sheariamgepath3 = avatorpath + "chli" + new Date().getTime() + ".jpg";
                            DriverApplication.sheariamgepath3 = sheariamgepath3;
                            ImageUtil.getimage(path, sheariamgepath3, avatorpath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Camera branch: the original is read from the slot's photographpath, falling back
                // to the DriverApplication copy after recreation. A processed copy goes to a new
                // "chli" path, and the returned bitmap is shown and saved again through
                // getImageToViewNoCj.
                case CAMERA_REQUEST_CODE: //相机拍摄获取
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        Bitmap cameraBitmap = null;
                        File tempFile = new File(avatorpath);
                        if (!tempFile.exists()) {
                            tempFile.mkdirs();
                        }
                        if(belongtoimg == 1) {
                            if("".equals(photographpath)){
                                photographpath = DriverApplication.photographpath;
                            }
                            File cameraFile = new File(photographpath);
                            // A fresh timestamped name is generated on each capture, and
                            // DriverApplication is updated too, because the submit button reads
                            // the paths from there.
                            sheariamgepath = avatorpath + "chli" + new Date().getTime() + ".jpg";
                            DriverApplication.sheariamgepath = sheariamgepath;
                            cameraBitmap = ImageUtil.getimage(photographpath, sheariamgepath, avatorpath);
                        }else if(belongtoimg == 2){
                            if("".equals(photographpath2)){
                                photographpath2 = DriverApplication.photographpath2;
                            }
                            File cameraFile = new File(photographpath2);
                            sheariamgepath2 = avatorpath + "chli" + new Date().getTime() + ".jpg";
                            DriverApplication.sheariamgepath2 = sheariamgepath2;
                            cameraBitmap = ImageUtil.getimage(photographpath2, sheariamgepath2, avatorpath);
                        }else{
                            if("".equals(photographpath3)){
                                photographpath3 = DriverApplication.photographpath3;
                            }
                            File cameraFile = new File(photographpath3);
                            sheariamgepath3 = avatorpath + "chli" + new Date().getTime() + ".jpg";
                            DriverApplication.sheariamgepath3 = sheariamgepath3;
                            cameraBitmap = ImageUtil.getimage(photographpath3, sheariamgepath3, avatorpath);
                        }
                        getImageToViewNoCj(cameraBitmap);
                    }
                    break;

                // The crop result carries the bitmap, which replaces the processed file already
                // written by the gallery branch for this slot.
                case RESULT_REQUEST_CODE:
                    if (intent != null && state.equals(Environment.MEDIA_MOUNTED)) {
                        getImageToView(intent);
                    }
                    break;
                default:
                    break;
            }
        }
        // PhotoSelectDialog reports the user's choice as its result code: the camera or gallery
        // constant launches the matching picker, and cancel does nothing.
        if(resultCode == PhotoSelectDialog.CAMERA_CODE){
            getPhotoByCamere();
        }else if(resultCode == PhotoSelectDialog.ALBUM_CODE){
            getPhotoFromAlum();
        }else if(resultCode == PhotoSelectDialog.CANCEL_CODE){

        }else {

        }
    }


    /**
     * Reads the form fields and the selected catalog, whose id is null when no item is selected.
     * It starts three uploads tagged p1, p2 and p3 with types IDCARD, INFO and OTHER, then sends
     * the registration request. Car and ID numbers are upper-cased, so an ID ending in "x" is sent
     * ending in "X".
     */
    void register(){
        String phone = getIntent().getStringExtra("telephone");
        String verifyCode = this.verifyCodeView.getText().toString();
        String name = this.nameView.getText().toString();
        String car_num = this.carNumView.getText().toString();
        String id_num = this.idNumView.getText().toString();
        String oc_num = this.ocNumView.getText().toString();
        String rf_num = this.rfNumView.getText().toString();
        Catalog catalog = (Catalog)this.catalogSpinner.getSelectedItem();
        Integer catalogId = catalog == null ? null : catalog.getId();
        toUploadFile("p1",sheariamgepath,"IDCARD");
        toUploadFile("p2",sheariamgepath2,"INFO");
        toUploadFile("p3",sheariamgepath3,"OTHER");
        // The shared paths are emptied so that a later visit to this screen requires all three
        // photos again.
        DriverApplication.sheariamgepath="";
        DriverApplication.sheariamgepath2="";
        DriverApplication.sheariamgepath3="";
        httpClient.register(phone,verifyCode,name,car_num.toUpperCase(),id_num.toUpperCase(),oc_num,rf_num,catalogId,registerId, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                success();
            }
        });

    }
    /**
     * Shows a toast, opens LoginActivity with register_code "0", and finishes this activity so
     * Back does not return to the filled form.
     */
    private void success(){
        showResult("注册成功！");
        Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
        intent.putExtra("register_code","0");
        startActivity(intent);
        finish();
    }


    /**
     * 从服务器获取数据填充车系的列表。
     */
    private void getCatalogSpinner() {
        httpClient.getCatalogSpinner(new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                // Parses the server data into Catalog objects and inserts an unsaved placeholder
                // labelled as "no category selected" at index 0. The placeholder is then selected,
                // so it shows by default.
                List<Catalog> list = JSON.parseArray(result.getData(), Catalog.class);
                //填充一个未选择分类
                Catalog nullCatalog = new Catalog();
                nullCatalog.setName("未选择分类");
                list.add(0, nullCatalog);
                // The closed spinner uses simple_spinner_item, while drop-down rows are inflated
                // from spinner_item and labelled with each Catalog's toString.
                ArrayAdapter<Catalog> spAdapter = new ArrayAdapter<Catalog>(getApplicationContext(), R.layout.simple_spinner_item, list) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // An existing row view is reused and only its label is updated.
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
                        }
                        TextView tv = (TextView) convertView.findViewById(R.id.spinner_item_label);
                        tv.setText(getItem(position).toString());
                        return convertView;
                    }
                };
                catalogSpinner.setAdapter(spAdapter);
                catalogSpinner.setSelection(0, true);
            }
        });
    }

    /*
    启动手机摄像头拍摄照片
     */
    public void takePhoto(Integer resultCode){
        // Inserts an empty MediaStore image row to get an output URI, keeps it in photoUri, and
        // starts the camera with the caller's request code. A toast is shown when external storage
        // is not mounted.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            photoUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, resultCode);
        } else {
            Toast.makeText(this, "未检测到内存卡!", Toast.LENGTH_LONG).show();
        }
    }
    private final View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            // Each button first sets the slot it fills and then opens the same PhotoSelectDialog,
            // so the slot is known when the chosen picker returns.
            switch(view.getId()){
                case R.id.id_card_xc:
                    belongtoimg = 1;
                    Intent intent = new Intent(RegisterActivity.this,PhotoSelectDialog.class);
                    startActivityForResult(intent, REQUEST_CODE);
                    break;
                case R.id.id_card2_xc:
                    belongtoimg = 2;
                    intent = new Intent(RegisterActivity.this,PhotoSelectDialog.class);
                    startActivityForResult(intent, REQUEST_CODE);
                    break;
                case R.id.id_card3_xc:
                    belongtoimg = 3;
                    intent = new Intent(RegisterActivity.this,PhotoSelectDialog.class);
                    startActivityForResult(intent, REQUEST_CODE);
                    break;
            }
        }

    };

    /**
     * Posts the file at filePath to post_url under the form field "pic" (fileKey), together with
     * the path, document type, phone and verification code as extra parameters. This activity is
     * set again as the listener on the shared UploadUtil instance for each call.
     */
    private void toUploadFile(String fileTag,String filePath,String type) {
        String phone = getIntent().getStringExtra("telephone");
        String verifyCode = this.verifyCodeView.getText().toString();
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("path", filePath);
        params.put("type",type);
        params.put("phone",phone);
        params.put("verifyCode",verifyCode);
        uploadUtil.uploadFile(fileTag,filePath, fileKey, post_url, params);
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // The response message is wrapped in a new Message so it reaches handler on the thread
        // that handler is bound to.
        Message msg = new Message();
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void onUploadProcess(int uploadSize) {
        // The uploaded byte count is boxed into msg.obj and sent the same way as the completion
        // message.
        Message msg = new Message();
        msg.obj = uploadSize;
        handler.sendMessage(msg);
    }

    /**
     * No action is taken when an upload reports its total size.
     */
    @Override
    public void initUpload(int fileSize) {
    }

    @Override
    public void onUploadProcess(int uploadSize,String fileTag,long time) {

    }





    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore which slot the pending camera or crop result belongs
        // to.
        outState.putInt("belongtoimg", belongtoimg);
    }

    /**
     * 页面恢复时，恢复友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    /**
     * 页面跳转时，暂停友盟统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Toast提示
     */
    void showResult(String msg) {
        // A short toast, used for every validation error and for the success message.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
