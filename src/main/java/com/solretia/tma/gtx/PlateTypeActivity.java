/*
 * Lets the user pick a plate type from a list fetched from the server and returns the choice to
 * the caller. onCreate starts the request. Its callback fills the ListView with each entry's
 * vehicleLicenseName, shows or hides the empty layout and installs the click listener, so rows can
 * be picked only after the reply arrives. A tap returns the row's name, code and colour as Intent
 * extras with RESULT_OK.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlateTypeActivity extends BaseActivity {
    private ListView listView;
    private ImageView ivBack;
    private LinearLayout mLlEmpty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_platetype);
        listView= (ListView) findViewById(R.id.list_view_car_type);
        mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        getVehicleTypeList();
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getVehicleTypeList(){
        HashMap map = new HashMap();
        // The empty map passes through ConfigUtil.escapeMap and is cast back to HashMap, so
        // postdata carries whatever that helper returns.
        map = (HashMap) ConfigUtil.escapeMap(map);
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(map));
        httpClient.getPlateTypeList(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                List<Map<String,Object>> list = new ArrayList<>();
                // Each element is parsed into a raw HashMap. The copy loop below only moves the
                // same map objects into the List<Map<String,Object>> type that SimpleAdapter
                // expects.
                final List<HashMap> vehicleType = JSON.parseArray(result.getData(), HashMap.class);
                // An empty reply shows ll_empty; one or more entries hide it.
                if(!vehicleType.isEmpty()){
                    mLlEmpty.setVisibility(View.GONE);
                }else{
                    mLlEmpty.setVisibility(View.VISIBLE);
                }
                for (int i=0; i< vehicleType.size(); i++){
                    list.add(vehicleType.get(i));
                }
                // Binds only the vehicleLicenseName key, into tv_car_type_name of each row.
                SimpleAdapter adapter = new SimpleAdapter(PlateTypeActivity.this, list, R.layout.activity_select_cartype_item,
                        new String[]{"vehicleLicenseName"},
                        new int[]{R.id.tv_car_type_name});
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        // getItem returns the same map stored in list at that position. Each of
                        // the three extras is added only when its key has a non-null value, so the
                        // caller must cope with missing extras. The String casts need the server
                        // to send these values as strings.
                        Map map = (HashMap)parent.getAdapter().getItem(position);
                        if(map.get("vehicleLicenseName") != null){
                            intent.putExtra("vehicleLicenseName",(String)map.get("vehicleLicenseName"));
                        }
                        if(map.get("vehicleLicenseCode") != null){
                            intent.putExtra("vehicleLicenseCode",(String)map.get("vehicleLicenseCode"));
                        }
                        if(map.get("vehicleColor") != null){
                            intent.putExtra("vehicleColor",(String)map.get("vehicleColor"));
                        }
                        PlateTypeActivity.this.setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
        });
    }
    //保存成功
    private void success() {
        showResult("保存成功！");
        finish();
    }

    private void getMyInfoFromServer() {
        HashMap map = new HashMap();
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(map));
        httpClient.driverQuery(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                HashMap driver = JSON.parseObject(result.getData(), HashMap.class);

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Short toast helper; success uses it before finishing.
     */
    void showResult(String showmessage) {
        Toast.makeText(this, showmessage, Toast.LENGTH_SHORT).show();
    }
    private List<Map<String, Object>>getData() {
        return null;
    }
}
