/*
 * Sets up process-wide services when the app starts. These are a Volley request queue whose URLs
 * pass through serverUrl, the Baidu map SDK and image loader, a Baidu LocationClient that fills a
 * shared LocationBean, and the Easemob chat SDK with a message listener. Each incoming chat
 * message, live or offline, becomes a ButlerMessageBean saved through SqliteManager and raises a
 * status-bar notification, which also reloads both chat list fragments. The instance, context,
 * queue and location client are static and set in onCreate, so the static helpers work only after
 * it has run. The connection listener is attached only when setConnectListener is called.
 */
package com.elvitor.MazdaClubForSale.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;
import com.elvitor.MazdaClubForSale.bean.LocationBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.fragment.ChatForManagerTreated;
import com.elvitor.MazdaClubForSale.fragment.ChatForManagerUntreated;
import com.elvitor.MazdaClubForSale.sql.SqliteManager;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.SysApplication;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目应用管理
 */


public class MyApplication extends Application {

	private static final String TAG = "MyApplication";
	public static MyApplication instance;
	private static Context context;
	/**
	 * Created in onCreate; addRequest and removeRequest depend on it already being set.
	 */
	private static RequestQueue requestQueue;
	/**
	 * Stays null until onCreate runs, and startLocation and stopLocation call it directly.
	 */
	public static LocationClient mLocationClient =null;
	/**
	 * One shared object that MyLocationListener overwrites field by field on every fix, so readers
	 * always see the most recent fix rather than a history.
	 */
	public static LocationBean locationBean = new LocationBean();
	public BDLocationListener myListener = new MyLocationListener();
	 SqliteManager sql ;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		// The UrlRewriter runs on every request's URL before the connection opens, so all traffic
		// through this queue goes through serverUrl.
		requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String url) {
				return serverUrl(url);
			}
		}));
		SDKInitializer.initialize(getApplicationContext());
		mLoad.getInstance().imageLoader.init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new mLoad.ServerImageDownloader(this)).build());
		mLocationClient = new LocationClient(getApplicationContext());
        // The listener and options are set here, but the client is not started; fixes arrive only
        // after startLocation is called.
        mLocationClient.registerLocationListener(myListener); 
        initLocation();
       //环信初始化
		EMChat.getInstance().setAutoLogin(false);
		EMChat.getInstance().init(context);
		EMChat.getInstance().setDebugMode(true);//在做打包混淆时，要关闭debug模式，避免消耗不必要的资源
		// Registers the event listener right after SDK init, so messages that arrive from then on
		// are routed to messageListener.
		setMessageListener();
		sql = new SqliteManager(this);
		
	}

	/** The setting app.server, when given, replaces the server address that the code names. */
	public static String serverUrl(String url) {
		// Returns url unchanged when the property is absent or url is null. Otherwise every
		// occurrence of the built-in address is swapped for the property value and the rest of the
		// URL is kept, so a path after the host survives. URLs without that address pass through
		// untouched.
		String server = System.getProperty("app.server");
		return server == null || url == null ? url : url.replace("http://203.0.113.10", server);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	public static void addRequest(Request<String> request) {
		// Replaces any policy the caller set with a 500000 ms (500 s) initial timeout per attempt,
		// plus Volley's default retry count and backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(500000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(request);
	}

	public static void removeRequest(String tag) {
		// Cancels every queued or running request whose tag equals this string; requests added
		// without that tag are unaffected.
		requestQueue.cancelAll(tag);
	}

	public static void startRequest() {
		 
	}
	//获取所需定位信息
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("gcj02");//设置返回的定位结果坐标系
		// While the client is started, a fix is requested every 1000 ms, so locationBean is
		// rewritten about once a second.
		option.setScanSpan(1000);//设置发起连续定位请求的间隔
		option.setIsNeedAddress(true);//设置需要地址信息
		option.setOpenGps(true);//设置使用gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		mLocationClient.setLocOption(option);
		
	}
	
	public static void startLocation(){
		mLocationClient.start();
	}
	public static void stopLocation(){
		mLocationClient.stop();
	}
	/**
	 * Runs on each fix from mLocationClient and copies address, coordinates, accuracy radius,
	 * province and city into the static locationBean.
	 */
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			//把所获得的数据放在locationBean中
			locationBean.setAddress(location.getAddrStr());
			locationBean.setLatitude(location.getLatitude());
			locationBean.setLontitude(location.getLongitude());
			locationBean.setRadius(location.getRadius());
			locationBean.setProvicen(location.getProvince());
			locationBean.setCity(location.getCity());
			Log.d("mzd",location.getAddrStr()+" "+location.getLatitude()+" "+location.getLongitude());
			
		}

	}
	
	/**
	 * Handles only new-message and offline-message events and ignores all others. Each message
	 * maps to a messageType code: 0 text, 1 image, 2 location, 3 voice, 4 video. Other message
	 * types are neither stored nor notified. Every bean is marked incoming (out false).
	 */
	EMEventListener messageListener = new EMEventListener() {
		
		@Override
		public void onEvent(EMNotifierEvent event) {
			switch (event.getEvent()) {
			case EventNewMessage: // 普通消息
			{
				// For EventNewMessage the event data is a single EMMessage, unlike the offline
				// case below, where it is a list.
				EMMessage message = (EMMessage) event.getData();
				if (message.getType() == Type.TXT) {
					ButlerMessageBean bean = new ButlerMessageBean();
					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					
					bean.setMessageType(0);
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					bean.setMessage(txtBody.getMessage());
					bean.setOut(false);
					bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
					bean.setHandle(false);
					sql.add(bean);
					displayNotify("你收到一条文字消息");
				}
				
				if (message.getType() == Type.IMAGE) {
					ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
					ButlerMessageBean bean = new ButlerMessageBean();
					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					bean.setMessageType(1);
					
					
					// Only the thumbnail URL is kept for images, not the full image.
					bean.setImageMessagePath(imageBody.getThumbnailUrl());
					
					bean.setOut(false);
					bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
					bean.setHandle(false);
					sql.add(bean);
					displayNotify("你收到一条图片消息");
				}
				
				if (message.getType() == Type.LOCATION) {
					ButlerMessageBean bean = new ButlerMessageBean();
					LocationMessageBody locationBody = (LocationMessageBody) message.getBody();
					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					bean.setMessageType(2);
				     
					bean.setLat(locationBody.getLatitude());
					bean.setLng(locationBody.getLongitude());
					bean.setAddress(locationBody.getAddress());
					bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
					bean.setOut(false);
					bean.setHandle(false);
					sql.add(bean);
					displayNotify("你收到一条位置消息");
				}
				
				if (message.getType() == Type.VOICE) {
					ButlerMessageBean bean = new ButlerMessageBean();
					VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					bean.setMessageType(3);
					// Voice stores the local file path and the length reported by the SDK, so
					// playback reads from that local file.
					bean.setVoiceFilePath(voiceBody.getLocalUrl());
					bean.setVoiceLength(voiceBody.getLength());
					bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
					bean.setOut(false);
					bean.setHandle(false);
					sql.add(bean);
					displayNotify("你收到一条语音消息");
				}
				
				if (message.getType() == Type.VIDEO) {
					ButlerMessageBean bean = new ButlerMessageBean();
					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					// Video beans carry only id, sender and time, with no media path.
					bean.setMessageType(4);
					bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
					bean.setOut(false);
					bean.setHandle(false);
					displayNotify("你收到一条短视频");
					sql.add(bean);
				}
				// Looper.prepare throws if this thread already has a Looper; the exception is
				// swallowed so later events on the same thread do not fail here.
				try {
					Looper.prepare();
				} catch (Exception e) {
				}
				
			}
				break;
				case EventOfflineMessage: {
					// Offline messages arrive as one batch. Each one is stored and notified
					// separately, so a batch of three gives three displayNotify calls, and each
					// call cancels the previous notification.
					List<EMMessage> messages = (List<EMMessage>) event.getData();
					List<ButlerMessageBean> beans = new ArrayList<ButlerMessageBean>();
					for (EMMessage message : messages) {
						if (message.getType() == Type.TXT) {
							ButlerMessageBean bean = new ButlerMessageBean();
							bean.setId(message.getMsgId());
							bean.setUserId(message.getFrom());
							
							bean.setMessageType(0);
							TextMessageBody txtBody = (TextMessageBody) message.getBody();
							bean.setMessage(txtBody.getMessage());
							bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
							bean.setOut(false);
							beans.add(bean);
							displayNotify("你收到一条文字消息");
							sql.add(bean);

						}
						if (message.getType() == Type.IMAGE) {
							ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
							ButlerMessageBean bean = new ButlerMessageBean();
							bean.setId(message.getMsgId());
							bean.setUserId(message.getFrom());
							bean.setMessageType(1);
							bean.setImageMessagePath(imageBody.getThumbnailUrl());
							bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
							bean.setOut(false);
							beans.add(bean);
							displayNotify("你收到一条图片消息");
							sql.add(bean);

						}
						if (message.getType() == Type.LOCATION) {
							ButlerMessageBean bean = new ButlerMessageBean();
							LocationMessageBody locationBody = (LocationMessageBody) message.getBody();
							bean.setId(message.getMsgId());
							bean.setUserId(message.getFrom());
							bean.setMessageType(2);
						     
							bean.setLat(locationBody.getLatitude());
							bean.setLng(locationBody.getLongitude());
							bean.setAddress(locationBody.getAddress());
							bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
							bean.setOut(false);
							beans.add(bean);
							displayNotify("你收到一条位置消息");
							sql.add(bean);

						}
						if (message.getType() == Type.VOICE) {
							ButlerMessageBean bean = new ButlerMessageBean();
							VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
							bean.setId(message.getMsgId());
							bean.setUserId(message.getFrom());
							bean.setMessageType(3);
							bean.setVoiceFilePath(voiceBody.getLocalUrl());
							bean.setVoiceLength(voiceBody.getLength());
							bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
							bean.setOut(false);
							bean.setHandle(false);
							beans.add(bean);
							displayNotify("你收到一条语音消息");
							sql.add(bean);
						}
						if (message.getType() == Type.VIDEO) {
							ButlerMessageBean bean = new ButlerMessageBean();
							bean.setId(message.getMsgId());
							bean.setUserId(message.getFrom());
							bean.setMessageType(4);
							bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
							bean.setOut(false);
							bean.setHandle(false);
							beans.add(bean);
							displayNotify("你收到一条短视频");
							sql.add(bean);

						}
					}
					
					
					
					try {
						// Same guard as in the new-message branch: a second prepare on this thread
						// throws, and the empty catch absorbs it.
						Looper.prepare();
					} catch (Exception e) {
					}
				}
					
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reacts to disconnects only when the activity stack kept by SysApplication is non-empty, and
	 * does all its UI work on that activity's UI thread.
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected(final int error) {
			// Takes the last activity registered in SysApplication as the one on screen; with every
			// screen closed there is none, and nothing is shown.
			final Activity activity = SysApplication.getInstance().getActivitis().isEmpty() ? null
					: SysApplication.getInstance().getActivitis()
					.get(SysApplication.getInstance().getActivitis().size() - 1);
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Codes -1023 and -1014 are handled the same way: a toast, a sign-out,
						// then after 2500 ms every tracked activity is closed. Any other code does
						// nothing. The Handler is created inside runOnUiThread, so the delayed
						// exit runs on the main thread, and the delay leaves the toast visible
						// first.
						if (error == -1023) {
							 ToastUtil.showToast(activity, "账号在其他设备登录");
							 ApplicationHelper.signOut();
							 new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										SysApplication.getInstance().exit();
										}
									}, 2500);
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆
						 ToastUtil.showToast(activity, "账号在其他设备登录");
						 ApplicationHelper.signOut();
						 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									SysApplication.getInstance().exit();
									}
								}, 2500);
					}
				}

			});
		}
	}
}
	/**
	 * Clears this app's earlier notifications first, then posts one under the id
	 * R.string.app_name, so at most one message notice shows at a time. Tapping it opens
	 * HomePageForManager.
	 */
	private void displayNotify(String tip) {
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		Notification notification = new Notification(R.drawable.push,
				"收到新消息", System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(
				getContext(),
				HomePageForManager.class);
		// NEW_TASK is needed because the intent starts from the application context, not an
		// activity; CLEAR_TOP brings an existing HomePageForManager forward and removes activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 获取PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(
				getContext(),
				R.string.app_name,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的标题和内容
		notification.setLatestEventInfo(getContext(),
				getString(R.string.app_name), tip, contentIntent);
		nm.notify(R.string.app_name, notification);
		// Both fragment lists are reloaded only when both instances exist; if either is null,
		// neither reloads.
		if(ChatForManagerUntreated.instance!=null)
			if(ChatForManagerTreated.instance!=null){
				ChatForManagerUntreated.instance.getInfo();
				ChatForManagerTreated.instance.getInfo();
			}
	};
	//monitor the connect status 
		public void setConnectListener(){
			// Not called from onCreate; the disconnect handling runs only after a caller registers
			// it here.
			EMChatManager.getInstance().addConnectionListener(myConnectionListener);
		}
		
		public void removeConnectListener(){
			EMChatManager.getInstance().removeConnectionListener(myConnectionListener);
		}

		public void setMessageListener(){
			EMChatManager.getInstance().registerEventListener(messageListener);
		}

		public void removeMessageListener(){
			EMChatManager.getInstance().unregisterEventListener(messageListener);
		}
		/**
		 * Initialized with the other instance fields before onCreate, so it is ready whenever
		 * setConnectListener or removeConnectListener runs.
		 */
		MyConnectionListener myConnectionListener = new MyConnectionListener();
}
