/*
 * Sends Volley StringRequests through the queue behind MyApplication and turns each reply into a
 * VolleyListener callback. Every method follows one order: removeRequest with the tag, build the
 * request, tag it, addRequest, then startRequest. The reply body is parsed with
 * AnalyzeJson.toJSONObject and checked with AnalyzeJson.isDisable before listener.success or
 * listener.error runs. The two Circle variants also show a CircleDialog spinner before queueing
 * and dismiss it first thing in both reply handlers. listener.context is shared by the spinner,
 * the account alert and the LoginActivity intent.
 */
package com.elvitor.MazdaClubForSale.cmd;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspAlert;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VolleyHelper {
    /**
     * These rules hold for all four methods. An unparsable body calls error with the server
     * message. A transport failure calls error with the network message. If isDisable flags the
     * account, the relogin alert is shown and neither success nor error is called. Here, params
     * is sent as the POST form body.
     */
    public static void post(String tag, String url, Map<String, String> params, final VolleyListener listener) {
        // removeRequest receives the same tag that setTag later puts on this request, so each call
        // pairs one tag with the new request.
        MyApplication.removeRequest(tag);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The raw body is logged at error level on every reply, before any
                        // parsing.
                        Log.e("VolleyHelper",s);
                        // A null result skips the account check entirely and goes straight to
                        // listener.error.
                        JSONObject responesJson = AnalyzeJson.toJSONObject(s);
                        if (responesJson != null) {
                            // Anything thrown inside this try, by isDisable or while showing the
                            // alert, is swallowed, and flow falls through to listener.success with
                            // the same JSON.
                            try {
                                if (AnalyzeJson.isDisable(responesJson)) {
                                    // show runs before the button listener is set, and
                                    // setOnClickListener replaces whatever listener an earlier
                                    // reply put on btn_ok.
                                    ClspAlert.getInstance().show(listener.context, "账号异常，请重新登录");
                                    // Tapping OK starts LoginActivity from listener.context,
                                    // so that context must be able to start activities, for
                                    // example an Activity.
                                    ClspAlert.getInstance().btn_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClspAlert.getInstance().dismiss();
                                            Intent intent = new Intent(listener.context, LoginActivity.class);
                                            listener.context.startActivity(intent);
                                        }
                                    });
                                    return;
                                }
                            } catch (Exception e) {

                            }
                            // Reached when isDisable returns false and also when the check above
                            // threw.
                            listener.success(responesJson);
                        } else {
                            listener.error("很抱歉！服务器走神儿了：（请稍后再试。");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // volleyError is not inspected, so timeouts, lost connections and non-2xx
                        // statuses all produce this same message.
                        listener.error("网络错误，请稍后再试。");
                    }
                }) {
            // params is returned as is. A null or empty map sends no body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setTag(tag);
        MyApplication.addRequest(request);
        MyApplication.startRequest();
    }


    /**
     * canCancel is passed to CircleDialog.showDialog and used nowhere else.
     */
    public static void postWithCircle(String tag, String url, Map<String, String> params, final VolleyListener listener, boolean canCancel) {
        MyApplication.removeRequest(tag);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("VolleyHelper",s);
                        // Dismissing before parsing closes the spinner on every reply path,
                        // including an unparsable body and the account alert.
                        CircleDialog.getInstance().dismiss();
                        JSONObject responesJson = AnalyzeJson.toJSONObject(s);
                        if (responesJson != null) {
                            try {
                                if (AnalyzeJson.isDisable(responesJson)) {
                                    ClspAlert.getInstance().show(listener.context, "账号异常，请重新登录");
                                    ClspAlert.getInstance().btn_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClspAlert.getInstance().dismiss();
                                            Intent intent = new Intent(listener.context, LoginActivity.class);
                                            listener.context.startActivity(intent);
                                        }
                                    });
                                    return;
                                }
                            } catch (Exception e) {

                            }
                            listener.success(responesJson);
                        } else {
                            listener.error("很抱歉！服务器走神儿了：（请稍后再试。");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error path dismisses the spinner too, so it closes whether the
                        // request succeeds or fails.
                        CircleDialog.getInstance().dismiss();
                        listener.error("网络错误，请稍后再试。");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // The spinner is shown before the request is added, so it is up from the moment the
        // request can run until one of the handlers dismisses it.
        CircleDialog.getInstance().showDialog(listener.context, "正在获取数据", canCancel);
        request.setTag(tag);
        MyApplication.addRequest(request);
        MyApplication.startRequest();
    }

    /**
     * Same handling as post. Volley reads getParams only for methods that carry a body, so params
     * is not sent on GET. Query values must already be in url.
     */
    public static void get(String tag, String url, final Map<String, String> params, final VolleyListener listener) {
        MyApplication.removeRequest(tag);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("VolleyHelper",s);
                        // Same parse, account check and dispatch as post; only the HTTP method
                        // differs.
                        JSONObject responesJson = AnalyzeJson.toJSONObject(s);
                        if (responesJson != null) {
                            try {
                                if (AnalyzeJson.isDisable(responesJson)) {
                                    ClspAlert.getInstance().show(listener.context, "账号异常，请重新登录");
                                    ClspAlert.getInstance().btn_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClspAlert.getInstance().dismiss();
                                            Intent intent = new Intent(listener.context, LoginActivity.class);
                                            listener.context.startActivity(intent);
                                        }
                                    });
                                    return;
                                }
                            } catch (Exception e) {

                            }
                            listener.success(responesJson);
                        } else {
                            listener.error("很抱歉！服务器走神儿了：（请稍后再试。");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // As in post, the failure detail is dropped and one fixed message is
                        // passed on.
                        listener.error("网络错误，请稍后再试。");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setTag(tag);
        MyApplication.addRequest(request);
        MyApplication.startRequest();
    }

    /**
     * A GET with the spinner handling of postWithCircle. params is not sent here either.
     */
    public static void getWithCircle(String tag, String url, final Map<String, String> params, final VolleyListener listener, boolean canCancle) {
        // canCancle goes only to CircleDialog.showDialog, as canCancel does in postWithCircle.
        MyApplication.removeRequest(tag);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("VolleyHelper",s);
                        // As in postWithCircle, the spinner is dismissed before the body is
                        // parsed.
                        CircleDialog.getInstance().dismiss();
                        JSONObject responesJson = AnalyzeJson.toJSONObject(s);
                        if (responesJson != null) {
                            try {
                                if (AnalyzeJson.isDisable(responesJson)) {
                                    ClspAlert.getInstance().show(listener.context, "账号异常，请重新登录");
                                    ClspAlert.getInstance().btn_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClspAlert.getInstance().dismiss();
                                            Intent intent = new Intent(listener.context, LoginActivity.class);
                                            listener.context.startActivity(intent);
                                        }
                                    });
                                    return;
                                }
                            } catch (Exception e) {

                            }
                            listener.success(responesJson);
                        } else {
                            listener.error("很抱歉！服务器走神儿了：（请稍后再试。");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error path also dismisses the spinner before calling listener.error.
                        CircleDialog.getInstance().dismiss();
                        listener.error("网络错误，请稍后再试。");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Shown before the request is added, matching the order in postWithCircle.
        CircleDialog.getInstance().showDialog(listener.context, "正在获取数据", canCancle);
        request.setTag(tag);
        MyApplication.addRequest(request);
        MyApplication.startRequest();
    }
}
