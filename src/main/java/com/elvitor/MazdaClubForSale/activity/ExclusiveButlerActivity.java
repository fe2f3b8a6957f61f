/*
 * One-to-one chat screen between the signed-in user and one member, whose id, name and avatar are
 * set through the static setValue before the screen opens. Each message follows the same path.
 * Messages that arrive through the chat SDK event listener, and messages sent from here after a
 * token post to the server, are turned into a ButlerMessageBean and saved through SqliteManager. A
 * content-change notification follows. The registered ContentObserver then re-reads the current
 * page from the database and hands it to the adapter, so the list is redrawn from storage. While
 * it lives, and while it is resumed, the screen swaps the application's connection and message
 * listeners for its own, and it restores them on destroy and on pause.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.ButlerMessageAdapter;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.sql.SqliteManager;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.CommonUtils;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.SysApplication;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspAlert;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Conversation state lives in instance fields and the peer's identity in static fields. Chat SDK
 * callbacks arrive on other threads and reach the views through runOnUiThread or the observer's
 * Handler.
 */
public class ExclusiveButlerActivity extends BaseActivity {

	/**
	 * Pull-to-refresh list; pulling down loads one more page from the database.
	 */
	private PullToRefreshListView listView;
	ButlerMessageAdapter adapter;

	ImageButton btnSend;
	EditText edMessage;
	LinearLayout more;

	SqliteManager sql;
	/**
	 * Rows shown by the adapter. The observer and the pull-to-refresh handler replace this
	 * reference with a fresh query result and pass it to adapter.refresh, so a reference taken
	 * earlier can hold stale rows.
	 */
	List<ButlerMessageBean> list = new ArrayList<ButlerMessageBean>();

	/**
	 * Set to the most recently created screen in onCreate and returned by getInstance.
	 */
	private static ExclusiveButlerActivity instance;
	/**
	 * Pending text to send once the chat connection is up. chatInit or a successful login sends
	 * it, and it is cleared after a successful text send or in onDestroy.
	 */
	public static String sendMessage;
	/**
	 * Peer identity from setValue. userId keys the conversation, the database queries, the message
	 * receipt and the voice file name, so setValue must run before this screen is created.
	 */
	public static String userId;
	public static String userHead;
	public static String userName;
	/**
	 * Filled from ApplicationHelper in onCreate; selfHead is stored as the avatar on each outgoing
	 * bean.
	 */
	public static String selfId;
	public static String selfHead;

	private static final String TAG = "ExclusiveButlerActivity";

	/** Conversation with the current user **/
	private EMConversation conversation;
	private InputMethodManager manager;
	/**
	 * Paging for queryToAllPage. pageNumber starts at 1 and each pull raises it by one, so with 50
	 * rows per page the first pull asks for page 2.
	 */
	private static final int pageSize = 50;
	private int pageNumber = 1;

	public static ExclusiveButlerActivity getInstance() {
		return instance;
	}

	/**
	 * Stores the peer's id, name and avatar in statics read later by onCreate for the title, by
	 * chatInit for the conversation and by every send path. The values stay until the next call
	 * overwrites them.
	 */
	public static void setValue(String userId, String userName, String userHead) {
		ExclusiveButlerActivity.userId = userId;
		ExclusiveButlerActivity.userName = userName;
		ExclusiveButlerActivity.userHead = userHead;
	}

