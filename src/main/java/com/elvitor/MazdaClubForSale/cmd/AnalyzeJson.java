/*
 * Turns server JSON replies into bean objects and lists for the app's screens, and formats
 * millisecond timestamps as text. Replies are read through getCode, getMessage and getData. The
 * status code sits under result.code, or under a top-level code when there is no result. The
 * payload is the top-level data array. Parsers either map each data element to a bean, step first
 * into data[0].list, or read only data[0] for a single summary. Missing fields fall back to the
 * opt defaults (empty string, 0, NaN) instead of failing. analyzeButlerMessages also writes two
 * static avatar fields on ExclusiveButlerActivity while it parses.
 */
package com.elvitor.MazdaClubForSale.cmd;

import com.easemob.chat.VideoMessageBody;
import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;
import com.elvitor.MazdaClubForSale.bean.ChangeButlerBean;
import com.elvitor.MazdaClubForSale.bean.ChatButlerBean;
import com.elvitor.MazdaClubForSale.bean.ChatCountBeanWithList;
import com.elvitor.MazdaClubForSale.bean.ChatListBean;
import com.elvitor.MazdaClubForSale.bean.ChatUserBean;
import com.elvitor.MazdaClubForSale.bean.CountListBean;
import com.elvitor.MazdaClubForSale.bean.CountNormalBean;
import com.elvitor.MazdaClubForSale.bean.SubscribeButlerBean;
import com.elvitor.MazdaClubForSale.bean.SubscribeListBean;
import com.elvitor.MazdaClubForSale.bean.UserCountButlerBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; the only shared state it touches lives in ExclusiveButlerActivity.
 */
public final class AnalyzeJson {

    /**
     * 时间戳转时间
     */
    public static String convertTime(long time) {
        // time is milliseconds since the epoch; each call builds a new formatter with the device's
        // default locale and time zone, so the same value can print differently on devices set up
        // differently.
        Date date = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(date);
    }

    public static String convertTimeChina(long time) {
        Date date = new Date(time);
        // Chinese-style year/month/day labels; analyzeSubscribeList uses this for its order and
        // booking times.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sf.format(date);
    }

    public static String convertTimeYMD(long time) {
        Date date = new Date(time);
        // Date only, with no time of day; analyzeChangeButlers uses this for createTime.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(date);
    }

    public static String convertTimeShort(long time) {
        Date date = new Date(time);
        // Month and day only, e.g. 03-07, so the year is dropped.
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        return sf.format(date);
    }


    /**
     * 得到code码
     */
    public static int getCode(JSONObject json) {
        try {
            // If result is absent, optJSONObject gives null and the next call throws
            // NullPointerException; the catch then reads code from the top level instead. When
            // neither is present, optInt yields 0.
            JSONObject result = json.optJSONObject("result");
            return result.optInt("code");
        } catch (Exception e) {
            return json.optInt("code");
        }
    }

    /**
     * 请求成功
     */
    public static boolean isSuccess(JSONObject json) {
        // Uses the same lookup as getCode, so both reply shapes, with and without result, are
        // accepted.
        if (getCode(json) == 10000) {
            return true;
        }
        return false;
    }


    /**
     * 账号被禁用
     */
    public static boolean isDisable(JSONObject json) {
        if (getCode(json) == 10004) {
            return true;
        }
        return false;
    }

    /**
     * 得到消息内容
     */
    public static String getMessage(JSONObject json) {
        // Reads only result.msg; unlike getCode there is no top-level fallback.
        JSONObject result = json.optJSONObject("result");
        return result.optString("msg");
    }

    /**
     * 得到数据
     */
    public static JSONArray getData(JSONObject json) {
        // Returns null when data is missing or is not an array.
        return json.optJSONArray("data");
    }

