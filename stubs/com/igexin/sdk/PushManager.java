// Stand-in for the Getui push SDK (not served here): keeps the client's state as the app sets it; a push reaches the app's receiver as the SDK's broadcast (ACTION) does.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

	/** The broadcast the app's receiver registers for. */
	public static final String ACTION = "com.igexin.sdk.action.PUSH";

	private static final PushManager instance = new PushManager();

	private boolean initialized;
	private String clientId;
	private String alias;
	private final List<String> tags = new ArrayList<String>();
	private boolean pushOn = true;
	private final List<String> feedback = new ArrayList<String>();

	public static PushManager getInstance() {
		return instance;
	}

	/** Registers the client and hands its id to the app (action 10002). */
	public void initialize(Context context) {
		if (!initialized) {
			initialized = true;
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}

	public boolean unBindAlias(Context context, String alias, boolean isSelf) {
		if (alias != null && alias.equals(this.alias))
			this.alias = null;
		return true;
	}

	public int setTag(Context context, Tag[] tags) {
		this.tags.clear();
		for (Tag tag : tags)
			this.tags.add(tag.getName());
		return 0;
	}

	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		pushOn = false;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		feedback.add(taskid + "/" + messageid + "/" + actionid);
		return true;
	}

	/** A pass-through message from the push service: delivered to the app (action 10001) while initialised and on. */
	public boolean receive(Context context, String taskid, String messageid, byte[] payload) {
		if (!initialized || !pushOn)
			return false;
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("taskid", taskid);
		intent.putExtra("messageid", messageid);
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
		return true;
	}

	public String getAlias() {
		return alias;
	}

	public List<String> getTags() {
		return tags;
	}

	public List<String> getFeedback() {
		return feedback;
	}
}
