/*
 * Converts reservation records held in org.json arrays into HashMaps of strings and appends them,
 * one map per record, to a list the caller supplies. JsonToList first unwraps the "list" array
 * inside the first element of its argument, while JsonArrayToList takes the record array directly;
 * both then run the same field-by-field extraction. Each field is read inside its own try block,
 * so a missing or malformed field leaves only that key absent and the rest of the record is still
 * kept. Time fields are parsed as long values and formatted through
 * DateUtils.getDateToStringSmall; text fields that are empty or the literal "null" are stored as
 * "".
 */
package com.elvitor.MazdaClubForSale.bean;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The string constants serve both as the JSON field names being read and as the keys written into
 * each map, so readers of the resulting maps use the same constants. They are not final, so
 * reassigning one changes both the field looked up and the key written by every later call.
 */
public class SubscribeForManagerBean {
    public static String UNTREATEDCOUNT = "untreatedCount";
    public static String TREATEDCOUNT = "treatedCount";
    public static String LIST = "list";
    public static String RESERVATIONID = "ID";
    public static String CREATETIME = "createTime";
    public static String STATUS = "status";

    public static String RESERVATIONTIME = "reservationTime";
    public static String SERVICECONTENT = "serviceContent";
    public static String PLATENUMBER = "plateNumber";

    public static String SERIES = "seriesName";

    public static String NAME = "name";
    public static String MOBILE = "mobile";
    /**
     * Stored under its own key next to RESERVATIONID ("ID"), so a map from JsonToList can carry
     * both identifiers at once.
     */
    public static String RESERVATIONID_FOR_UNTREATED = "reservationID";