    /**
     * 把字符转化成jsonobject
     */
    public static JSONObject toJSONObject(String str) {
        JSONObject object = null;
        // The exception is swallowed, so invalid JSON text gives a null return and callers have to
        // check for null.
        try {
            object = new JSONObject(str);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * 解析聊天特权用户数据
     */
    public static List<ChatUserBean> analyzeChatUsers(JSONObject json) {

        List<ChatUserBean> list = new ArrayList<>();
        JSONArray array = getData(json);
        // Elements that are not objects are skipped; each remaining one becomes one bean, keeping
        // the array order.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jb = array.optJSONObject(i);

            if (jb != null) {
                ChatUserBean bean = new ChatUserBean();

                bean.setImagePath(jb.optString("avatar"));
                bean.setUserId(jb.optString("memberID"));
                bean.setUserName(jb.optString("username"));
                bean.setRealName(jb.optString("realName"));
                bean.setPlateNumber(jb.optString("plateNumber"));

                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 解析聊天管家列表
     */
    public static List<ChatButlerBean> analyzeChatButlers(JSONObject json) {

        List<ChatButlerBean> list = new ArrayList<>();
        JSONArray array = getData(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jb = array.optJSONObject(i);

            if (jb != null) {
                ChatButlerBean bean = new ChatButlerBean();

                // The count is shown as text after a fixed label, e.g. count 5 gives 今日回复数:5; time
                // is left empty for this list.
                bean.setContent("今日回复数:" + jb.optString("count"));
                bean.setName(jb.optString("username"));
                bean.setId(jb.optString("userID"));
                bean.setImagePath(jb.optString("avatar"));
                bean.setTime("");

                list.add(bean);
            }
        }
        return list;
    }


    /**
     * 解析管家聊天列表消息列表
     */
    public static List<ChatListBean> analyzeChatList(JSONObject json) {

        List<ChatListBean> list = new ArrayList<>();
        JSONArray array = getData(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jb = array.optJSONObject(i);

            if (jb != null) {
                ChatListBean bean = new ChatListBean();

                bean.setId(jb.optString("userID"));
                bean.setImagePath(jb.optString("avatar"));
                bean.setLastMessage(jb.optString("msg"));
                bean.setName(jb.optString("username"));
                // time is copied as the server's string, not formatted like the epoch values
                // elsewhere.
                bean.setTime(jb.optString("time"));

                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 解析聊天记录详细信息
     */
    public static List<ButlerMessageBean> analyzeButlerMessages(JSONObject json, String id) {

        List<ButlerMessageBean> list = new ArrayList<>();
        JSONArray array = getData(json);

        JSONObject jb;
        for (int i = 0; i < array.length(); i++) {
            jb = array.optJSONObject(i);

            if (jb != null) {
                ButlerMessageBean bean = new ButlerMessageBean();
                bean.setId(jb.optString("msgId"));

                bean.setCreated(jb.optString("created"));

                // A message counts as outgoing when its sender matches id. The avatar is also
                // stored in a static field of ExclusiveButlerActivity; later elements overwrite
                // earlier ones, so after the loop each field holds the avatar from the last
                // message on that side.
                if (id.equals(jb.optString("sendUserID")))
                {
                    bean.setOut(true);
                    ExclusiveButlerActivity.selfHead = jb.optString("avatar");
                }
                else
                {
                    bean.setOut(false);
                    ExclusiveButlerActivity.userHead = jb.optString("avatar");
                }
                bean.setImagePath(jb.optString("avatar"));

                try {
                    // Audio and video are checked first because their msg objects also carry url,
                    // which the image attempt below would otherwise accept. Audio gets type 3 and
                    // its url appended to a fixed host prefix; continue then skips the later
                    // attempts.
                    if (jb.optString("msgtype").equals("audio")){
                        JSONObject msgObj=jb.optJSONObject("msg");
                        bean.setMessageType(3);
                        bean.setVoiceFilePath("http://203.0.113.10"+msgObj.optString("url"));
                        bean.setVoiceLength(msgObj.optInt("voiceLength"));
                        list.add(bean);
                        continue;
                    }
                } catch (Exception e) {
                    // If the audio branch throws, e.g. because msg is not an object, the trace is
                    // printed and the element falls through to the remaining attempts.
                    e.printStackTrace();
                }
                try {
                    // Video gets type 4 and a VideoMessageBody filled from msg; an exception here
                    // is swallowed and parsing falls through the same way.
                    if (jb.optString("msgtype").equals("video")){
                        JSONObject msgObj=jb.optJSONObject("msg");
                        bean.setMessageType(4);
                        VideoMessageBody videoMessageBody=new VideoMessageBody();
                       videoMessageBody.setThumbnailUrl(msgObj.optString("thumb"));
                        videoMessageBody.setFileName(msgObj.optString("url"));
                        videoMessageBody.setThumbnailSecret(msgObj.optString("thumbSecret"));
                        videoMessageBody.setVideoFileLength(msgObj.optLong("fileLength"));
                        videoMessageBody.setSecret(msgObj.optString("secret"));
                        bean.setVideoMessageBody(videoMessageBody);
                        list.add(bean);
                        continue;
                    }
                } catch (Exception e) {
                }

                // 依次尝试解析为图片、位置、文本消息
                try {

                // getJSONObject and getString throw when msg is not an object or has no url, which
                // moves parsing to the location attempt. A present url gives an image message,
                // type 1, with the fixed host prefix added.
                String url = "http://203.0.113.10"+jb.getJSONObject("msg").getString("url");
                bean.setImageMessagePath(url);
                bean.setMessageType(1);
                list.add(bean);

                }
                catch (Exception e)
                {
                    JSONObject msgObj = null;
                    try {
                        // Location needs msg to be an object whose lat and lng parse as doubles;
                        // any failure, including NumberFormatException, moves on to the text
                        // attempt. Success gives type 2.
                        msgObj = jb.getJSONObject("msg");
                        String lat = msgObj.getString("lat");
                        String lng = msgObj.getString("lng");
                        bean.setLat(Double.parseDouble(lat));
                        bean.setLng(Double.parseDouble(lng));
                        bean.setMessageType(2);
                        list.add(bean);

                    }
                    catch (Exception e2)
                    {
                        String msg = null;
                        try {
                            // Last resort: msg read as a string gives a text message, type 0. If
                            // this also throws, the element is left out of the list without
                            // notice.
                            msg = jb.getString("msg");
                            bean.setMessage(msg);
                            bean.setMessageType(0);
                            list.add(bean);
                        } catch (Exception e1) {
                        }

                    }

                }

            }
        }
        return list;
    }

    /**
     * 解析管家消息数量统计
     */
    public static ChatCountBeanWithList analyzeChatCount(JSONObject json, String type) {
        ChatCountBeanWithList bean = new ChatCountBeanWithList();
        JSONArray array = getData(json);
        // Only the first data element is read. The method returns null instead of a bean when data
        // has no first element or that element is not an object.
        JSONObject jb = array.optJSONObject(0);

        if (jb == null) {
            bean = null;
        } else {
            bean.setImagePath(jb.optString("avatar"));
            bean.setName(jb.optString("realName"));
            bean.setPercent(jb.optString("avg"));

            List<CountListBean> list = new ArrayList<>();
            // A missing list leaves the bean with an empty list.
            JSONArray arr = jb.optJSONArray("list");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    CountListBean count = new CountListBean();
                    count.setTotal(obj.optDouble("amount"));
                    count.setUntreated(obj.optDouble("overdueUntreated"));
                    // type picks the time label: day and month both use date, and week joins two
                    // fields, e.g. firstday A and endday B give A~B. Any other type leaves time
                    // unset but still adds the entry.
                    switch (type) {
                        case "day":
                            count.setTime(obj.optString("date"));
                            break;
                        case "week":
                            count.setTime(obj.optString("firstday") + "~" + obj.optString("endday"));
                            break;
                        case "month":
                            count.setTime(obj.optString("date"));
                            break;
                    }
                    list.add(count);
                }
            }
            bean.setList(list);
        }
        return bean;
    }

    /**
     * 解析预约消息数量统计
     */
    public static List<CountListBean> analyzeSubscribeCount(JSONObject json, String type) {
        List<CountListBean> list = new ArrayList<>();
        JSONArray arr = getData(json);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            CountListBean count = new CountListBean();
            // Uses the same three types as analyzeChatCount but with other keys: time,
            // startTime~endTime, and month. total and the untreated count are read the same way in
            // each case, and an unknown type still adds a bean with nothing set.
            switch (type) {
                case "day":
                    count.setTotal(obj.optDouble("total"));
                    count.setUntreated(obj.optDouble("timeOutUntreatedCount"));
                    count.setTime(obj.optString("time"));
                    break;
                case "week":
                    count.setTotal(obj.optDouble("total"));
                    count.setUntreated(obj.optDouble("timeOutUntreatedCount"));
                    count.setTime(obj.optString("startTime") + "~" + obj.optString("endTime"));
                    break;
                case "month":
                    count.setTotal(obj.optDouble("total"));
                    count.setUntreated(obj.optDouble("timeOutUntreatedCount"));
                    count.setTime(obj.optString("month"));
                    break;
            }
            list.add(count);
        }
        return list;
    }

    /**
     * 解析当天管家聊天数据
     */
    public static CountListBean analyzeCountListByTime(JSONObject json) {
        CountListBean bean = new CountListBean();
        JSONArray array = getData(json);
        // Reads only data[0] and returns null when there is none, as analyzeChatCount does. It
        // returns one flat bean with no per-period list.
        JSONObject jb = array.optJSONObject(0);

        if (jb == null) {
            bean = null;
        } else {
            bean.setTotal(jb.optDouble("amount"));
            bean.setUntreated(jb.optDouble("overdueUntreated"));
            bean.setImagePath(jb.optString("avatar"));
            bean.setName(jb.optString("realName"));
            bean.setAvg(jb.optString("avg"));
        }
        return bean;
    }

    /**
     * 解析管家转换数据
     */
    public static List<ChangeButlerBean> analyzeChangeButlers(JSONObject json) {

        List<ChangeButlerBean> list = new ArrayList<>();
        JSONArray data = getData(json);
        for (int i = 0; i < data.length(); i++) {
            JSONObject jb = data.optJSONObject(i);

            if (jb != null) {
                ChangeButlerBean bean = new ChangeButlerBean();

                bean.setId(jb.optString("applyID"));
                bean.setButlerName(jb.optString("adviserName"));
                bean.setImagePath(jb.optString("memberAvatar"));
                bean.setStatus(jb.optInt("status"));
                // createTime is epoch milliseconds formatted as year-month-day; a missing value
                // reads as 0 and shows the epoch day.
                bean.setTime(convertTimeYMD(jb.optLong("createTime")));
                bean.setUserName(jb.optString("username"));
                bean.setReason(jb.optString("reason"));
                bean.setDisReason(jb.optString("jjReason"));

                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 解析管家预约数据
     */
    public static List<SubscribeButlerBean> analyzeSubscribeButlers(JSONObject json) {

        List<SubscribeButlerBean> list = new ArrayList<>();
        JSONArray array = getData(json);
        // The rows sit one level down, in the list array of data[0], not in data itself.
        JSONArray data = array.optJSONObject(0).optJSONArray("list");
        for (int i = 0; i < data.length(); i++) {

            JSONObject jb = data.optJSONObject(i);

            if (jb != null) {
                SubscribeButlerBean bean = new SubscribeButlerBean();

                bean.setDaichuli(jb.optInt("untreatedCount"));
                bean.setId(jb.optString("userID"));
                bean.setImagePath(jb.optString("avatar"));
                bean.setName(jb.optString("realName"));
                bean.setWeichuli(jb.optInt("timeOutUntreatedCount"));
                bean.setYichuli(jb.optInt("treatedCount"));
                bean.setGender(jb.optInt("gender"));
                bean.setMobile(jb.optString("mobile"));

                list.add(bean);
            }
        }
        return list;
    }


    /**
     * 解析预约列表
     */
    public static List<SubscribeListBean> analyzeSubscribeList(JSONObject json) {

        List<SubscribeListBean> list = new ArrayList<>();
        JSONArray array = getData(json);
        JSONArray data = array.optJSONObject(0).optJSONArray("list");
        for (int i = 0; i < data.length(); i++) {

            JSONObject jb = data.optJSONObject(i);

            if (jb != null) {
                SubscribeListBean bean = new SubscribeListBean();
                bean.setCarBrand(jb.optString("seriesName"));
                bean.setCarPlate(jb.optString("plateNumber"));
                bean.setId(jb.optString("reservationID"));
                bean.setName(jb.optString("name"));
                bean.setPhone(jb.optString("mobile"));
                // Service info is not read from the reply; every entry gets the same fixed label.
                bean.setServerInfo("保养");
                bean.setStatus(jb.optInt("status"));
                // Both times are epoch milliseconds shown in the Chinese format from
                // convertTimeChina; missing values read as 0.
                bean.setTimeOrder(convertTimeChina(jb.optLong("createTime")));
                bean.setTimeSubscribe(convertTimeChina(jb.optLong("reservationTime")));
                list.add(bean);
            }
        }
        return list;
    }


    /**
     * 某个管家的预约数量
     */
    public static CountListBean analyzeSubscribeCountListByTime(JSONObject json) {
        CountListBean bean = new CountListBean();
        JSONArray array = getData(json);
        // Works like analyzeCountListByTime but fills only the two counts; it returns null when
        // data has no first object.
        JSONObject jb = array.optJSONObject(0);

        if (jb == null) {
            bean = null;
        } else {
            bean.setTotal(jb.optDouble("total"));
            bean.setUntreated(jb.optDouble("timeOutUntreatedCount"));
        }
        return bean;
    }

    /**
     * 解析普通用户管家对话数量
     */
    public static List<CountNormalBean> analyzeCountNormals(JSONObject json) {

        List<CountNormalBean> list = new ArrayList<>();
        JSONArray array = getData(json);

        // Rows come from data[0].list. analyzeCountChats instead maps the data array directly into
        // the same bean type.
        JSONArray data = array.optJSONObject(0).optJSONArray("list");
        for (int i = 0; i < data.length(); i++) {
            JSONObject jb = data.optJSONObject(i);

            CountNormalBean bean = new CountNormalBean();
            bean.setAll(jb.optDouble("total"));
            bean.setId(jb.optString("userID"));
            bean.setImagePath(jb.optString("avatar"));
            bean.setName(jb.optString("realName"));
            bean.setUntreated(jb.optDouble("timeOutUntreatedCount"));

            list.add(bean);
        }
        return list;
    }

    /**
     * 解析管家对应客户数量
     */
    public static List<UserCountButlerBean> analyzeUserCountButlers(JSONObject json) {
        List<UserCountButlerBean> list = new ArrayList<>();
        JSONArray data = getData(json);

        for (int i = 0; i < data.length(); i++) {
            UserCountButlerBean bean = new UserCountButlerBean();
            JSONObject jb = data.optJSONObject(i);
            bean.setId(jb.optString("userID"));
            bean.setName(jb.optString("advName"));
            // total is read as an int here, while the chat-count parsers read total as a double.
            bean.setUserNumber(jb.optInt("total"));
            bean.setImagePath(jb.optString("avatar"));

            list.add(bean);
        }
        return list;
    }


    /**
     * 解析管家聊天列表
     */
    public static List<CountNormalBean> analyzeCountChats(JSONObject json) {
        List<CountNormalBean> list = new ArrayList<>();
        JSONArray data = getData(json);

        for (int i = 0; i < data.length(); i++) {
            JSONObject jb = data.optJSONObject(i);
            CountNormalBean bean = new CountNormalBean();

            bean.setAll(jb.optDouble("total"));
            bean.setId(jb.optString("userID"));
            bean.setImagePath(jb.optString("avatar"));
            bean.setName(jb.optString("realName"));
            bean.setUntreated(jb.optDouble("timeOutUntreatedCount"));

            list.add(bean);
        }
        return list;
    }


    /**
     * 解析按时间搜索的管家聊天数量
     */
    public static List<CountNormalBean> analyzeCountChatsByTime(JSONObject json) {
        List<CountNormalBean> list = new ArrayList<>();
        JSONArray data;
        // An empty data array yields an empty list. Otherwise rows come from data[0].list, and a
        // missing list also yields an empty list.
        if (getData(json).length() == 0) {

        } else {
            data = getData(json).optJSONObject(0).optJSONArray("list");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {

                    JSONObject jb = data.optJSONObject(i);

                    CountNormalBean bean = new CountNormalBean();
                    bean.setAll(jb.optDouble("total"));
                    bean.setId(jb.optString("userID"));
                    bean.setImagePath(jb.optString("avatar"));
                    bean.setName(jb.optString("realName"));
                    bean.setUntreated(jb.optDouble("timeOutUntreatedCount"));


                    list.add(bean);
                }
            }
        }
        return list;
    }
}
