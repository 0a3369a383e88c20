/*
 * Lets the user score a delivery on several items and upload the scores. The item list is fetched
 * at startup and shown through a DataAdapter, whose radio buttons record each choice in the item's
 * map. On commit, every item must carry a choice or an "integralId". Each map is then stamped with
 * ids taken from the launching intent and the whole list is posted. After a successful upload the
 * screen returns result code 21 to DeliveryListActivity and finishes.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Delivery;
import com.solretia.tma.view.Result;

import java.util.HashMap;
import java.util.List;

public class EvaluationActivity extends BaseActivity {

    private ListView listviewOne;

    private DataAdapter dataAdapter;

    private ImageView back;

    public Button btn_commit;

    /**
     * The same map objects the adapter displays, so the stamps added on commit also change the
     * rows on screen.
     */
    List<HashMap> evaluationItems;

    public List<HashMap> list;

    private String CJ="CJ";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        init();
        updateDeliveryList();
    }

    private void init() {
        listviewOne = (ListView) findViewById(R.id.listview);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        back = (ImageView) findViewById(R.id.back_id_e);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




        btn_commit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Commit does nothing until the item list has loaded and the adapter exists.
                if (dataAdapter == null) return;
                evaluationItems = dataAdapter.listMap();
                for (int i = 0; i < evaluationItems.size(); i++) {
                    // An item passes if it has "integral" from a radio choice or an existing
                    // "integralId". The first item with neither shows a toast naming it and stops
                    // the commit.
                    if (!evaluationItems.get(i).containsKey("integral")) {
                        if (!evaluationItems.get(i).containsKey("integralId")) {
                            String itemName = evaluationItems.get(i).get("itemName").toString();
                            showResult("请对" + itemName + "做出评价!");
                            return;
                        }
                    }
                }

                Intent intent=getIntent();
                // Missing extras default to 0, and put overwrites, so committing again re-stamps
                // the same keys.
                int deliveryId=intent.getIntExtra("deliveryId",0);
                int transId= intent.getIntExtra("transId",0);
                int publicCompanyId= intent.getIntExtra("publicCompanyId",0);

                int publishId= intent.getIntExtra("publishId",0);

                for(int i=0;i<evaluationItems.size();i++){
                    evaluationItems.get(i).put("judgeFrom",CJ);
                    evaluationItems.get(i).put("deliveryId",deliveryId);
                    evaluationItems.get(i).put("transId",transId);
                    evaluationItems.get(i).put("companyId",publicCompanyId);
                    evaluationItems.get(i).put("publishId",publishId);
                }


                // Sends the full list as a JSON array in "postdata".
                uploadEvaluation();

            }

        });


    }

    void showResult(String message) {
        Toast.makeText(this, message,
                Toast.LENGTH_SHORT).show();
    }




    private void updateDeliveryList() {

        HashMap params = new HashMap();
        // Asks the evaluation endpoint for items of type "2".
        params.put("type", "2");
        DewellRequestParams requestParams = new DewellRequestParams();
        requestParams.put("postdata", JSON.toJSONString(params));

        httpClient.getEvaluate(requestParams,new HttpProcessor(){

            @Override
            public void onSuccess(Result result) {
                if (result != null) {
                    // A new adapter is built over the parsed maps on each successful response.
                    list = JSON.parseArray(result.getData(), HashMap.class);
                    dataAdapter = new DataAdapter(EvaluationActivity.this, list);
                    listviewOne.setAdapter(dataAdapter);
                }
            }

        });
    }

    private void uploadEvaluation() {
        DewellRequestParams param=new DewellRequestParams();
        param.put("postdata",JSON.toJSON(evaluationItems).toString());
        httpClient.upEvaluate(param,new HttpProcessor(){

            @Override
            public void onSuccess(Result result) {
                success();
            }

        });
    }

    private void success() {
            DeliveryListActivity deliveryListActivity=new DeliveryListActivity();
            // Writes the caller's "size" extra into DeliveryListActivity's static field before
            // finishing.
            DeliveryListActivity.BACKSIZE=getIntent().getExtras().getInt("size");
            showResult("保存成功！");
            Delivery delivery = (Delivery) getIntent().getSerializableExtra("Delivery");
            delivery.setIfCyJudge("Y");
            // Returns the launching intent itself, which still holds the "Delivery" extra that
            // DeliveryListActivity reads for request 101.
            setResult(21, getIntent());
            finish();
    }
}