	/**
	 * Registered in onCreate in place of the application's connection listener and removed in
	 * onDestroy.
	 */
	MyConnectionListener myConnectionListener = new MyConnectionListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// baseInit sets the layout and uses the static userName as the title, which is why
		// setValue has to come first.
		baseInit(R.layout.activity_exclusive_butler, userName, true);
		// The application's connection listener is taken off while this screen's own is added;
		// onDestroy reverses both steps.
		MyApplication.instance.removeConnectListener();
		EMChatManager.getInstance().addConnectionListener(myConnectionListener);
		btnRight.setImageResource(R.drawable.contact);
		btnRight.setVisibility(View.VISIBLE);
		// The same token is the chat login name and password in loginEase.
		selfId = ApplicationHelper.getToken();
		selfHead = ApplicationHelper.getHeadUrl();
		// findViews must run before chatInit because the list, adapter and recorder it builds are
		// used by what chatInit starts.
		findViews();
		chatInit();
		UserBehaviorCount.AccessPage(getApplicationContext(),
				DateUtils.getDateToString(System.currentTimeMillis()), "聊天");
		displayHint();
		// Fourteen animation frames, indexed 0 to 13 by the codes VoiceRecorder posts to
		// micImageHandler.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14), };
	}

	/**
	 * Undoes onCreate's setup: it swaps the connection listeners back, unregisters the content
	 * observer, drops the pending text, and removes the network requests queued under this
	 * screen's tags.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().removeConnectionListener(
				myConnectionListener);
		MyApplication.instance.setConnectListener();
		getContentResolver().unregisterContentObserver(observer);
		sendMessage = null;
		MyApplication.removeRequest(TAG);
		MyApplication.removeRequest(TAG + "2");
		MyApplication.removeRequest(TAG + "3");
	}

	/**
	 * Asks the server whether the peer has outstanding items. When the first element of the
	 * response data is above zero, the hint bar appears, and clicking it opens TrafficTip for this
	 * member. A parse exception or a request error leaves the bar as it is.
	 */
	private void displayHint() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The token is RSA-encoded before posting, as in every request in this class.
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("memberID", userId);
		VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/checkMemByAdvID",
				map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					try {
						// Data [3] gives num 3 and shows the bar; [0] leaves the bar unchanged.
						int num = AnalyzeJson.getData(result).getInt(0);
						if (num > 0) {
							findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.tv_hint)).setText("该用户有未处理的车务提醒，点击处理");
							findViewById(R.id.tv_hint).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ExclusiveButlerActivity.this, TrafficTip.class);
									intent.putExtra("memberID",ExclusiveButlerActivity.userId);
									startActivity(intent);
								}
							});
						}
					} catch (Exception e) {}
				}
			}

			@Override
			public void error(String msg) {

			}
		});
	}

	/**
	 * When the SDK is disconnected, loginEase logs in and later sends any pending text. Otherwise
	 * the pending text goes out now and the input bar is shown. Then the system services, the
	 * conversation, the database helper and the observer are set up.
	 */
	private void chatInit() {
		if (!EMChatManager.getInstance().isConnected()) {
			loginEase();
		} else {
			if (sendMessage != null)
				sendMessage(sendMessage);
			findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
		}
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		conversation = EMChatManager.getInstance().getConversationByType(
				userId, EMConversation.EMConversationType.Chat);
		sql = new SqliteManager(ExclusiveButlerActivity.this);
		// This first call runs on the main thread, so the observer's Handler is bound to the main
		// looper. Later notifyChange calls from SDK callback threads then have their onChange
		// delivered on the UI thread. The call also fires the first change, which loads the list.
		registerContentResolver();
	}

	/**
	 * Registers this screen's message listener and removes the application's while the screen is
	 * in front; onPause reverses the pair. The right button opens UserDetails for the peer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setMessageListener();
		MyApplication.getInstance().removeMessageListener();
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ExclusiveButlerActivity.this,
						UserDetails.class);
				intent.putExtra("memberID", userId);
				startActivity(intent);

			}
		});
	}

	/**
	 * Gives message events back to the application while this screen is not in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(myListener);
		MyApplication.getInstance().setMessageListener();
	}

	/*
	 * Initial views
	 */
	private void findViews() {
		// 发送语音时需要的
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Dim-screen wake lock, held only while the hold-to-talk button is down.
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		recordingContainer = findViewById(R.id.recording_container);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		micImage = (ImageView) findViewById(R.id.mic_image);
		// The recorder posts frame indexes to micImageHandler, which swaps the microphone image.
		voiceRecorder = new VoiceRecorder(micImageHandler);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new ButlerMessageAdapter(this, list);
		listView.setAdapter(adapter);
		edMessage = (EditText) findViewById(R.id.edMessage);
		more = (LinearLayout) findViewById(R.id.ll_btn_container);

		btnSend = (ImageButton) findViewById(R.id.btnSend);
		// Empty text shows a toast. Otherwise the text goes to sendMessage and the field is
		// cleared at once, before the server check or the SDK send finishes; a retry reuses the
		// captured string.
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (edMessage.getText().toString().length() == 0) {
					ToastUtil.showToast(ExclusiveButlerActivity.this, "不能发送空消息");
				} else {
					sendMessage(edMessage.getText().toString());
					edMessage.setText(null);
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The whole range up to the new page is re-queried, and the result replaces list.
				pageNumber++;
				final List<ButlerMessageBean> newList = sql.queryToAllPage(
						userId, pageNumber, pageSize);
				// An equal-sized result means nothing older was found. The page number is put
				// back, so the next pull asks for the same page again.
				if (newList.size() == list.size()) {
					pageNumber--;
				}
				// moreLine is the number of rows gained: with 50 shown and 80 returned it is 30,
				// and the delayed setSelection jumps to index 30.
				final int moreLine = newList.size() - list.size();
				list = newList;
				adapter.refresh(list);
				// Posted 10 ms later, so the refresh indicator closes and the selection is applied
				// after the adapter change.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
						listView.getRefreshableView()
								.setSelection(moreLine);
					}
				}, 10);
			}
		});

		// Tapping the input closes the attachment panel, and after 200 ms the list scrolls to its
		// end to stay above the keyboard.
		edMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				more.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.getRefreshableView()
								.setSelection(listView.getBottom());
					}
				}, 200);
			}
		});
		// The keyboard is asked to hide first. The panel appears 100 ms later and the scroll to
		// the end follows at 200 ms, so both run after the hide request.
		findViewById(R.id.btnMore).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideKeyboard();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								more.setVisibility(View.VISIBLE);
							}
						}, 100);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.getRefreshableView()
										.setSelection(listView.getBottom());
							}
						}, 200);
					}
				});
		changeVoice = (ImageButton) findViewById(R.id.btnVoice);
		// Toggles between the text field and the hold-to-talk button and switches the icon. The
		// keyboard is hidden when switching to voice and focus returns to the field when switching
		// back.
		changeVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (edMessage.getVisibility() == View.VISIBLE) {
					edMessage.setVisibility(View.GONE);
					findViewById(R.id.btnSendVoice).setVisibility(
							View.VISIBLE);
					changeVoice
							.setImageResource(R.drawable.btn_keyboard);
					// 隐藏键盘
					hideKeyboard();
				} else {
					edMessage.setVisibility(View.VISIBLE);
					findViewById(R.id.btnSendVoice).setVisibility(
							View.GONE);
					changeVoice.setImageResource(R.drawable.btn_voice);
					edMessage.requestFocus();
				}
			}
		});
		// Recording is driven entirely by touch events on this button.
		findViewById(R.id.btnSendVoice).setOnTouchListener(
				new PressToSpeakListen());
	}

	/**
	 * Stays null until the first registerContentResolver call creates and registers it.
	 */
	private MyObserver observer;

	/**
	 * The observer is registered once for the URI and all its descendants. Every call then sends a
	 * change notification for that URI, which makes MyObserver.onChange re-query the database.
	 * Every save path in this class ends with this call.
	 */
	private void registerContentResolver() {
		Uri uri = Uri.parse("content://com.elvitor.MazdaClubForUser");
		if (observer == null) {
			observer = new MyObserver(new Handler());
			getContentResolver().registerContentObserver(uri, true, observer);
		}
		getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Appends one bean to the in-memory list and scrolls to the end twice: now, and again 10 ms
	 * later once the new row has been laid out.
	 */
	private void refreshList(final ButlerMessageBean message) {
		list.add(message);
		adapter.refresh(list);
		listView.getRefreshableView().setSelection(listView.getBottom());
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.getRefreshableView()
						.setSelection(listView.getBottom());
			}
		}, 10);

	}

	/**
	 * Same as the single-bean overload for a batch; an empty batch only rescrolls.
	 */
	private void refreshList(final List<ButlerMessageBean> messages) {
		list.addAll(messages);
		adapter.refresh(list);

		listView.getRefreshableView().setSelection(listView.getBottom());
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.getRefreshableView()
						.setSelection(listView.getBottom());
			}
		}, 10);

	}

	/**
	 * Connection callbacks arrive off the main thread, so each one switches to runOnUiThread
	 * before touching views.
	 */
	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				public void run() {
					CircleDialog.getInstance().dismiss();
					findViewById(R.id.layout_bottom)
							.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Error -1023 offers only an OK button that signs out and exits. Error -1014
					// offers a choice between re-login and exit. Any other code shows a waiting
					// dialog and hides the input bar until onConnected shows it again.
					if (error == -1023) {
						// 显示帐号在其他设备登陆，只能退出
						ClspAlert.getInstance().show(
								ExclusiveButlerActivity.this, "账号在其他设备登录");
						ClspAlert.getInstance().btn_ok.setText("确定");
						ClspAlert.getInstance().btn_ok
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ApplicationHelper.signOut();
										SysApplication.getInstance().exit();
									}
								});
					} else if (error == -1014) {
						// 可选择重新登录或退出
						ClspDialog.getInstance().show(
								ExclusiveButlerActivity.this,
								"账号在其他设备登录", "重新登录", "退出",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ApplicationHelper.signOut();
										baseStart(LoginActivity.class);
										ClspDialog.getInstance().dismiss();
									}
								});
						ClspDialog.getInstance().setCancelOnClick(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ApplicationHelper.signOut();
										SysApplication.getInstance().exit();
									}
								});
					} else {
						CircleDialog.getInstance().showDialog(
								ExclusiveButlerActivity.this, "等待网络连接...",
								true);
						findViewById(R.id.layout_bottom).setVisibility(
								View.GONE);
						NetUtils.hasNetwork(ExclusiveButlerActivity.this);
					}
				}
			});
		}
	}

	/**************Ease api***********************/

	public void loginEase() {
		// Hides the input bar and shows a progress dialog while logging in. The bar reappears on
		// success or through MyConnectionListener.onConnected.
		findViewById(R.id.layout_bottom).setVisibility(View.GONE);
		CircleDialog.getInstance().showDialog(this, "正在登录聊天服务器", true);
		EMChatManager.getInstance().login(ApplicationHelper.getToken(),
				ApplicationHelper.getToken(), new EMCallBack() {

					@Override
					public void onSuccess() {
						// 登陆成功，更新群组列表缓存
						CircleDialog.getInstance().dismiss();
						// Loading groups and conversations and showing the bar run on the UI
						// thread. Pending text is sent only once login has succeeded.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 更新群组列表缓存
								EMGroupManager.getInstance().loadAllGroups();
								// 更新conversation缓存
								EMChatManager.getInstance()
										.loadAllConversations();
								findViewById(R.id.layout_bottom).setVisibility(
										View.VISIBLE);
								if (sendMessage != null)
									sendMessage(sendMessage);
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// Every failure asks the user, and confirming calls loginEase again; the
						// code sets no limit on attempts.
						showRetry("登录聊天服务器失败，是否重试？", new Runnable() {
							@Override
							public void run() {
								loginEase();
							}
						});
					}
				});
	}

	/** Shows, on the main thread, the retry dialog for a failed chat server call; its OK runs retry. */
	private void showRetry(final String message, final Runnable retry) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClspDialog.getInstance().show(ExclusiveButlerActivity.this,
						message, new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ClspDialog.getInstance().dismiss();
								// The dialog is dismissed before retry runs, so a retry that fails
								// again can open a fresh dialog.
								retry.run();
							}
						});
			}
		});
	}

	private void setMessageListener() {
		EMChatManager.getInstance().registerEventListener(myListener);
	}

	/**
	 * Each new or offline message becomes a bean with type code 0 for text, 1 for image, 2 for
	 * location, 3 for voice or 4 for video. Its out and handle flags are false, and it is saved
	 * and then followed by a change notification. Other event kinds and other message types store
	 * nothing.
	 */
	EMEventListener myListener = new EMEventListener() {

		@Override
		public void onEvent(EMNotifierEvent event) {
			switch (event.getEvent()) {
			case EventNewMessage:
				EMMessage message = (EMMessage) event.getData();
				if (message.getType() == EMMessage.Type.TXT) {
					final ButlerMessageBean bean = new ButlerMessageBean();
					// On incoming beans userId holds the sender taken from the message.
					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					bean.setMessageType(0);
					// 设置内容
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					bean.setMessage(txtBody.getMessage());
					bean.setOut(false);
					bean.setTime(AnalyzeJson.convertTime(message
							.getMsgTime()));
					bean.setHandle(false);
					sql.add(bean);
				}
				if (message.getType() == EMMessage.Type.IMAGE) {
					final ButlerMessageBean bean = new ButlerMessageBean();
					// 设置用户信息
					ImageMessageBody imageBody = (ImageMessageBody) message
							.getBody();
					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					bean.setMessageType(1);
					// For images only the thumbnail URL is kept.
					bean.setImageMessagePath(imageBody.getThumbnailUrl());
					bean.setOut(false);
					bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
					bean.setHandle(false);
					sql.add(bean);
					Log.e("imageMessage", imageBody.getThumbnailUrl());
				}
				if (message.getType() == EMMessage.Type.LOCATION) {
					final ButlerMessageBean bean = new ButlerMessageBean();

					// 设置位置信息
					LocationMessageBody locationBody = (LocationMessageBody) message
							.getBody();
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
				}
				if (message.getType() == EMMessage.Type.VOICE) {

					final ButlerMessageBean bean = new ButlerMessageBean();
					// 设置语音信息
					VoiceMessageBody voiceBody = (VoiceMessageBody) message
							.getBody();
					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					bean.setMessageType(3);

					// Voice beans keep the SDK's local file path and the length from the body.
					bean.setVoiceFilePath(voiceBody.getLocalUrl());
					bean.setVoiceLength(voiceBody.getLength());
					bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
					bean.setOut(false);
					bean.setHandle(false);
					sql.add(bean);
				}
				if (message.getType() == EMMessage.Type.VIDEO) {
					// Video beans carry only id, sender, type and time, with no file or thumbnail
					// path.
					final ButlerMessageBean bean= new ButlerMessageBean();

					bean.setId(message.getMsgId());
					bean.setUserId(message.getFrom());
					bean.setMessageType(4);
					bean.setTime(AnalyzeJson.convertTime(message.getMsgTime()));
					bean.setOut(false);
					bean.setHandle(false);
					sql.add(bean);
				}
				try {
					// Looper.prepare lets a new Handler be created on this SDK thread if
					// registerContentResolver needs one. On a thread that already has a looper it
					// throws, and the exception is swallowed.
					Looper.prepare();
				} catch (Exception e) {
				}
				registerContentResolver();
				break;
			case EventOfflineMessage:
				// The same conversion as for a new message, applied to each message in the batch,
				// with one notification after the loop.
				List<EMMessage> offlineMessages = (List<EMMessage>) event.getData();
				for(EMMessage offlineMessage : offlineMessages){
					if (offlineMessage.getType() == EMMessage.Type.TXT) {
						final ButlerMessageBean bean = new ButlerMessageBean();
						bean.setId(offlineMessage.getMsgId());
						bean.setUserId(offlineMessage.getFrom());
						bean.setMessageType(0);
						// 设置内容
						TextMessageBody txtBody = (TextMessageBody) offlineMessage.getBody();
						bean.setMessage(txtBody.getMessage());
						bean.setTime(AnalyzeJson.convertTime(offlineMessage.getMsgTime()));
						bean.setOut(false);
						bean.setHandle(false);
						sql.add(bean);

					}
					if (offlineMessage.getType() == EMMessage.Type.IMAGE) {
						final ButlerMessageBean bean = new ButlerMessageBean();
						// 设置用户信息
						ImageMessageBody imageBody = (ImageMessageBody) offlineMessage
								.getBody();
						bean.setId(offlineMessage.getMsgId());
						bean.setUserId(offlineMessage.getFrom());
						bean.setTime(AnalyzeJson.convertTime(offlineMessage.getMsgTime()));
						bean.setMessageType(1);
						bean.setImageMessagePath(imageBody.getThumbnailUrl());
						bean.setOut(false);
						bean.setHandle(false);
						sql.add(bean);
						Log.e("imageMessage", imageBody.getThumbnailUrl());
					}
					if (offlineMessage.getType() == EMMessage.Type.LOCATION) {
						final ButlerMessageBean bean = new ButlerMessageBean();

						// 设置位置信息
						LocationMessageBody locationBody = (LocationMessageBody) offlineMessage
								.getBody();
						bean.setId(offlineMessage.getMsgId());
						bean.setUserId(offlineMessage.getFrom());
						bean.setMessageType(2);

						bean.setLat(locationBody.getLatitude());
						bean.setLng(locationBody.getLongitude());
						bean.setAddress(locationBody.getAddress());

						bean.setTime(AnalyzeJson.convertTime(offlineMessage.getMsgTime()));
						bean.setOut(false);
						bean.setHandle(false);
						sql.add(bean);
					}
					if (offlineMessage.getType() == EMMessage.Type.VOICE) {

						final ButlerMessageBean bean = new ButlerMessageBean();
						// 设置语音信息
						VoiceMessageBody voiceBody = (VoiceMessageBody) offlineMessage
								.getBody();
						bean.setId(offlineMessage.getMsgId());
						bean.setUserId(offlineMessage.getFrom());
						bean.setMessageType(3);

						bean.setVoiceFilePath(voiceBody.getLocalUrl());
						bean.setVoiceLength(voiceBody.getLength());

						bean.setTime(AnalyzeJson.convertTime(offlineMessage.getMsgTime()));
						bean.setOut(false);
						bean.setHandle(false);
						sql.add(bean);
					}
					if (offlineMessage.getType() == EMMessage.Type.VIDEO) {
						final ButlerMessageBean bean = new ButlerMessageBean();

						bean.setId(offlineMessage.getMsgId());
						bean.setUserId(offlineMessage.getFrom());
						bean.setMessageType(4);

						bean.setTime(AnalyzeJson.convertTime(offlineMessage.getMsgTime()));
						bean.setOut(false);
						bean.setHandle(false);
						sql.add(bean);
					}

				}
				try {
					Looper.prepare();
				} catch (Exception e) {
				}
				registerContentResolver();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the token to the server check under tag TAG+"3". Only in that request's success
	 * callback does it build a text message, add it to the conversation and send it through the
	 * SDK. The response body is not read, so any success response lets the send go ahead. A null
	 * str sends nothing.
	 */
	private void sendMessage(final String str) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG + "3", "http://203.0.113.10/app/advman/freezeCheck",
				map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				if (str != null) {
					EMConversation conversation = EMChatManager.getInstance()
							.getConversation(userId);
					final EMMessage message = EMMessage
							.createSendMessage(EMMessage.Type.TXT);
					TextMessageBody txtBody = new TextMessageBody(str);
					message.addBody(txtBody);
					message.setReceipt(userId);
					conversation.addMessage(message);
					EMChatManager.getInstance().sendMessage(message,
							new EMCallBack() {
								@Override
								public void onSuccess() {
									Log.e("sendMessage", "成功！");
									ButlerMessageBean bean = new ButlerMessageBean();
									bean.setId(message.getMsgId());
									bean.setUserId(userId);
									bean.setImagePath(selfHead);
									bean.setMessage(str);
									bean.setTime(AnalyzeJson.convertTime(message
											.getMsgTime()));
									bean.setOut(true);
									bean.setMessageType(0);
									bean.setHandle(true);
									sql.add(bean);
									sql.setHandle(userId);
									// Clearing the pending text here stops chatInit and loginEase
									// from sending it a second time.
									sendMessage = null;
									try {
										Looper.prepare();
									} catch (Exception e) {
									}
									registerContentResolver();

								}

								@Override
								public void onProgress(int arg0, String arg1) {
									Log.e("sendMessage", arg1);

								}

								@Override
								public void onError(int arg0, String arg1) {
									// Retry re-runs the whole path, server check included.
									showRetry("消息发送失败，是否重试?", new Runnable() {
										@Override
										public void run() {
											sendMessage(str);
										}
									});
								}
							});
				}
			}

			@Override
			public void error(String msg) {
				ClspDialog.getInstance().show(context, "网络错误，是否重试？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}
		});
	}

	/*****************
	 * 发送消息部分
	 **********************/

	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	/**
	 * Request codes compared in onActivityResult. This class itself starts activities only with
	 * CAMERA, LOCAL, MAP and SELECT_VIDEO.
	 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_MAP = 4;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_VOICE = 6;
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_LOCATION = 8;
	public static final int REQUEST_CODE_NET_DISK = 9;
	public static final int REQUEST_CODE_FILE = 10;
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final int REQUEST_CODE_PICK_VIDEO = 12;
	public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
	public static final int REQUEST_CODE_VIDEO = 14;
	public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
	public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
	public static final int REQUEST_CODE_SEND_USER_CARD = 17;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;

	/**
	 * Of the result codes, only RESULT_CODE_EXIT_GROUP is checked here, and it finishes this
	 * screen with RESULT_OK.
	 */
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;
	public static final int RESULT_CODE_OPEN = 4;
	public static final int RESULT_CODE_DWONLOAD = 5;
	public static final int RESULT_CODE_TO_CLOUD = 6;
	public static final int RESULT_CODE_EXIT_GROUP = 7;

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	/**
	 * Prefix that marks clipboard text as an image path; onActivityResult strips it and sends the
	 * rest as a picture.
	 */
	public static final String COPY_IMAGE = "EASEMOBIMG";
	/**
	 * Set by selectPicFromCamera before launching the camera and read when the CAMERA result comes
	 * back.
	 */
	private File cameraFile;

	private ClipboardManager clipboard;
	private View recordingContainer;
	private TextView recordingHint;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;
	private ImageView micImage;
	private Drawable[] micImages;
	private ImageButton changeVoice;

	/**
	 * Negative codes are ignored. Codes 0 to 13 select one of the fourteen frames in micImages,
	 * which is filled in onCreate.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 0)
				micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	public boolean isRobot = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The exit result code wins over every request code and ends the screen.
		if (resultCode == RESULT_CODE_EXIT_GROUP) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
			} else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());
			} else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { // 发送选中的视频
				// Duration and path come from the picker's extras, and dur defaults to 0 when
				// missing.
				int duration = data.getIntExtra("dur", 0);
				String videoPath = data.getStringExtra("path");
				File file = new File(PathUtil.getInstance().getImagePath(),
						"thvideo" + System.currentTimeMillis());
				Bitmap bitmap = null;
				FileOutputStream fos = null;
				try {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					// A micro-size thumbnail is taken from the video. If that fails, the video
					// panel icon is used instead, so the body always gets a thumbnail file when
					// the write succeeds.
					bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
							MediaStore.Video.Thumbnails.MICRO_KIND);
					if (bitmap == null) {
						EMLog.d("chatactivity",
								"problem load video thumbnail bitmap,use default icon");
						bitmap = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.app_panel_video_icon);
					}
					fos = new FileOutputStream(file);

					// JPEG at quality 100 is written to a new file named from the current time in
					// the image directory.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Recycled in finally so the bitmap is freed even if writing failed.
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
				}
				// The video is sent even if writing the thumbnail failed. Integer division turns a
				// dur of 15500 into 15.
				sendVideo(videoPath, file.getAbsolutePath(), duration / 1000);
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			} else if (requestCode == REQUEST_CODE_SELECT_FILE) {

			} else if (requestCode == REQUEST_CODE_MAP) { // 地图
				// Coordinates default to 0 when the extras are missing; only the address decides
				// whether anything is sent.
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				// A null or empty address shows the unable-to-locate toast and sends nothing.
				if (locationAddress != null && !locationAddress.equals("")) {

					sendLocationMsg(latitude, longitude, locationAddress);

				} else {
					String unableToGetLocation = getResources().getString(
							R.string.unable_to_get_loaction);
					Toast.makeText(this, unableToGetLocation, Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == REQUEST_CODE_TEXT
					|| requestCode == REQUEST_CODE_VOICE
					|| requestCode == REQUEST_CODE_PICTURE
					|| requestCode == REQUEST_CODE_LOCATION
					|| requestCode == REQUEST_CODE_VIDEO
					|| requestCode == REQUEST_CODE_FILE) {
			} else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {
				// 粘贴

				if (!TextUtils.isEmpty(clipboard.getText())) {
					String pasteText = clipboard.getText().toString();
					// Only clipboard text starting with the prefix is sent. replace removes every
					// occurrence of the prefix, not just the leading one.
					if (pasteText.startsWith(COPY_IMAGE)) {
						// 把图片前缀去掉，还原成正常的path
						sendPicture(pasteText.replace(COPY_IMAGE, ""));
					}

				}
			}
		}
	}

	/**
	 * 照相获取图片
	 */
	public void selectPicFromCamera() {
		// Without external storage a toast is shown and the camera is not opened.
		if (!CommonUtils.isExitsSdcard()) {
			String sdCardMissing = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), sdCardMissing, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The name uses the current time in milliseconds, so each capture gets its own file;
		// mkdirs creates the image directory if needed.
		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				"mazda" + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		// EXTRA_OUTPUT makes the camera write to cameraFile, which onActivityResult then checks
		// for existence.
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}

	/**
	 * 发送图片消息
	 * 
	 * @param filePath
	 */
	private void sendPicture(final String filePath) {
		// Follows the same server-check-then-SDK flow as sendMessage. On SDK success it saves an
		// outgoing bean of type 1 holding the thumbnail URL returned by the SDK, then triggers the
		// observer.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG + "3", "http://203.0.113.10/app/advman/freezeCheck",
				map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				final EMMessage message = EMMessage
						.createSendMessage(EMMessage.Type.IMAGE);
				ImageMessageBody body = new ImageMessageBody(new File(filePath));
				message.addBody(body);
				message.setReceipt(userId);
				// Uses the conversation field set in chatInit.
				conversation.addMessage(message);
				EMChatManager.getInstance().sendMessage(message,
						new EMCallBack() { // 是否发送成功

							@Override
							public void onSuccess() {
								Log.e("sendImage", "发送成功");
								ImageMessageBody body = (ImageMessageBody) message.getBody();
								final ButlerMessageBean bean = new ButlerMessageBean();
								// 设置用户信息
								bean.setId(message.getMsgId());
								bean.setUserId(userId);
								bean.setImagePath(selfHead);
								bean.setTime(AnalyzeJson.convertTime(message
										.getMsgTime()));
								bean.setMessageType(1);
								bean.setImageMessagePath(body.getThumbnailUrl());
								bean.setOut(true);
								bean.setHandle(true);
								sql.add(bean);
								sql.setHandle(userId);
								try {
									Looper.prepare();
								} catch (Exception e) {
								}
								registerContentResolver();
								Log.e("sendImageMessage",
										body.getThumbnailUrl());
							}

							@Override
							public void onProgress(int arg0, String arg1) {

							}

							@Override
							public void onError(int error, String msg) {
								showRetry("图片发送失败，是否重试?", new Runnable() {
									@Override
									public void run() {
										sendPicture(filePath);
									}
								});
								Log.e("sendImage", "发送失败");
							}
						});
				// Runs right after the send is queued, before the SDK reports success or failure.
				setResult(RESULT_OK);
			}

			@Override
			public void error(String msg) {
				ClspDialog.getInstance().show(context, "网络错误，是否重试？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}
		});
	}

	/**
	 * 发送视频消息
	 */
	private void sendVideo(final String filePath, final String thumbPath,
			final int length) {
		// After the server check, a missing video file ends the method silently. Otherwise a video
		// body is built from the file, the thumbnail path, the length in seconds and the file size
		// in bytes, and sent with a progress dialog showing.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG + "3", "http://203.0.113.10/app/advman/freezeCheck",
				map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				final File videoFile = new File(filePath);
				if (!videoFile.exists()) {
					return;
				}
				try {
					final EMMessage message = EMMessage
							.createSendMessage(EMMessage.Type.VIDEO);
					message.setReceipt(userId);
					VideoMessageBody body = new VideoMessageBody(videoFile,
							thumbPath, length, videoFile.length());
					message.addBody(body);
					conversation.addMessage(message);
					// The dialog is dismissed in onSuccess directly on the callback thread, and in
					// onError through runOnUiThread.
					CircleDialog.getInstance().showDialog(
							ExclusiveButlerActivity.this, "正在发送", true);

					EMChatManager.getInstance().sendMessage(message,
							new EMCallBack() {
								@Override
								public void onSuccess() {
									Log.e("sendImage", "发送成功");
									CircleDialog.getInstance().dismiss();
									VideoMessageBody body = (VideoMessageBody) message.getBody();
									final ButlerMessageBean bean = new ButlerMessageBean();
									bean.setId(message.getMsgId());
									// 设置用户信息
									bean.setUserId(userId);
									bean.setImagePath(selfHead);
									bean.setTime(AnalyzeJson
											.convertTime(message.getMsgTime()));
									bean.setMessageType(4);
									bean.setOut(true);
									bean.setHandle(true);
									sql.add(bean);
									sql.setHandle(userId);
									try {
										Looper.prepare();
									} catch (Exception e) {
									}
									registerContentResolver();
								}

								@Override
								public void onProgress(int arg0, String arg1) {

								}

								@Override
								public void onError(int error, String msg) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											CircleDialog.getInstance().dismiss();
										}
									});
									showRetry("视频发送失败，是否重试?", new Runnable() {
										@Override
										public void run() {
											sendVideo(filePath, thumbPath, length);
										}
									});
									Log.e("sendImage", "发送失败");
								}
							});

					setResult(RESULT_OK);
				} catch (Exception e) {
					// Exceptions while building or queuing the message are only printed; no retry
					// dialog appears for them.
					e.printStackTrace();
				}
			}

			@Override
			public void error(String msg) {
				ClspDialog.getInstance().show(context, "网络错误，是否重试？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}
		});
	}

	/**
	 * 根据图库图片uri发送图片
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(final Uri selectedImage) {
		// After the server check, the image's file path is resolved from the content URI and
		// passed to sendPicture, which runs its own server check again.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG + "3", "http://203.0.113.10/app/advman/freezeCheck",
				map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				String cantFindPictures = getResources().getString(
						R.string.cant_find_pictures);
				if (cursor != null) {
					// The first row of the DATA column holds the file path.
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					// A null path, or the literal text "null", shows the cannot-find-pictures
					// toast centred on screen.
					if (picturePath == null || picturePath.equals("null")) {
						Toast toast = Toast.makeText(context, cantFindPictures, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					sendPicture(picturePath);
				} else {
					// When the query returns no cursor, the URI's path is used directly as a file
					// path and must exist.
					File file = new File(selectedImage.getPath());
					if (!file.exists()) {
						Toast toast = Toast.makeText(context, cantFindPictures, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;

					}
					sendPicture(file.getAbsolutePath());
				}

			}

			@Override
			public void error(String msg) {
				ClspDialog.getInstance().show(context, "网络错误，是否重试？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}
		});
	}

	/**
	 * 发送位置信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @param locationAddress
	 */
	private void sendLocationMsg(final double latitude, final double longitude,
			final String locationAddress) {
		// After the server check, a location body of address, latitude and longitude is sent. On
		// success an outgoing bean of type 2 is saved with the coordinates read back from the
		// body.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG + "3", "http://203.0.113.10/app/advman/freezeCheck",
				map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				final EMMessage message = EMMessage
						.createSendMessage(EMMessage.Type.LOCATION);
				LocationMessageBody locBody = new LocationMessageBody(
						locationAddress, latitude, longitude);
				message.addBody(locBody);
				message.setReceipt(userId);
				setResult(RESULT_OK);
				EMChatManager.getInstance().sendMessage(message,
						new EMCallBack() { // 是否发送成功

							@Override
							public void onSuccess() {
								Log.e("sendImage", "发送成功");
								final ButlerMessageBean bean = new ButlerMessageBean();
								LocationMessageBody locationBody = (LocationMessageBody) message.getBody();
								bean.setId(message.getMsgId());
								bean.setUserId(userId);
								bean.setMessageType(2);
								bean.setImagePath(selfHead);
								bean.setLat(locationBody.getLatitude());
								bean.setLng(locationBody.getLongitude());
								bean.setAddress(locationBody.getAddress());
								bean.setTime(AnalyzeJson.convertTime(message
										.getMsgTime()));
								bean.setOut(true);
								bean.setHandle(true);
								sql.add(bean);
								sql.setHandle(userId);
								try {
									Looper.prepare();
								} catch (Exception e) {
								}
								registerContentResolver();
							}

							@Override
							public void onProgress(int arg0, String arg1) {

							}

							@Override
							public void onError(int error, String msg) {
								showRetry("消息发送失败，是否重试?", new Runnable() {
									@Override
									public void run() {
										sendLocationMsg(latitude, longitude,
												locationAddress);
									}
								});
							}
						});

			}

			@Override
			public void error(String msg) {
				ClspDialog.getInstance().show(context, "网络错误，是否重试？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}
		});
	}

	/**
	 * 发送语音
	 *
	 * @param filePath
	 * @param fileName
	 * @param length
	 * @param isResend
	 */
	private void sendVoice(final String filePath, final String fileName,
			final String length, final boolean isResend) {
		// length is a decimal string from the recorder, so "7" parses to 7. A non-numeric value
		// throws, is caught and printed, and nothing is sent. fileName and isResend are only
		// passed on to the retry.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG + "3", "http://203.0.113.10/app/advman/freezeCheck",
				map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				File file = new File(filePath);
				// If the recorded file no longer exists, the method returns without a message.
				if (file.exists()) {
					try {
						final EMMessage message = EMMessage
								.createSendMessage(EMMessage.Type.VOICE);
						message.setReceipt(userId);
						int len = Integer.parseInt(length);
						VoiceMessageBody body = new VoiceMessageBody(new File(
								filePath), len);
						message.addBody(body);
						setResult(RESULT_OK);
						EMChatManager.getInstance().sendMessage(message,
								new EMCallBack() {
									@Override
									public void onSuccess() {
										Log.e("sendVoice", "发送成功");
										final ButlerMessageBean bean = new ButlerMessageBean();

										VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
										bean.setId(message.getMsgId());
										bean.setUserId(userId);
										bean.setMessageType(3);
										bean.setImagePath(selfHead);

										bean.setVoiceFilePath(voiceBody
												.getLocalUrl());
										bean.setVoiceLength(voiceBody
												.getLength());
										bean.setTime(AnalyzeJson
												.convertTime(message
														.getMsgTime()));
										bean.setOut(true);
										bean.setHandle(true);
										sql.add(bean);
										sql.setHandle(userId);
										try {
											Looper.prepare();
										} catch (Exception e) {
										}
										registerContentResolver();
									}

									@Override
									public void onProgress(int arg0,
											String arg1) {
									}

									@Override
									public void onError(int code, String message) {
										showRetry("消息发送失败，是否重试?", new Runnable() {
											@Override
											public void run() {
												sendVoice(filePath, fileName, length,
														isResend);
											}
										});
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void error(String msg) {
				ClspDialog.getInstance().show(context, "网络错误，是否重试？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}
		});
	}

	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		// Below KitKat a generic image picker is used; newer versions pick from external media
		// images. Both results come back under REQUEST_CODE_LOCAL.
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * Puts the text on the clipboard through the text ClipboardManager obtained in chatInit.
	 */
	private void copyMessageToSystem(String messageContent) {
		clipboard.setText(messageContent);
	}

	/**
	 * 按住说话listener
	 * 
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		/**
		 * DOWN starts recording. MOVE switches the hint between cancel and send depending on
		 * whether the finger is above the button. UP sends or discards. Every other action
		 * discards. Returning true on DOWN is what keeps the following MOVE and UP events coming
		 * to this listener.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					// Any voice the adapter is playing is stopped; a failure there is ignored.
					adapter.voiceUtils.stopPlayVoice(); // 停止播放的语音
				} catch (Exception e) {
				}
				((Button) v).setText("松开发送");
				// Without external storage no recording starts, and returning false leaves the
				// gesture unhandled.
				if (!CommonUtils.isExitsSdcard()) {
					String needSdCard = getResources().getString(
							R.string.Send_voice_need_sdcard_support);
					Toast.makeText(ExclusiveButlerActivity.this, needSdCard,
							Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					wakeLock.acquire();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					recordingHint.setTextColor(getResources().getColor(
							R.color.black));
					// The recorder is keyed by userId, which getVoiceFileName later uses again.
					voiceRecorder.startRecording(null, userId,
							getApplicationContext());
				} catch (Exception e) {
					// On a start failure, everything DOWN set up is undone: pressed state, wake
					// lock, overlay and partial recording.
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					recordingContainer.setVisibility(View.INVISIBLE);
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					Toast.makeText(ExclusiveButlerActivity.this,
							R.string.recoding_fail, Toast.LENGTH_SHORT).show();
					return false;
				}

				return true;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger is above the button's top edge, which arms cancel
				// on release.
				if (event.getY() < 0) {
					recordingHint
							.setText(getString(R.string.release_to_cancel));
					recordingHint
							.setBackgroundResource(R.drawable.recording_text_hint_bg);
					recordingHint.setTextColor(getResources().getColor(
							R.color.white));
					((Button) v).setText("松开取消");
				} else {
					recordingHint
							.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					recordingHint.setTextColor(getResources().getColor(
							R.color.black));
					((Button) v).setText("松开发送");
				}
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				((Button) v).setText("按住录音");
				if (wakeLock.isHeld())
					wakeLock.release();
				// The same above-the-edge test as in MOVE decides between discarding and sending.
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					String noPermission = getResources().getString(
							R.string.Recording_without_permission);
					String tooShort = getResources().getString(
							R.string.The_recording_time_is_too_short);
					String sendFailure = getResources().getString(
							R.string.send_failure_please);
					try {
						// A positive length is sent as a voice message. -1011 shows the
						// no-permission toast, and zero or any other negative value shows the
						// too-short toast.
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							sendVoice(voiceRecorder.getVoiceFilePath(),
									voiceRecorder.getVoiceFileName(userId),
									Integer.toString(length), false);
						} else if (length == -1011) {
							// 没有录音权限
							Toast.makeText(getApplicationContext(), noPermission,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), tooShort,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ExclusiveButlerActivity.this, sendFailure,
								Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			// Covers cancel and every other action, so the lock is released and the recording is
			// thrown away.
			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				((Button) v).setText("按住录音");
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}
		}
	}

	/*
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// The hide request is skipped when the window's soft input mode is already the hidden
		// state or nothing has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Routes the attachment buttons: camera, gallery, map picker and video grid each start an
	 * activity whose result comes back to onActivityResult.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_take_picture:
			selectPicFromCamera();
			break;
		case R.id.btn_picture:
			selectPicFromLocal();
			break;
		case R.id.btn_location: // 位置
			startActivityForResult(new Intent(this, BaiduMapActivity.class),
					REQUEST_CODE_MAP);
			break;
		case R.id.btn_video:
			// 点击摄像图标
			Intent intent = new Intent(this, ImageGridActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
			break;
		default:
			break;
		}
	}

	/**
	 * An open attachment panel is closed first, so only a second back press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (more.getVisibility() == View.VISIBLE) {
			more.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Handler-backed observer. Its onChange runs on the looper of the thread that created it,
	 * which is the main thread when chatInit is the first to register.
	 */
	private class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Re-reads every row up to the current pageNumber for the peer, so a new message keeps
			// the older pages already loaded and the list then scrolls to its end.
			list = sql.queryToAllPage(userId, pageNumber, pageSize);
			adapter.refresh(list);
			listView.getRefreshableView().setSelection(listView
					.getBottom());
			// The second scroll 10 ms later lands after the adapter has laid out the new rows.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.getRefreshableView()
							.setSelection(listView.getBottom());

				}
			}, 10);
			Log.e("observer", "changed");

		}
	}

}
