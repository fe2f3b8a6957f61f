/*
 * Handles broadcasts from the push SDK. On a pass-through message it sends a receipt, logs the
 * payload text and appends it to a shared buffer, then parses it as JSON and opens a screen chosen
 * by its msgType. Routing shares state with StartActivity: it writes the static
 * StartActivity.type, then checks StartActivity.getInstance(). When that is null the app is
 * started at StartActivity; otherwise the target screen is launched directly.
 */
package com.getui.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.NeedTipUser;
import com.elvitor.MazdaClubForSale.activity.Notice;
import com.elvitor.MazdaClubForSale.activity.StartActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is shared by all receiver instances; every non-null payload is appended with a
	 * trailing newline for the life of the process.
	 */
	public static StringBuilder payloadData = new StringBuilder();
	
	@Override
	public void onReceive(Context context, Intent intent) {
        
		Bundle bundle = intent.getExtras();
	    Log.e("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
	    
	    // Action codes other than 10001 and 10002 reach the default branch and do nothing.
	    switch (bundle.getInt("action")) {

        case 10001:
            // 获取透传数据
            byte[] payload = bundle.getByteArray("payload");
            
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");
            
            // 第三方回执调用接口
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            Log.e("透传", "第三方回执接口调用" + (result ? "成功" : "失败"));
              
            
            if (payload != null) {
                // Decodes with the platform default charset.
                String data = new String(payload);
                
                Log.d("GetuiSdkDemo", "receiver payload : " + data);
                
                payloadData.append(data);
                payloadData.append("\n");
                
                try {
                	JSONObject payloadJson = new JSONObject(data);
                	// optInt yields 0 when msgType is absent or not numeric, so such payloads take
                	// the default branch.
                	int type = payloadJson.optInt("msgType");
                	switch (type) {
					case 1:
						Log.d("mzd", "111");
						// The type is stored before the instance check, so it is set whichever
						// screen is launched.
						StartActivity.type=1;
						if (StartActivity.getInstance()==null) {
							Intent startIntent=new Intent(context,StartActivity.class);
							// A receiver's Context is not an Activity, so starting an activity
							// from it requires FLAG_ACTIVITY_NEW_TASK.
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(startIntent);
						}else {
							Intent startIntent=new Intent(context,NeedTipUser.class);
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(startIntent);
						}
						break;
					case 2:
						StartActivity.type=2;
						if (StartActivity.getInstance()==null) {
							Intent startIntent=new Intent(context,StartActivity.class);
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(startIntent);
						}else {
							Intent startIntent=new Intent(context,Notice.class);
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The "where" extra separates the two Notice cases: 0 for msgType 2
							// and 1 for msgType 3.
							startIntent.putExtra("where", 0);
							context.startActivity(startIntent);
						}
						break;
					case 3:
						StartActivity.type=3;
						if (StartActivity.getInstance()==null) {
							Intent startIntent=new Intent(context,StartActivity.class);
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(startIntent);
						}else {
							Intent startIntent=new Intent(context,Notice.class);
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startIntent.putExtra("where", 1);
							context.startActivity(startIntent);
						}
						break;

					default:
						// Any msgType other than 1, 2 or 3, including 0 from a missing field, sets
						// type to 0.
						StartActivity.type=0;
						if (StartActivity.getInstance()==null) {
							Intent startIntent=new Intent(context,StartActivity.class);
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(startIntent);
						}else {
							// User type 0 opens HomePageForManager; any other value opens
							// HomePageForCharge.
							if(ApplicationHelper.getUserType()==0){
								Intent startIntent=new Intent(context,HomePageForManager.class);
								startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(startIntent);
							}else{
								Intent startIntent=new Intent(context,HomePageForCharge.class);
								startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(startIntent);
							}
						}
						break;
					}
                	
				} catch (JSONException e) {
					// malformed payloads are ignored
				}
                
            }
            break;
            
        case 10002:
            // 获取ClientID(CID)
            String cid = bundle.getString("clientid");
            
            // The client ID is only read into a local; it is not stored or sent anywhere.
            break;
        default:
            break;
        }
	
	}
}
