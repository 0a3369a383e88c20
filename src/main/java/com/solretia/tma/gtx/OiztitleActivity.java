/*
 * Hosts a pull-to-refresh list screen whose back button finishes it; a refresh ends at once with
 * SUCCEED and sends no request. showResourceOrdDetail reuses a caller's Intent to open
 * OizdetitleActivity for one entry. It passes the entry's company_id, card_id and oil_title_id as
 * extras and starts the screen for a result under request code 100.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solretia.tma.autoload.OiltitleAdapter;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.view.Oiztitle;

import java.util.List;

public class OiztitleActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    PullableListView listView;
    ImageView img_back;
    PullToRefreshLayout text_layout;
    private static int OFFSET = 0;
    private static int SIZE = 20;
    OiltitleAdapter adapter;
    List<Oiztitle> OiztitleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oiztitle);
        initView();
        text_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        text_layout.setOnRefreshListener(this);
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        //初始化刷新加载
        text_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        text_layout.setOnRefreshListener(this);
        listView = (PullableListView) findViewById(R.id.content_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            default:
                break;
        }

    }

    public void getOizdatalist() {
    }

    /**
     * A null entry does nothing. setClass retargets the given Intent, so any extras already on it
     * travel along. No "back" extra is added, unlike in OizMyActivity, so the detail screen's back
     * button opens MainActivity instead of finishing.
     */
    public void showResourceOrdDetail(Intent intent, Oiztitle oiztitle) {
        if (oiztitle != null) {
            intent.setClass(this, OizdetitleActivity.class);
            intent.putExtra("company_id", oiztitle.getCompanyId());
            intent.putExtra("card_id", oiztitle.getCardId());
            intent.putExtra("oil_title_id", oiztitle.getOilTitleId());
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Reports success straight away without reloading anything, so the pull animation closes
        // immediately.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    }
}
