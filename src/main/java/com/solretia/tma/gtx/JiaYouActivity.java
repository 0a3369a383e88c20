/*
 * Fetches one summary record from the server, shows its total use amount on a button, and passes
 * that amount on to JiaYouListActivity. onCreate initializes the Baidu map SDK, binds the views,
 * and sends the request through httpClient with a row window from OFFSET to SIZE. The success
 * callback sets the button text and the value field. The jump button's click forwards value as an
 * extra, and the return image finishes the activity.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Oiztitle;
import com.solretia.tma.view.Result;

import java.util.HashMap;
import java.util.List;

/**
 * @describe: 加油卡兑换
 */
public class JiaYouActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout frame_bagrond;
    private ImageView return_back;
    private BaiduMap mBaiduMap;
    /**
     * Static and not final, so SIZE and OFFSET are shared by every instance; OFFSET defaults to 0,
     * so the request asks for rows 0 to 20.
     */
    private static  int SIZE=20;
    private static  int OFFSET;
    List<Oiztitle> OiztitleList;
    /**
     * Stays "" until a response with exactly one record arrives, and is passed on as-is otherwise.
     */
    private String value="";
    private Button button;
    private Button button_change;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());                                                                                          //在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
        setContentView(R.layout.activity_jia_you);
        initView();
        getOizdatalist();
    }

    private void initView() {
       frame_bagrond = (FrameLayout) findViewById(R.id.frame_bagrond);
       return_back = (ImageView) findViewById(R.id.return_back);
       button = (Button) findViewById(R.id.button_you);
       button_change = (Button) findViewById(R.id.button_jump);
        button_change.setOnClickListener(this);
        // Only the jump button and the return image get this listener; button only displays the
        // amount.
        return_back.setOnClickListener(this);
    }

    public   void getOizdatalist() {
        HashMap<String, Object> postData = new HashMap<>();
        // Serialized with fastjson into the single "postdata" parameter, e.g. fromRow 0 and toRow
        // 20.
        postData.put("fromRow", OFFSET);
        postData.put("toRow", SIZE);

        DewellRequestParams paramsdata = new DewellRequestParams();
        paramsdata.put("postdata", JSON.toJSONString(postData));
        httpClient.getOizldata(paramsdata, new HttpProcessor() {
            public void onSuccess(Result result) {
                if (result != null) {
                    // The response data is turned into a string and parsed as a JSON array of
                    // Oiztitle records.
                    OiztitleList = JSON.parseArray(result.getData().toString(), Oiztitle.class);
                    // Exactly one record shows its amount; zero or several records show 0 and
                    // leave value unchanged.
                    if (OiztitleList.size() == 1) {
                       button.setText("消费卡券:"+OiztitleList.get(0).getTotalUseAmount().toString());
                       value=OiztitleList.get(0).getTotalUseAmount().toString();
                     }else{
                       button.setText("消费卡券:0");
                }
            }
        }

            public void onFailure(int code, String status, String errorMsg) {
                // Failures go to the HttpProcessor default handling; the button text is left
                // unchanged.
                super.onFailure(code, status, errorMsg);
            }
      });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.return_back:
                finish();
                break;
            case R.id.button_jump:
                Intent intent =new Intent(this,JiaYouListActivity.class);
                // The extra key is "value"; it holds the amount string from the last successful
                // response, or "".
                intent.putExtra("value",value);
                startActivity(intent);
                break;
        }

    }

}
