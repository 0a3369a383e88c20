/*
 * Pays for a service with an oil card after a code scan. onCreate opens the scanner at once and
 * also requests the user's card title list. A valid scan is split into five numbers held in the
 * int fields, which are sent to the server to show the business, company and amount and to learn
 * IfPayFlag. On confirm, IfPayFlag "1" first asks for a pay password in a dialog; otherwise the
 * payment goes out with no password. The reply's status picks the result message.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.dialog.DialogWidget;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.dialog.ResultDialog;
import com.solretia.tma.view.Oiztitle;
import com.solretia.tma.view.PayPasswordView;
import com.solretia.tma.view.Result;
import com.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.List;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the scanner; onActivityResult handles only this code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int CHOICE_SERVER_CODE = 2;

    private TextView commodity;
    private TextView prices;
    private TextView operatorname;
    private Button notarize;
    List<Oiztitle> OiztitleList;
    /**
     * Scanned amount in hundredths. Every request and the password dialog divide it by 100.00,
     * e.g. 1500 becomes 15.0.
     */
    int pricec;
    int cardIds;
    int businesstypeIds;
    int userIds;
    int settleTypes;
    /**
     * Set only from a non-null serviceQuery reply. Until then it is null, and showPay takes the
     * no-password path.
     */
    private String IfPayFlag;

    private DialogWidget mDialogWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initView();
        // initIntent starts the scanner before getMyInfoFrom runs, and both finish on their own
        // schedule, so OiztitleList may still be null when a payment result comes in.
        initIntent();
        getMyInfoFrom();
    }

    private void initView() {
        commodity = (TextView) findViewById(R.id.commodity);
        prices = (TextView) findViewById(R.id.price);
        operatorname = (TextView) findViewById(R.id.operatorname);
        notarize = (Button) findViewById(R.id.notarize);
        notarize.setOnClickListener(this);
    }

    /**
     * Sends the scanned fields to serviceQuery and fills the three labels. A null reply map puts
     * the placeholder text in all three and leaves IfPayFlag as it was. A missing key shows as
     * "null", because each value is joined to an empty string.
     */
    private void getMyInfoFromServer() {
        HashMap map = new HashMap();
        map.put("settleType", settleTypes);
        map.put("cardId", cardIds);
        map.put("amount", pricec / 100.00);
        map.put("businesstypeId", businesstypeIds);
        map.put("zzUserId", userIds);
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(map));
        httpClient.serviceQuery(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                HashMap map = JSON.parseObject(result.getData(), HashMap.class);
                if (map == null) {
                    commodity.setText("暂无");
                    operatorname.setText("暂无");
                    prices.setText("暂无");
                } else {
                    commodity.setText(map.get("businesstypeName") + "");
                    operatorname.setText(map.get("companyName") + "");
                    prices.setText(map.get("amount") + "");
                    IfPayFlag = (String) map.get("IfPayFlag");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A scan that does not return RESULT_OK closes this screen. A successful scan is
                // used only when msg begins with 18 digits; otherwise it is ignored and the labels
                // stay empty.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("msg");
                    if (scanResult != null && bundle.containsKey("msg") && scanResult.matches("(?s)\\d{18}.*")) {
                        // Layout of the 18 digits: index 0 card id, 1 settle type, 2-6 business
                        // type, 7-12 amount in hundredths, 13-17 user id. E.g. 120001200150000042
                        // gives card 1, settle 2, business 12, amount 1500 (15.0) and user 42.
                        String settleType = scanResult.substring(1, 2);
                        String cardId = scanResult.substring(0, 1);
                        String businesstypeId = scanResult.substring(2, 7);
                        String price = scanResult.substring(7, 13);
                        String userId = scanResult.substring(13, 18);
                        pricec = removeZero(price);
                        cardIds = removeZero(cardId);
                        businesstypeIds = removeZero(businesstypeId);
                        userIds = removeZero(userId);
                        settleTypes = removeZero(settleType);

                        getMyInfoFromServer();

                    }

                } else {
                    finish();
                }
                break;
        }
    }

    private void initIntent() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notarize) {
            showPay();
        }
    }

    private void showPay() {
        if ("1".equals(IfPayFlag)) {
            mDialogWidget = new DialogWidget(this, getDecorViewDialog());
            mDialogWidget.show();
        } else {
            getPayment("");
        }


    }

    /**
     * Sends the same fields as serviceQuery plus the operator name on screen. payPassword is added
     * only for a non-empty password, so the no-password path sends no such key. Status "00" shows
     * the failure text and "10" the success text; any other status shows no dialog.
     */
    private void getPayment(String password) {
        HashMap map = new HashMap();
        map.put("settleType", settleTypes);
        map.put("cardId", cardIds);
        map.put("amount", pricec / 100.00);
        map.put("businesstypeId", businesstypeIds);
        map.put("zzUserId", userIds);
        map.put("zzName", operatorname.getText().toString().trim());
        if (password != null && !password.equals("")) {
            map.put("payPassword", password);
        }
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(map));
        httpClient.driverPayByOilCard(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                final HashMap responseMsg = JSON.parseObject(result.getData(), HashMap.class);
                ResultDialog resultDialog = new ResultDialog(PaymentActivity.this, new ResultDialog.ResultDialogListener() {
                    @Override
                    public void resultDialog() {
                        // Confirming opens the detail screen and closes this one only when exactly
                        // one card title is loaded; otherwise nothing happens.
                        Intent detailIntent = new Intent(PaymentActivity.this, OizdetitleActivity.class);
                        if (OiztitleList != null && OiztitleList.size() == 1) {
                            detailIntent.putExtra("company_id", OiztitleList.get(0).getCompanyId());
                            detailIntent.putExtra("card_id", OiztitleList.get(0).getCardId());
                            detailIntent.putExtra("oil_title_id", OiztitleList.get(0).getOilTitleId());
                            startActivity(detailIntent);
                            finish();
                        }

                    }
                }, "");
                if ("00".equals(responseMsg.get("status"))) {
                    resultDialog.show("对不起，油卡支付失败，您的消费未能生效！", null);
                } else if ("10".equals(responseMsg.get("status"))) {
                    resultDialog.show("您的消费已生效", null);
                }

            }
        });
    }


    /**
     * Integer.valueOf drops leading zeros, e.g. "00042" gives 42. Text that is not a number would
     * throw, but the 18-digit check upstream lets only digits reach here.
     */
    private int removeZero(String codeZeroSize) {
        return Integer.valueOf(codeZeroSize).intValue();
    }

    private void getMyInfoFrom() {
        HashMap map = new HashMap();
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(map));
        httpClient.getOizldata(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                OiztitleList = JSON.parseArray(result.getData(), Oiztitle.class);
            }
        });
    }

    void showResult(String showmessage) {
        Toast.makeText(this, showmessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the amount as pricec / 100.00, e.g. 1500 gives "15.0". Both callbacks dismiss and
     * clear mDialogWidget; only onSurePay goes on to send the payment with the entered password.
     */
    protected View getDecorViewDialog() {

        PayPasswordView passwordView = PayPasswordView.getInstance("" + pricec / 100.00, this, new PayPasswordView.OnPayListener() {

            @Override
            public void onSurePay(final String password) {
                mDialogWidget.dismiss();
                mDialogWidget = null;

                getPayment(password);
            }

            @Override
            public void onCancelPay() {
                mDialogWidget.dismiss();
                mDialogWidget = null;
                Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();
            }
        });
        return passwordView.getView();
    }

}
