package com.elvitor.MazdaClubForSale.cmd;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvitor.MazdaClubForSale.application.MyApplication;

/**
 * SharedPreference 本地 存储类
 */
public class DataSave {

    private static DataSave instance;
    /**
     * Captured once when the class first loads, so the application context must exist by then.
     */
    private static Context context = MyApplication.getContext();
    private SharedPreferences sp;

    private DataSave() {

    }

    public static DataSave getInstance() {
        if (null == instance) {
            instance = new DataSave();
        }
        return instance;
    }

    /**
     * 存数据
     * String name
     * String key
     * String value
     */
    public void Save(String name, String key, String value) {
        // Each call reopens the named file, so name picks the file.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously; its result is ignored.
        editor.commit();
    }


    /**
     * 读数据
     * String name
     * String key
     * String defValue
     */
    public String Read(String name, String key, String defValue) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }


    /**
     * 清空数据
     */
    public boolean clearData(String name){
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        // Always true, whether or not commit succeeded.
        return true;
    }

}
