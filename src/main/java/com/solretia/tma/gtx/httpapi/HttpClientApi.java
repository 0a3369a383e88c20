/*
 * Wraps each server endpoint the driver app calls in a method that builds request parameters,
 * optionally shows a shared progress dialog, and sends everything through accessServer.
 * accessServer posts via RestClient.driverClientPost and hands the Result, or the error code,
 * message and data, to an HttpProcessor. Every public method except login asks accessServer for
 * retry. With retry on, error code 999 triggers a silent re-login from the credentials that the
 * last successful public login saved in the "driver_info" preferences, then one repeat of the
 * original request. accessServer also links each processor back to this instance, so the
 * processor's default failure handling can show messages against the activity.
 */
package com.solretia.tma.gtx.httpapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.ui.DewellProgressDialog;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellHttpResponseHandler;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.RestClient;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.view.Result;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is tied to one activity. Its methods return nothing, and results reach callers only
 * through the HttpProcessor they pass in.
 */
public class HttpClientApi {


    /**
     * Application object cached across the whole process and shared by all instances.
     * getDriverApplication fills it lazily, and it is used to record which login name is signed
     * in.
     */
    private static DriverApplication driverApplication;
    /**
     * Package-visible so HttpProcessor can build toasts and start the update screen against it. It
     * is also the context for the driver_info preferences, and dialog dismissals after a response
     * are guarded on it.
     */
    Activity pActivity;
    /**
     * A single dialog is reused by every request from this instance, and getDialog only resets its
     * text and shows it. Overlapping requests therefore share it, and whichever request finishes
     * first dismisses it.
     */
    private DewellProgressDialog dewellProgressDialog;

    /**
     * Calls DriverApplication.getInstance() only while the cached field is still null, then
     * returns the same object on later calls.
     */
    private static DriverApplication getDriverApplication() {
        if (driverApplication == null) {
            driverApplication = DriverApplication.getInstance();
        }

        return driverApplication;
    }

    public HttpClientApi(Activity pActivity) {
        this.pActivity = pActivity;
        // Created once per instance up front, so each request only needs to change its message and
        // show it.
        dewellProgressDialog = DewellProgressDialog.createDialog(pActivity, DewellProgressDialog.DewellDialogType.PROGRESS_HINT);
    }


    /**
     * Lowest-level login: it turns the credentials map into a single postdata field for the login
     * endpoint and stores nothing itself. Both the public overload and the 999 re-login pass retry
     * false, so a rejected login is never answered with another login.
     */
    private void login(Map postMap, boolean showDialog, String dialogMsg, final HttpProcessor hp, boolean retry) {
        String postdata = ConfigUtil.gainPostdata(postMap);

        DewellRequestParams params = new DewellRequestParams()
                .put("postdata", postdata);
        DewellProgressDialog dpd = getDialog(showDialog, dialogMsg);
        accessServer("login", params, dpd, hp, retry);
    }

    /**
     * Returns null when showDialog is false, which accessServer treats as no dialog. Otherwise it
     * returns the shared dialog, already showing, with dialogMsg as its text, or a generic
     * processing message when dialogMsg is blank.
     */
    private DewellProgressDialog getDialog(boolean showDialog, String dialogMsg) {
        DewellProgressDialog dpd = null;
        if (showDialog) {
            dpd = dewellProgressDialog;

            if (StringUtils.strIsNotBlank(dialogMsg)) {
                dpd.setMessage(dialogMsg);
            } else {
                dpd.setMessage("正在处理...");
            }

            dpd.show();

        }
        return dpd;
    }

