// Stand-in for the EaseMob IM SDK (not served here): signs in and carries messages through the app's server (/im/send, /im/fetch, /im/file); callbacks and listeners run on the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	private static final EMChatManager instance = new EMChatManager();
	/** Any code but -1023 / -1014 means to the app that the network is gone. */
	private static final int ERROR_NETWORK = -1001;
	private static final long POLL_INTERVAL = 1500;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final CopyOnWriteArrayList<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	volatile String currentUser;
	private volatile boolean connected;
	/** The signed-in session's polling thread; a thread that is no longer this one stops. */
	private volatile Thread poller;

	private static String base() {
		return System.getProperty("app.server", "http://203.0.113.10");
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * In this stub the password is ignored and sign-in is one POST to the app server's /im/fetch;
	 * unlike the EaseMob SDK, which signs in to its own chat service. onSuccess comes only after
	 * that first fetch succeeds, and any messages it returns arrive afterwards as a single
	 * EventOfflineMessage event. A failed fetch gives onError with -1001.
	 */
	public void login(final String user, String password, final EMCallBack callBack) {
		logout();
		Thread thread = new Thread("im-poll") {
			@Override
			public void run() {
				final List<EMMessage> waiting;
				try {
					waiting = fetch(user);
				} catch (final Exception e) {
					if (poller == this) {
						poller = null;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
							}
						});
					}
					return;
				}
				if (poller != this)
					return;
				currentUser = user;
				connected = true;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess();
						for (EMConnectionListener listener : connectionListeners)
							listener.onConnected();
						if (!waiting.isEmpty())
							notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, waiting));
					}
				});
				poll(user);
			}
		};
		poller = thread;
		thread.start();
	}

	private void poll(String user) {
		Thread self = Thread.currentThread();
		// Unlike the EaseMob SDK, which keeps a connection open to receive messages, this stub
		// asks the app server for new messages every 1.5 s. A failed fetch reports
		// onDisconnected(-1001) once, and the next good fetch reports onConnected.
		while (poller == self) {
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			// Signed out meanwhile: a fetch now would take the next session's messages off the server and drop them.
			if (poller != self)
				return;
			List<EMMessage> messages;
			try {
				messages = fetch(user);
			} catch (Exception e) {
				if (poller == self && connected) {
					connected = false;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							for (EMConnectionListener listener : connectionListeners)
								listener.onDisconnected(ERROR_NETWORK);
						}
					});
				}
				continue;
			}
			if (poller != self)
				return;
			if (!connected) {
				connected = true;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (EMConnectionListener listener : connectionListeners)
							listener.onConnected();
					}
				});
			}
			for (EMMessage message : messages)
				notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
		}
	}

	private void notifyEvent(final EMNotifierEvent event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (EMEventListener listener : eventListeners)
					listener.onEvent(event);
			}
		});
	}

	/** Takes the messages waiting for the user off the server, fetching voice files to local files. */
	private List<EMMessage> fetch(String user) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", user);
		JSONObject result = post("/im/fetch", params);
		JSONArray data = result.optJSONArray("data");
		List<EMMessage> messages = new ArrayList<EMMessage>();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			EMMessage message = new EMMessage(EMMessage.Type.valueOf(o.getString("type").toUpperCase(Locale.US)));
			message.msgId = o.optString("msgId");
			message.from = o.optString("from");
			message.to = o.optString("to");
			message.msgTime = o.optLong("time");
			switch (message.type) {
			case TXT:
				message.body = new TextMessageBody(o.optString("text"));
				break;
			case IMAGE:
				ImageMessageBody image = new ImageMessageBody();
				image.thumbnailUrl = base() + o.optString("url");
				message.body = image;
				break;
			case LOCATION:
				message.body = new LocationMessageBody(o.optString("address"), o.optDouble("lat"), o.optDouble("lng"));
				break;
			case VOICE:
				String url = o.optString("url");
				File file = new File(PathUtil.getInstance().getVoicePath(), url.substring(url.lastIndexOf('/') + 1));
				try {
					download(url, file);
				} catch (IOException e) {
					Log.e(TAG, "voice download failed: " + url, e);
				}
				message.body = new VoiceMessageBody(file, o.optInt("length"));
				break;
			case VIDEO:
				VideoMessageBody video = new VideoMessageBody();
				video.fileName = base() + o.optString("url");
				video.thumbnailUrl = base() + o.optString("thumbUrl");
				video.length = o.optInt("length");
				message.body = video;
				break;
			}
			getConversation(message.from).addMessage(message);
			messages.add(message);
		}
		return messages;
	}

	/**
	 * In this stub the message goes as a form POST to the app server's /im/send, with attachments
	 * Base64-encoded in the form. onProgress is never called and any failure gives onError with
	 * -1001; the EaseMob SDK instead sends through its own service.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		new Thread("im-send") {
			@Override
			public void run() {
				try {
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.put("from", message.from);
					params.put("to", message.to);
					params.put("type", message.type.name().toLowerCase(Locale.US));
					params.put("msgId", message.msgId);
					params.put("time", String.valueOf(message.msgTime));
					switch (message.type) {
					case TXT:
						params.put("text", ((TextMessageBody) message.body).message);
						break;
					case IMAGE:
						putFile(params, ((ImageMessageBody) message.body).localFile);
						break;
					case LOCATION:
						LocationMessageBody location = (LocationMessageBody) message.body;
						params.put("lat", String.valueOf(location.latitude));
						params.put("lng", String.valueOf(location.longitude));
						params.put("address", location.address);
						break;
					case VOICE:
						VoiceMessageBody voice = (VoiceMessageBody) message.body;
						params.put("length", String.valueOf(voice.length));
						putFile(params, voice.localFile);
						break;
					case VIDEO:
						VideoMessageBody video = (VideoMessageBody) message.body;
						params.put("length", String.valueOf(video.length));
						putFile(params, video.localFile);
						params.put("thumb", Base64.encodeToString(readAll(new FileInputStream(video.localThumb)), Base64.NO_WRAP));
						break;
					}
					final JSONObject result = post("/im/send", params);
					JSONObject answer = result.getJSONArray("data").getJSONObject(0);
					if (message.body instanceof ImageMessageBody)
						((ImageMessageBody) message.body).thumbnailUrl = base() + answer.optString("url");
					if (message.body instanceof VideoMessageBody) {
						((VideoMessageBody) message.body).fileName = base() + answer.optString("url");
						((VideoMessageBody) message.body).thumbnailUrl = base() + answer.optString("thumbUrl");
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess();
						}
					});
				} catch (final Exception e) {
					Log.e(TAG, "send failed", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	private static void putFile(Map<String, String> params, File file) throws IOException {
		params.put("file", Base64.encodeToString(readAll(new FileInputStream(file)), Base64.NO_WRAP));
		params.put("fileName", file.getName());
	}

	/** POSTs a form and hands back the envelope; a code other than 10000 is an error. */
	private JSONObject post(String path, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null)
				continue;
			if (form.length() > 0)
				form.append('&');
			form.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(path + ": HTTP " + connection.getResponseCode());
			JSONObject result = new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
			JSONObject head = result.getJSONObject("result");
			if (head.optInt("code") != 10000)
				throw new IOException(path + ": " + head.optString("msg"));
			return result;
		} finally {
			connection.disconnect();
		}
	}

	private void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base() + url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			byte[] bytes = readAll(connection.getInputStream());
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	public void logout() {
		poller = null;
		connected = false;
		currentUser = null;
		synchronized (conversations) {
			conversations.clear();
		}
	}

	/** The service ending the session, as when the account signs in on another device (the app reads -1023 and -1014 so): listeners hear it on the main thread. */
	public void endSession(final int error) {
		logout();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener listener : connectionListeners)
					listener.onDisconnected(error);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public EMConversation getConversation(String userName) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(userName);
			if (conversation == null) {
				conversation = new EMConversation(userName);
				conversations.put(userName, conversation);
			}
			return conversation;
		}
	}

	/**
	 * The type argument is ignored in this stub, so each user name maps to one conversation
	 * whatever type is asked for.
	 */
	public EMConversation getConversationByType(String userName, EMConversation.EMConversationType type) {
		return getConversation(userName);
	}

	/** Conversations live in memory only (the app keeps its own history in SQLite), so there is nothing to load. */
	public void loadAllConversations() {
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.addIfAbsent(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void registerEventListener(EMEventListener listener) {
		eventListeners.addIfAbsent(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}
}
