/*
 * Reports usage statistics to a server: app start, time spent in the app, page-to-page navigation
 * and top-level navigation clicks. Each call builds a parameter map with the ApplicationHelper
 * token passed through RSA.encoder, a fixed "clientType" and call-specific times or names. It then
 * posts the map through VolleyHelper.postWithCircle with a listener that only logs. Only
 * AccessPage keeps state between calls, in two static fields holding the page being viewed and
 * when it was entered.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvitor.MazdaClubForSale.cmd.DataSave;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;

import java.util.HashMap;

import org.json.JSONObject;

public class UserBehaviorCount {

    //启动
    private static final String BRISK_USER = "BriskUser";

    /**
     * String keys used as request tags; each reporting method below passes its own key as the
     * first argument to VolleyHelper.postWithCircle.
     */
    private static final String ADD_USER_TAG = "adduser";

    //在用户使用APP期间,主要功能按钮点击情况
    private static final String EVENT_ADV = "evt_adv";
    private static final String EVENT_FUN = "evt_fun";
    private static final String EVEVT_NAV = "evt_nav";
    private static final String EVENT_MALL = "evt_mall";
    private static final String EVENT_VIN = "evt_vin";

    //每个界面使用时间
    private static final String ACCESS_PAGE = "access_page";

    //使用时长
    private static final String USE_TIME = "USE_TIME";

    /**
     * The page currently being viewed and its entry time, shared by all callers. Both are null
     * only until the first AccessPage call, and they are always assigned together.
     */
    private static String insidePageName = null;
    private static String insideTime = null;


    /*
    *启动
    */
    public static void BriskUser(final Context context) {
        //开始时间
        long currentTime = System.currentTimeMillis();
        String currentTimeString = DateUtils.getDateToString(currentTime);

        final HashMap<String, String> map = new HashMap<String, String>();
        String token = RSA.encoder(ApplicationHelper.getToken());
        // An empty encoded token is still sent here, as an empty string. AccessPage and EventNav
        // instead skip the report.
        if (TextUtils.isEmpty(token)) token = "";
        map.put("token", token);
        map.put("startAppTime", currentTimeString); //启动app的时间
        // getVersion never returns null or empty, so this value is always present.
        map.put("versions", getVersion(context)); //版本信息
        map.put("trench", "Android");
        map.put("clientType", "管家端");
        VolleyHelper.postWithCircle(BRISK_USER, "http://203.0.113.10/app/act/stat/briskUser", map, new VolleyListener(context) {
            @Override
            public void success(JSONObject result) {
                Log.d("mzd", result.toString() + "-->");
            }

            @Override
            public void error(String error) {

            }
        }, false);
    }

    //用户使用时长统计
    public static void UserTime(final Context context, final String endTime) {
        //开始时间
        long currentTime = System.currentTimeMillis();
        String currentTimeString = DateUtils.getDateToString(currentTime);
        final HashMap<String, String> map = new HashMap<String, String>();
        String token = RSA.encoder(ApplicationHelper.getToken());
        if (TextUtils.isEmpty(token)) token = "";
        // A missing stored user name is sent as an empty string.
        String name = DataSave.getInstance().Read("loginInfo", "userName",null);
        if (TextUtils.isEmpty(name)) name = "";
        map.put("token", token);
        // The reported interval runs from the value saved under the "startTime" preference to the
        // caller's endTime.
        map.put("startTime", PreferencesUtil.getString("startTime")); //进入页面的时间
        map.put("stopTime", endTime);   //离开当前入页面的时间
        map.put("name", name);
        map.put("clientType", "管家端");
        VolleyHelper.postWithCircle(USE_TIME, "http://203.0.113.10/app/act/stat/useTime", map, new VolleyListener(context) {
            @Override
            public void success(JSONObject result) {
                Log.d("mzd", result.toString() + "-->");
            }

            @Override
            public void error(String error) {
                Log.d("mzd", error + "-->");
            }
        }, false);


    }

    //在用户使用 APP 期间 翻页情况统计
    public static void AccessPage(final Context context, final String nowTime, final String pageName) {
        //   每次页面跳转成功时调用以下函数
        if (insidePageName == null && insideTime == null) {
            // The first call only remembers the page and its entry time; nothing is sent until the
            // next page change.
            insidePageName = pageName;
            insideTime = nowTime;
        } else {
            //发送数据
            final HashMap<String, String> map = new HashMap<String, String>();
            // Each later call reports the stored page as left at nowTime for pageName, then makes
            // pageName the stored page. For example, calls (t1, "A") then (t2, "B") send pageName
            // A, enter t1, leave t2, skip B, and store (B, t2).
            String token = RSA.encoder(ApplicationHelper.getToken());
            // With no token the method returns before the stored page is updated, so the next call
            // reports the old page with its old entry time.
            if (TextUtils.isEmpty(token)) return;
            Log.d("mzd", "进入" + insidePageName + "页面的时间为：" + insideTime + "；离开页面的时间为：" + nowTime + "；跳转到的下一个页面为：" + pageName);
            map.put("token", token);
            map.put("pageName", insidePageName); // 当前页
            map.put("enterPageTime", insideTime); //进入页面的时间
            map.put("leavePageTime", nowTime);   //离开当前入页面的时间
            map.put("skipPageName", pageName); //跳转到的下一个页面
            map.put("clientType", "管家端");
            VolleyHelper.postWithCircle(ACCESS_PAGE, "http://203.0.113.10/app/act/stat/accessPage", map, new VolleyListener(context) {
                @Override
                public void success(JSONObject result) {
                    Log.d("mzd", result.toString() + "-->");
                }

                @Override
                public void error(String error) {
                    Log.d("mzd", error + "-->");
                }
            }, false);
            // The stored page is updated right after posting, without waiting for the response, so
            // a failed request is not resent.
            insidePageName = pageName;
            insideTime = nowTime;
        }

    }

    //一级界面统计
    public static void EventNav(final Context context, final String appbar, final String permissions) {
        //开始时间
        long currentTime = System.currentTimeMillis();
        String currentTimeString = DateUtils.getDateToString(currentTime);

        final HashMap<String, String> map = new HashMap<String, String>();
        String token = RSA.encoder(ApplicationHelper.getToken());
        // An empty token skips this report entirely.
        if (TextUtils.isEmpty(token)) return;
        map.put("token", token);
        map.put("appbarDetails", appbar);
        map.put("clientType", "管家端");
        map.put("time", currentTimeString);
        map.put("permissions", permissions);
        VolleyHelper.postWithCircle(EVEVT_NAV, "http://203.0.113.10/app/act/stat/evtNav", map, new VolleyListener(context) {
            @Override
            public void success(JSONObject result) {
                Log.d("mzd", result.toString() + "-->");
            }

            @Override
            public void error(String error) {
                Log.d("mzd", error + "-->");
            }
        }, false);

    }

    /**
     * Returns the installed versionName, or a fixed placeholder text when the lookup fails or the
     * name is null or empty.
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(version)) {
            version = "未知版本号";
        }
        return version;
    }

}