    private void accessServer(String url, final DewellRequestParams params, final DewellProgressDialog dpd, final HttpProcessor hp, final boolean retry) {

        if (dpd != null) {
            dpd.show();
        }

        // Linking the processor lets its default onFailure toast against pActivity and start the
        // update screen. Without the link, showMessage finds no activity and drops the message.
        if (hp != null) {
            hp.httpClientApi = this;
        }


        // url is only an endpoint name, handed to RestClient as is. params is null for the
        // endpoints that take no arguments.
        RestClient.driverClientPost(url, params, new DewellHttpResponseHandler() {
            @Override
            public void onSuccess(Result result) {
                // The dialog is closed before the processor's onSuccess runs, so anything the
                // processor shows is not left under a still-visible dialog.
                if (pActivity != null) {
                    if (dpd != null) {
                        dpd.dismiss();
                    }
                }

                if (hp != null) {
                    hp.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String errorData) {

                // 999: session expired, log in again with the saved credentials and repeat the request once
                if (retry && errorCode == 999) {

                    // These are the values the public login wrote after its last success. If
                    // either one is missing or blank, the else branch below reports the original
                    // error unchanged.
                    SharedPreferences sp = pActivity.getSharedPreferences("driver_info", Context.MODE_PRIVATE);
                    final String loginName = sp.getString("loginName", null);
                    String password = sp.getString("password", null);

                    if (StringUtils.strIsNotBlank(loginName) && StringUtils.strIsNotBlank(password)) {
                        HashMap postMap = new HashMap();
                        postMap.put("loginName", loginName);
                        postMap.put("password", password);

                        // The re-login runs with no dialog and retry false. If it succeeds, the
                        // original request is sent again with no dialog and retry false, so a
                        // second 999 goes straight to hp.onFailure instead of looping. The
                        // original dialog closes right after the resend starts, not when the
                        // repeat finishes.
                        login(postMap, false, null, new HttpProcessor() {
                            @Override
                            public void onSuccess(Result result) {
                                accessServer(url, params, null, hp, false);

                                // Records the stored login name on the application, as the public
                                // login does after a fresh sign-in.
                                getDriverApplication().userLogin(loginName);

                                if (pActivity != null) {
                                    if (dpd != null) {
                                        dpd.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int loginErrorCode, String loginErrorMessage, String loginErrorData) {
                                if (hp != null) {
                                    // The caller sees the original request's error, not the reason
                                    // the re-login failed.
                                    hp.onFailure(errorCode, errorMessage, errorData);
                                }

                                if (pActivity != null) {
                                    if (dpd != null) {
                                        dpd.dismiss();
                                    }
                                }
                            }
                        }, false);

                    } else {
                        // No usable stored credentials: close the dialog and pass the 999 error on
                        // as if retry had been off.
                        if (dpd != null) {
                            dpd.dismiss();
                        }
                        if (hp != null) {
                            hp.onFailure(errorCode, errorMessage, errorData);
                        }
                    }

                } else {

                    // Any non-999 error, or a 999 when retry is false, goes straight to the
                    // processor once the dialog has closed.
                    if (pActivity != null) {
                        if (dpd != null) {
                            dpd.dismiss();
                        }
                    }

                    if (hp != null) {
                        hp.onFailure(errorCode, errorMessage, errorData);
                    }

                }


            }
        });

    }


    /**
     * Public sign-in entry. It wraps hp in a processor that, on success, saves loginName and
     * password from postMap into driver_info and registers the login name with the application,
     * then calls hp.onSuccess. Failures pass straight to hp. These saved values are what
     * accessServer reads for the 999 re-login, and both entries are cast to String.
     */
    public void login(final Map postMap, boolean showDialog, String dialogMsg, final HttpProcessor hp) {

        HttpProcessor httpProcessor = new HttpProcessor() {
            @Override
            public void onSuccess(Result res) {
                HashMap data = JSON.parseObject(res.getData(), HashMap.class);

                // commit writes synchronously, so the credentials are stored before hp.onSuccess
                // runs and before any later request could need a re-login.
                pActivity.getSharedPreferences("driver_info", Context.MODE_PRIVATE)
                        .edit()
                        .putString("loginName", (String) postMap.get("loginName"))
                        .putString("password", (String) postMap.get("password"))
                        .commit();


                getDriverApplication().userLogin((String) postMap.get("loginName"));

                if (hp != null) {
                    hp.onSuccess(res);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String errorData) {
                if (hp != null) {
                    hp.onFailure(errorCode, errorMessage, errorData);
                }
            }
        };

        // accessServer links only the wrapper, whose onFailure just delegates. hp needs its own
        // link so that its default onFailure can toast and open the update screen.
        if (hp != null) {
            hp.httpClientApi = this;
        }

        this.login(postMap, showDialog, dialogMsg, httpProcessor, false);

    }

    /**
     * Asks the server to take the given order, with the default progress message shown.
     */
    public void robOrder(Integer orderId, HttpProcessor hp) {
        DewellRequestParams params = new DewellRequestParams()
                .put("orderId", orderId);
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("rob_order.do", params, dpd, hp, true);
    }

    /**
     * No dialog is shown and no parameters are sent.
     */
    public void getCurrentOrder(HttpProcessor hp) {

        accessServer("current_order.get", null, null, hp, true);

    }

    /**
     * Sends this device's push client id from the push SDK's PushManager. If the SDK has no id
     * yet, the method returns without a request, and hp gets no callback at all.
     */
    public void updateGeTuiId(HttpProcessor hp) {
        String clientId = PushManager.getInstance().getClientid(pActivity.getApplication());
        if (StringUtils.strIsBlank(clientId)) {
            return;
        }
        HashMap params = new HashMap();
        params.put("clientId", clientId);
        // The id travels as one postdata field built by ConfigUtil.gainPostdata, the same form
        // login and insertRoute use.
        String postdata = ConfigUtil.gainPostdata(params);

        DewellRequestParams dp = new DewellRequestParams()
                .put("postdata", postdata);

        accessServer("getui_client_id.update", dp, null, hp, true);

    }

    public void getCurrentDriverInfo(HttpProcessor processor) {
        // Uses its own dialog text; the request itself carries no parameters.
        DewellProgressDialog dpd = getDialog(true, "正在加载司机个人信息...");

        accessServer("myinfo.get", null, dpd, processor, true);

    }

    /**
     * Each field becomes its own request parameter, with no postdata wrapping, unlike insertRoute.
     */
    public void setDriverInfo(String type,
                              String name,
                              String carNum,
                              String idNum,
                              String carFrameNum,
                              String ocNum,
                              String rfNum,
                              Integer catalogId,
                              HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams();
        params.put("type", type)
                .put("name", name)
                .put("carNum", carNum)
                .put("idNum", idNum)
                .put("carFrameNum", carFrameNum)
                .put("ocNum", ocNum)
                .put("rfNum", rfNum)
                .put("catalogId", catalogId);

        DewellProgressDialog dpd = getDialog(true, "正在更新司机信息...");

        accessServer("csgoods.set", params, dpd, processor, true);
    }

    /**
     * Packs the four route fields into one postdata field. addRoute posts to the same endpoint
     * with parameters the caller has already built.
     */
    public void insertRoute(String startPlace, String startCity, String endPlace, String endCity, HttpProcessor processor) {
        HashMap postMap = new HashMap();
        postMap.put("startPlace", startPlace);
        postMap.put("startCity", startCity);
        postMap.put("endPlace", endPlace);
        postMap.put("endCity", endCity);
        String postdata = ConfigUtil.gainPostdata(postMap);
        DewellRequestParams params = new DewellRequestParams()
                .put("postdata", postdata);
        DewellProgressDialog dpd = getDialog(true, "正在添加常用路线...");
        accessServer("driverRoute.insert", params, dpd, processor, true);
    }

    /**
     * Same endpoint as getCatalogSpinner. That method also runs without a dialog, because
     * getDialog(false, ...) returns null.
     */
    public void getCatalogList(HttpProcessor processor) {
        accessServer("catalog.list", null, null, processor, true);
    }


    public void getNewWaitRobOrder(HttpProcessor processor) {
        accessServer("new_rob_order.get", null, null, processor, true);
    }

    /**
     * This and the next few postdata methods escape the caller's map with ConfigUtil.escapeMap and
     * serialise it with fastjson. They do not use ConfigUtil.gainPostdata.
     */
    public void gainVerifyCode(Map postMap, HttpProcessor processor) {
        ConfigUtil.escapeMap(postMap);
        String postdata = JSON.toJSONString(postMap);

        DewellRequestParams params = new DewellRequestParams()
                .put("postdata", postdata);

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("gainVerifyCode", params, dpd, processor, true);
    }

    /**
     * Same endpoint as verifyCodeUpdate, which takes ready-made parameters instead of a map.
     */
    public void gainVerifyCodeForResetPassword(Map postMap, HttpProcessor processor) {
        ConfigUtil.escapeMap(postMap);
        String postdata = JSON.toJSONString(postMap);

        DewellRequestParams params = new DewellRequestParams()
                .put("postdata", postdata);

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("verifyCode.update", params, dpd, processor, true);
    }

    /**
     * Same endpoint as passwordUpdate, which takes ready-made parameters instead of a map.
     */
    public void passwordReset2(HashMap postMap, HttpProcessor processor) {
        ConfigUtil.escapeMap(postMap);
        String postdata = JSON.toJSONString(postMap);
        DewellRequestParams params = new DewellRequestParams()
                .put("postdata", postdata);

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("password.update", params, dpd, processor, true);
    }

    /**
     * Both register overloads post to the same endpoint. This one sends a single escaped JSON
     * postdata field; the other sends separate parameters.
     */
    public void register(Map postMap, HttpProcessor processor) {
        ConfigUtil.escapeMap(postMap);
        String postdata = JSON.toJSONString(postMap);

        DewellRequestParams params = new DewellRequestParams()
                .put("postdata", postdata);

        DewellProgressDialog dpd = getDialog(true, null);



        accessServer("register", params, dpd, processor, true);
    }

    public void register(String phone, String verifyCode, String userName, String carNum, String idNum, String ocNum, String rfNum, Integer catalogId, Integer registerId, HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams()
                .put("phone", phone)
                .put("verifyCode", verifyCode)
                .put("userName", userName)
                .put("carNum", carNum)
                .put("idNum", idNum)
                .put("ocNum", ocNum)
                .put("rfNum", rfNum)
                .put("catalogId", catalogId)
                .put("registerId", registerId);

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("register", params, dpd, processor, true);

    }

    public void getCatalogSpinner(HttpProcessor processor) {
        DewellRequestParams params = null;
        DewellProgressDialog dpd = getDialog(false, null);

        accessServer("catalog.list", params, dpd, processor, true);
    }

    /**
     * Phone, new password and verification code go as plain separate parameters, not as postdata.
     */
    public void passwordReset(String phone, String password, String verifyCode, HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams()
                .put("phone", phone)
                .put("password", password)
                .put("verifyCode", verifyCode);
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("password.reset", params, dpd, processor, true);
    }

    /**
     * getCommentList and refreshCommentList send identical requests, and only the refresh variant
     * runs without a dialog. The order, transport and delivery list pairs below follow the same
     * split.
     */
    public void getCommentList(int offset, int size, HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams()
                .put("offset", offset)
                .put("size", size);

        DewellProgressDialog dpd = getDialog(true, null);
        accessServer("comment.list", params, dpd, processor, true);
    }

    public void refreshCommentList(int offset, int size, HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams()
                .put("offset", offset)
                .put("size", size);

        DewellProgressDialog dpd = getDialog(false, null);

        accessServer("comment.list", params, dpd, processor, true);
    }

    public void getOrderDetail(Integer orderId, HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams()
                .put("orderId", orderId);

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("order_detail.get", params, dpd, processor, true);
    }

    /**
     * Uses catalog_list.get, a different endpoint from the catalog.list used by getCatalogList and
     * getCatalogSpinner.
     */
    public void getOrderCatalog(HttpProcessor processor) {
        DewellRequestParams params = null;

        DewellProgressDialog dpd = null;

        accessServer("catalog_list.get", params, dpd, processor, true);
    }

    /**
     * offset and size page the list. These int-based list methods use order_item.list, while the
     * overloads taking DewellRequestParams use resource.list.
     */
    public void getOrderList(int offset, int size, Integer catalogId, HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams()
                .put("offset", offset)
                .put("size", size)
                .put("catalogId", catalogId);

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("order_item.list", params, dpd, processor, true);
    }

    public void refreshOrderList(int offset, int size, Integer catalogId, HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams()
                .put("offset", offset)
                .put("size", size)
                .put("catalogId", catalogId);

        DewellProgressDialog dpd = getDialog(false, null);

        accessServer("order_item.list", params, dpd, processor, true);
    }

    /**
     * This and the two methods after it send no parameters and differ only in endpoint.
     */
    public void getIncomeDetailList(HttpProcessor processor) {
        DewellRequestParams params = null;

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("income_detail", params, dpd, processor, true);
    }

    public void getWithdrawalDetailList(HttpProcessor processor) {
        DewellRequestParams params = null;

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("withdrawal_detail", params, dpd, processor, true);
    }

    public void getMoneyAmountDetail(HttpProcessor processor) {
        DewellRequestParams params = null;

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("income_with_withdrawal_detail", params, dpd, processor, true);
    }

    /**
     * Sends the payment info and amount without a progress dialog.
     */
    public void setWithdrawalAmount(float takeAmount, String payInfo, HttpProcessor processor) {
        DewellRequestParams params = new DewellRequestParams()
                .put("payInfo", payInfo)
                .put("takeAmount", takeAmount);

        DewellProgressDialog dpd = getDialog(false, null);


        accessServer("withdrawal_amount.do", params, dpd, processor, true);
    }

    public void getWithdrawal(HttpProcessor processor) {
        // Sends an empty parameter set rather than null, and shows no dialog.
        DewellRequestParams params = new DewellRequestParams();

        DewellProgressDialog dpd = getDialog(false, null);


        accessServer("withdrawal.get", params, dpd, processor, true);
    }


    /**
     * From here on, most methods pass caller-built parameters straight through. They differ only
     * in endpoint and in whether a dialog is shown.
     */
    public void deliveryOrder(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("delivery_goods.do", params, dpd, processor, true);
    }

    /**
     * 交货确认
     */
    public void confirmOrder(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("confirm_goods.do", params, dpd, processor, true);

    }

    public void refreshOrderList(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = null;

        accessServer("resource.list", params, dpd, processor, true);

    }

    public void getOrderList(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("resource.list", params, dpd, processor, true);
    }

    /**
     * Same endpoint as getMySpecList.
     */
    public void getTabMenu(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("getMenuTab.list", params, dpd, processor, true);
    }

    public void confirmResource(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("confirmResource.do", params, dpd, processor, true);
    }


    public void driverQuery(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("driver.query", params, dpd, processor, true);
    }


    public void versionQuery(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("version.query", params, dpd, processor, true);
    }

    public void driverQuerys(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("driver.querys", params, dpd, processor, true);
    }

    public void driverUpdate(DewellRequestParams params, HttpProcessor processor) {
        // One of the few pass-through methods with its own dialog text; the rest of the request is
        // the same.
        DewellProgressDialog dpd = getDialog(true, "正在上传...");

        accessServer("driver.update", params, dpd, processor, true);
    }

    public void vehicleQuery(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("vehicle.query", params, dpd, processor, true);
    }

    public void vehicleUpdate(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("vehicle.update", params, dpd, processor, true);
    }


    public void refreshTransportList(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = null;

        accessServer("transport.list", params, dpd, processor, true);
    }

    public void getTransportList(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("transport.list", params, dpd, processor, true);
    }


    /**
     * 获取运输单列表
     */
    public void refreshDeliveryList(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = null;

        accessServer("delivery.list", params, dpd, processor, true);
    }

    /**
     * 获取运输单列表
     */
    public void getDeliveryList(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("delivery.list", params, dpd, processor, true);

    }

    /**
     * 更新运输单状态
     */
    public void updateDeliveryStatus(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("delivery.updateStatus", params, dpd, processor, true);
    }

    /**
     * 获取运输单数量
     */
    public void gainDeliveryCount(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("delivery.count", params, dpd, processor, true);
    }


    public void verifyCodeUpdate(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("verifyCode.update", params, dpd, processor, true);
    }


    public void passwordUpdate(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("password.update", params, dpd, processor, true);
    }


    public void getVehicleTypeList(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("vehicleStyle.list", params, dpd, processor, true);

    }


    public void getPlateTypeList(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("PlateStyle.list", params, dpd, processor, true);
    }


    public void getAnchoredCompanyList(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("anchored.company", params, dpd, processor, true);
    }

    public void updateIfGetui(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("updateIfGetui", params, dpd, processor, true);
    }

    /**
     * Same endpoint as insertRoute, but the caller has already built the parameters, so no
     * postdata wrapping happens here.
     */
    public void addRoute(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("driverRoute.insert", params, dpd, processor, true);

    }

    /**
     * Runs without a dialog.
     */
    public void getMyRoute(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = null;
        accessServer("driverRoute.list", params, dpd, processor, true);

    }


    public void driverRouteUpdate(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("driverRoute.update", params, dpd, processor, true);
    }


    public void getNewsList(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = null;

        accessServer("getMessage.do", params, dpd, processor, true);

    }

    /**
     * Unlike the other get/refresh pairs, this one shows a dialog and getNewsList does not. Both
     * hit getMessage.do.
     */
    public void newsRefreshOrderList(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("getMessage.do", params, dpd, processor, true);
    }

    public void getNewsGtData(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);
        accessServer("GtData.add", params, dpd, processor, true);
    }

    /**
     * 添加银行卡信息
     */
    public void processBankInfo(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);
        accessServer("company.bankInfo", params, dpd, processor, true);
    }

    /**
     * 查询银行卡信息
     */
    public void selectBankInfo(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);
        accessServer("company.querybankInfo", params, dpd, processor, true);
    }

    /**
     * 查询银行信息列表
     */
    public void queryBankInfo(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);
        accessServer("queryBankInfo.list", params, dpd, processor, true);
    }

