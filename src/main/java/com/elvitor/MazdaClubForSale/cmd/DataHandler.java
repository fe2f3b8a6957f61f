/*
 * Unpacks a server reply into three strings kept on the instance, which the getters read back;
 * LoadResult has to run first, or the getters return null.
 */
package com.elvitor.MazdaClubForSale.cmd;

import android.util.Log;

import org.json.JSONObject;

/**
 * 服务端数据处理类
 */
public class DataHandler {
    private String data = null;//返回的服务端数据
    private String msg = null;//描述信息
    private String code = null;//结果编号

    /**
     *@Discription 将结果存入data，给msg和code赋值
     *@return code 的整数值，解析失败时为 -1
     */
    public int LoadResult(JSONObject jsonObj) {
        try {
            // code and msg are required. If either is missing, or code is not an integer (e.g.
            // abc), the outer catch stores 10009 and returns -1. A missing data only prints a
            // trace, and data keeps its previous value.
            code = jsonObj.getString("code");
            msg = jsonObj.getString("msg");
            try {
                data = jsonObj.getString("data");
                Log.d("mzd", data);
            } catch (Exception eee) {
                eee.printStackTrace();
            }
            return Integer.parseInt(code);
        } catch (Exception ex) {
            //发现了异常，返回异常记录
            ex.printStackTrace();
            code = "10009";//赋值为未知错误编号
            data = "";
            msg = "未知错误或网络连接失败！";
            return -1;
        }
    }

 
    /**
     *@Discription 读取data
     *@return String
     */
    public String getData() {
        return data;
    }
    /**
     *@Discription 读取msg
     */
    public String getMsg() {
        return msg;
    }
    /**
     *@Discription 读取code
     */
    public String getCode() {
        return code;
    }
}
