/*
 * Shows an advertising screen with two exits: tapping the underlined text opens WebActivity, and
 * tapping the jump label opens LoginActivity with a zoom transition. Both paths finish this
 * activity, so pressing back does not return to the ad.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AdvertisingPictureActivity extends BaseActivity {
    TextView textView;
    TextView tvJump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising_picture);
        textView = findViewById(R.id.textView);
        tvJump = findViewById(R.id.tv_jump);
        //为文字设置下划线
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags replaces all of the paint's flags with the underline flag alone, so any flags
        // set earlier on this paint are dropped.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdvertisingPictureActivity.this, WebActivity.class);
                startActivity(intent);
                finish();
            }
        });
        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdvertisingPictureActivity.this, LoginActivity.class);
                startActivity(intent);
                // Called right after startActivity so these zoom animations replace the default
                // transition into LoginActivity.
                overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                finish();
            }
        });
    }

}