    /**
     * 查询付款单
     */
    public void queryPayBill(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);
        accessServer("delivery.queryPayBill", params, dpd, processor, true);
    }

    /**
     * 发送银行验证码
     */
    public void gainVerifyCodeUpdate(HashMap postMap, HttpProcessor processor) {

        // Escapes and serialises postMap into one postdata field, like the other verification-code
        // requests built from a map.
        ConfigUtil.escapeMap(postMap);
        String postdata = JSON.toJSONString(postMap);

        DewellRequestParams params = new DewellRequestParams()
                .put("postdata", postdata);

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("bankVerifyCode.update", params, dpd, processor, true);
    }

    /**
     * Same endpoint as getTabMenu.
     */
    public void getMySpecList(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("getMenuTab.list", params, dpd, processor, true);

    }

    public void myCatalogList(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("myCatalog.list", params, dpd, processor, true);
    }

    public void myCatalogUpdate(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("myCatalog.update", params, dpd, processor, true);
    }

    public void getEvaluate(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("integralItem.list", params, dpd, processor, true);
    }

    public void upEvaluate(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("integral.save", params, dpd, processor, true);
    }

    public void getDeliveryplate(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("delivery.plate", params, dpd, processor, true);
    }

    public void wxPay(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("pay.way", params, dpd, processor, true);
    }

    public void wxpayPhp(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("wxpay.php", params, dpd, processor, true);
    }

    /**
     * topUpRecord and topUpRecords hit the same endpoint; only topUpRecords skips the dialog.
     */
    public void topUpRecord(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("trading.record", params, dpd, processor, true);
    }

    public void selectBalance(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("selectBalance.list", params, dpd, processor, true);
    }

    public void topUpRecords(DewellRequestParams params, HttpProcessor processor) {

        DewellProgressDialog dpd = null;

        accessServer("trading.record", params, dpd, processor, true);
    }

    /**
     * getOiztitle, getOizldata and getOizstation all run without a dialog.
     */
    public void getOiztitle(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = null;

        accessServer("oiztitle.value", params, dpd, processor, true);
    }

    public void getOizldata(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = null;

        accessServer("oiz.data", params, dpd, processor, true);
    }

    public void getOizstation(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = null;

        accessServer("Oizstation.list", params, dpd, processor, true);

    }

    public void driverPayByOilCard(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("driver.payByOilCard", params, dpd, processor, true);
    }

    public void serviceQuery(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("service.query", params, dpd, processor, true);
    }

    /**
     * The version check runs without a dialog. Separately, a 150 error from any request opens the
     * update screen through HttpProcessor.onFailure.
     */
    public void checkVersion(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = null;

        accessServer("version.get", params, dpd, processor, true);
    }

    public void updateIfPassword(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("updateIfPassword", params, dpd, processor, true);
    }


    public void setPay(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("set.pay", params, dpd, processor, true);
    }

    public void resetPay(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("reset.pay", params, dpd, processor, true);
    }


    public void getPayPassword(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("query.pyaPassword", params, dpd, processor, true);

    }

    public void verifyCode(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(true, null);

        accessServer("verify.code", params, dpd, processor, true);
    }

    /**
     * Runs without a dialog, like setWithdrawalAmount and getWithdrawal.
     */
    public void uploadReceipt(DewellRequestParams params, HttpProcessor processor) {
        DewellProgressDialog dpd = getDialog(false, null);

        accessServer("upload.receipt", params, dpd, processor, true);
    }
}