    /**
     * Expects element 0 of jsonArray to be an object holding a "list" array of records; if
     * jsonArray is empty or that object has no "list", the lookup throws, the outer catch swallows
     * it, and the caller's list comes back unchanged.
     */
    public static List<Map<String, String>> JsonToList(List<Map<String, String>> list, JSONArray jsonArray) {
        try {


            // 获取到added及其内部json数组
            JSONArray addedJsonArray = jsonArray.getJSONObject(0).getJSONArray(LIST);
            // An empty inner array adds nothing, so an empty result means either no records or a
            // failed unwrap; the two cases cannot be told apart from the return value.
            if (addedJsonArray != null && addedJsonArray.length() != 0) {
                for (int i = 0; i < addedJsonArray.length(); i++) {
                    //内部json对应一个Map，JSONArray放到list里面
                    Map<String, String> dataMap = new HashMap<String, String>();

                    try {
                        // Unlike the text fields below, the ID is stored without the empty or
                        // "null" filtering, so a JSON null here becomes the text "null" in the
                        // map.
                        String reservationId = addedJsonArray.getJSONObject(i).getString(RESERVATIONID);
                        dataMap.put(RESERVATIONID, reservationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Only this method reads this key; JsonArrayToList never fills it.
                        String reservationIdForUnTreated = addedJsonArray.getJSONObject(i).getString(RESERVATIONID_FOR_UNTREATED);
                        dataMap.put(RESERVATIONID_FOR_UNTREATED, reservationIdForUnTreated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // A value that is not a plain integer, such as "null" or "12.5", makes
                        // parseLong throw; the catch then leaves CREATETIME absent rather than "",
                        // which differs from the text fields.
                        long createTime = Long.parseLong(addedJsonArray.getJSONObject(i).getString(CREATETIME));
                        String createTimeStr = com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToStringSmall(createTime);
                        Log.d("mzd", createTimeStr);
                        // The "null" comparison matches the formatter returning the text "null";
                        // either that or an empty result is normalised to "".
                        if (!TextUtils.isEmpty(createTimeStr) && !createTimeStr.equals("null")) {
                            dataMap.put(CREATETIME, createTimeStr);
                        } else {
                            dataMap.put(CREATETIME, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // org.json's getString turns a JSON null into the text "null", which is
                        // why each text field checks for that word as well as for emptiness.
                        String status = addedJsonArray.getJSONObject(i).getString(STATUS);
                        if (!TextUtils.isEmpty(status) && !status.equals("null")) {
                            dataMap.put(STATUS, status);
                        } else {
                            dataMap.put(STATUS, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Same parse-and-format path as CREATETIME: a field holding
                        // "1700000000000" is parsed to that long and formatted, while a
                        // non-numeric value leaves RESERVATIONTIME out of the map.
                        long reservationTime = Long.parseLong(addedJsonArray.getJSONObject(i).getString(RESERVATIONTIME));
                        String reservationTimeStr = com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToStringSmall(reservationTime);
                        if (!TextUtils.isEmpty(reservationTimeStr) && !reservationTimeStr.equals("null")) {
                            dataMap.put(RESERVATIONTIME, reservationTimeStr);
                        } else {
                            dataMap.put(RESERVATIONTIME, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Text fields follow one pattern: a real value is copied as is, empty or
                        // "null" becomes "", and a missing key throws so that key is left out of
                        // the map.
                        String serviceContent = addedJsonArray.getJSONObject(i).getString(SERVICECONTENT);
                        if (!TextUtils.isEmpty(serviceContent) && !serviceContent.equals("null")) {
                            dataMap.put(SERVICECONTENT, serviceContent);
                        } else {
                            dataMap.put(SERVICECONTENT, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String plateNumber = addedJsonArray.getJSONObject(i).getString(PLATENUMBER);
                        if (!TextUtils.isEmpty(plateNumber) && !plateNumber.equals("null")) {
                            dataMap.put(PLATENUMBER, plateNumber);
                        } else {
                            dataMap.put(PLATENUMBER, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String series = addedJsonArray.getJSONObject(i).getString(SERIES);
                        if (!TextUtils.isEmpty(series) && !series.equals("null")) {
                            dataMap.put(SERIES, series);
                        } else {
                            dataMap.put(SERIES, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String name = addedJsonArray.getJSONObject(i).getString(NAME);
                        if (!TextUtils.isEmpty(name) && !name.equals("null")) {
                            dataMap.put(NAME, name);
                        } else {
                            dataMap.put(NAME, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String mobile = addedJsonArray.getJSONObject(i).getString(MOBILE);
                        if (!TextUtils.isEmpty(mobile) && !mobile.equals("null")) {
                            dataMap.put(MOBILE, mobile);
                        } else {
                            dataMap.put(MOBILE, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The map is appended even when every field failed, for example when element i
                    // is not a JSON object, so the list gets one entry per array element, in array
                    // order, possibly empty.
                    list.add(dataMap);
                }
            }
        } catch (Exception e) {
            // Reached by a failed unwrap of element 0 or by a failing add, such as a null list;
            // records already appended stay in the list.
            e.printStackTrace();
        }
        // Returns the same list object that was passed in, after mutation, so callers that reuse
        // one list across calls accumulate records from every call.
        return list;

    }

    /**
     * Does the same extraction as JsonToList, but on an array of records with no wrapper object
     * and without reading the reservationID field.
     */
    public static List<Map<String, String>> JsonArrayToList(List<Map<String, String>> list, JSONArray addedJsonArray) {
        try {
            // The null check matters here because the array comes straight from the caller; null
            // or empty input returns the list untouched.
            if (addedJsonArray != null && addedJsonArray.length() != 0) {
                for (int i = 0; i < addedJsonArray.length(); i++) {
                    //内部json对应一个Map，JSONArray放到list里面
                    Map<String, String> dataMap = new HashMap<String, String>();
                    try {
                        // Copied without the "null" filtering, as in JsonToList.
                        String reservationId = addedJsonArray.getJSONObject(i).getString(RESERVATIONID);
                        dataMap.put(RESERVATIONID, reservationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // A non-numeric time value throws inside parseLong and leaves CREATETIME
                        // absent for this record.
                        long createTime = Long.parseLong(addedJsonArray.getJSONObject(i).getString(CREATETIME));
                        String createTimeStr = com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToStringSmall(createTime);
                        Log.d("mzd", createTimeStr);
                        if (!TextUtils.isEmpty(createTimeStr) && !createTimeStr.equals("null")) {
                            dataMap.put(CREATETIME, createTimeStr);
                        } else {
                            dataMap.put(CREATETIME, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String status = addedJsonArray.getJSONObject(i).getString(STATUS);
                        if (!TextUtils.isEmpty(status) && !status.equals("null")) {
                            dataMap.put(STATUS, status);
                        } else {
                            dataMap.put(STATUS, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Parsed and formatted like CREATETIME; a failure leaves RESERVATIONTIME
                        // out of the map.
                        long reservationTime = Long.parseLong(addedJsonArray.getJSONObject(i).getString(RESERVATIONTIME));
                        String reservationTimeStr = com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToStringSmall(reservationTime);
                        if (!TextUtils.isEmpty(reservationTimeStr) && !reservationTimeStr.equals("null")) {
                            dataMap.put(RESERVATIONTIME, reservationTimeStr);
                        } else {
                            dataMap.put(RESERVATIONTIME, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Empty or "null" content is stored as "", so readers get a non-null
                        // string whenever the key is present.
                        String serviceContent = addedJsonArray.getJSONObject(i).getString(SERVICECONTENT);
                        if (!TextUtils.isEmpty(serviceContent) && !serviceContent.equals("null")) {
                            dataMap.put(SERVICECONTENT, serviceContent);
                        } else {
                            dataMap.put(SERVICECONTENT, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String plateNumber = addedJsonArray.getJSONObject(i).getString(PLATENUMBER);
                        if (!TextUtils.isEmpty(plateNumber) && !plateNumber.equals("null")) {
                            dataMap.put(PLATENUMBER, plateNumber);
                        } else {
                            dataMap.put(PLATENUMBER, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // SERIES reads the JSON field "seriesName", and that same string is the
                        // key used in the map.
                        String series = addedJsonArray.getJSONObject(i).getString(SERIES);
                        if (!TextUtils.isEmpty(series) && !series.equals("null")) {
                            dataMap.put(SERIES, series);
                        } else {
                            dataMap.put(SERIES, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String name = addedJsonArray.getJSONObject(i).getString(NAME);
                        if (!TextUtils.isEmpty(name) && !name.equals("null")) {
                            dataMap.put(NAME, name);
                        } else {
                            dataMap.put(NAME, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The mobile value is kept exactly as received, with no format check
                        // beyond the empty or "null" test.
                        String mobile = addedJsonArray.getJSONObject(i).getString(MOBILE);
                        if (!TextUtils.isEmpty(mobile) && !mobile.equals("null")) {
                            dataMap.put(MOBILE, mobile);
                        } else {
                            dataMap.put(MOBILE, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // As in JsonToList, one map is appended per array element even if all of its
                    // fields failed.
                    list.add(dataMap);
                }
            }
        } catch (Exception e) {
            // Per-field failures never reach this catch; only a failing add or array access
            // outside the field blocks does.
            e.printStackTrace();
        }
        // Hands back the caller's own list instance with the new records at its end.
        return list;
    }


}
