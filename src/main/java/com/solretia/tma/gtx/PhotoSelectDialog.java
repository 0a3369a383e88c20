/*
 * Chooser activity that reports which photo source was picked as its result code (camera, album or
 * cancel) and then finishes. A model extra picks one of six sample images to show above the
 * buttons, and any touch that no view consumes closes the chooser.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class PhotoSelectDialog extends BaseActivity implements android.view.View.OnClickListener{

    Button camera;//相机
    Button album;//相册
    Button cancel;//取消
    ImageView image_model;
    private String model = null;

    /**
     * These are passed to setResult as the result code, so they reach the caller's
     * onActivityResult as resultCode, with no Intent data.
     */
    public static int CAMERA_CODE = 110;
    public static int ALBUM_CODE = 111;
    public static int CANCEL_CODE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_select_dialog);
        // Makes the window full width while its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Intent intent = getIntent();
        model = intent.getStringExtra("model");
        initView();
        initListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity and not a button finishes it without setResult, so
        // the caller gets RESULT_CANCELED, not CANCEL_CODE.
        finish();
        return true;
    }

    private void initView(){
        camera = (Button) findViewById(R.id.camera);
        image_model = (ImageView)findViewById(R.id.image_model);
        album = (Button) findViewById(R.id.album);
        cancel = (Button) findViewById(R.id.cancel);

        // A null, empty or unknown model value leaves the image as the layout defines it.
        if(model != null && !model.equals("")){
            if(model.equals("model1")){
                image_model.setBackgroundResource(R.drawable.model1);
            }
            if(model.equals("model2")){
                image_model.setBackgroundResource(R.drawable.model2);
            }
            if(model.equals("model3")){
                image_model.setBackgroundResource(R.drawable.model3);
            }
            if(model.equals("model4")){
                image_model.setBackgroundResource(R.drawable.model4);
            }
            if(model.equals("model5")){
                image_model.setBackgroundResource(R.drawable.model5);
            }
            if(model.equals("model6")){
                image_model.setBackgroundResource(R.drawable.model6);
            }
        }
    }

    private void initListener(){
        camera.setOnClickListener(this);
        album.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera:
                //相机
                PhotoSelectDialog.this.setResult(CAMERA_CODE);
                finish();
               break;
            case R.id.album:
                //相册
                PhotoSelectDialog.this.setResult(ALBUM_CODE);
                finish();
                break;
            case R.id.cancel:
                //取消
                PhotoSelectDialog.this.setResult(CANCEL_CODE);
                finish();
               break;
        }
    }
}
