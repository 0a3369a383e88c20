/*
 * Shows a full-screen picture page whose only interactive view, the back image, closes the
 * activity through the shared onClick switch. getPicture is called once at the end of onCreate,
 * after both image views are bound.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 展示大图
 */
public class PreviewPictureActivity extends Activity implements View.OnClickListener {

    private ImageView previewpicture;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewpicture);
        previewpicture = (ImageView) findViewById(R.id.previewpicture);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        getPicture();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getPicture() {

    }
}
