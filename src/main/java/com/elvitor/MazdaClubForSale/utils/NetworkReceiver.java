/*
 * On each broadcast, checks for an active network and, when none exists, shows a dialog on the
 * last registered activity whose button closes it and opens system settings.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.elvitor.MazdaClubForSale.views.ClspDialog;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //检查网络状态
        conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        // Null active network info means no connection; any connected state does nothing.
        if (networkInfo==null) {
            try {
                // An empty activity list makes get(-1) throw, and the catch then drops the prompt
                // silently.
                ClspDialog.getInstance().show(SysApplication.getInstance().getActivitis().get(SysApplication.getInstance().getActivitis().size() - 1), "网络已断开，是否去设置？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClspDialog.getInstance().dismiss();
                        // Looked up again at click time, so whichever activity is newest then
                        // starts settings.
                        SysApplication.getInstance().getActivitis().get(SysApplication.getInstance().getActivitis().size() - 1)
                                .startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
            } catch (Exception e) {

            }
        }
    }
}
