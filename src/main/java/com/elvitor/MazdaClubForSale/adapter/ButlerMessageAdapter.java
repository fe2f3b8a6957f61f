/*
 * Renders a chat history with two row layouts, chosen per message by isOut, and shows each message
 * type in a shared set of views that are toggled on each bind. getViewTypeCount and
 * getItemViewType keep incoming and outgoing rows from being recycled into each other, since a
 * holder's layout is fixed when it is first inflated. The adapter remembers the last played
 * bubble's animation icons, so starting another voice message hides the previous animation. url
 * completes relative image paths.
 */
package com.elvitor.MazdaClubForSale.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.VideoMessageBody;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.VoiceUtils;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

/**
 * Chat bubbles: received messages on the left, sent ones on the right. messageType 0 text,
 * 1 image, 2 location, 3 voice (played through voiceUtils), 4 video.
 */
public class ButlerMessageAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ButlerMessageBean> list;
	/**
	 * Public field, built with this adapter as its second argument.
	 */
	public VoiceUtils voiceUtils;
	/** 上次播放的语音气泡的动画图标 */
	ImageView playAnim1, playAnim2;

	public ButlerMessageAdapter(Activity activity, List<ButlerMessageBean> list) {
		this.inflater = LayoutInflater.from(activity);
		this.list = list;
		this.voiceUtils = new VoiceUtils(activity, this);
	}

	public void refresh(List<ButlerMessageBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types: 0 for incoming and 1 for outgoing, as returned by getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).isOut() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final ButlerMessageBean bean = list.get(position);
		if (convertView == null) {
			// The layout depends on direction, and that holds for recycled rows only because
			// recycling is split by view type.
			convertView = inflater.inflate(bean.isOut() ? R.layout.item_message_out : R.layout.item_message_in, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.head = (ImageView) convertView.findViewById(R.id.image);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.picture = (ImageView) convertView.findViewById(R.id.item_picture);
			holder.voice = convertView.findViewById(R.id.item_voice);
			holder.voiceLength = (TextView) convertView.findViewById(R.id.item_voice_length);
			holder.anim1 = (ImageView) convertView.findViewById(R.id.item_voice_anim1);
			holder.anim2 = (ImageView) convertView.findViewById(R.id.item_voice_anim2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 本地消息有时间，服务器记录只有 created
		String time = bean.getTime();
		// Fallback: created is parsed as a number and formatted by AnalyzeJson.convertTime; if it
		// is not numeric, the raw text is shown.
		if (ApplicationHelper.isEmpty(time) && !ApplicationHelper.isEmpty(bean.getCreated())) {
			try {
				time = AnalyzeJson.convertTime(Long.parseLong(bean.getCreated()));
			} catch (NumberFormatException e) {
				time = bean.getCreated();
			}
		}
		holder.time.setText(time);
		String head = bean.getImagePath();
		if (ApplicationHelper.isEmpty(head)) {
			// With no image on the message, the avatar comes from static fields on
			// ExclusiveButlerActivity, chosen by direction.
			head = bean.isOut() ? ExclusiveButlerActivity.selfHead : ExclusiveButlerActivity.userHead;
		}
		mLoad.getInstance().imageLoader.displayImage(url(head), holder.head, mLoad.getInstance().optionUser);

		// Every content view is hidden first, because a recycled row may still show another
		// message type's views.
		holder.content.setVisibility(View.GONE);
		holder.picture.setVisibility(View.GONE);
		holder.voice.setVisibility(View.GONE);
		holder.anim1.setVisibility(View.GONE);
		holder.anim2.setVisibility(View.GONE);
		// Any messageType outside 0 to 4 leaves every content view hidden, so only the time and
		// avatar show.
		switch (bean.getMessageType()) {
		case 0:
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(bean.getMessage());
			break;
		case 1:
			holder.picture.setVisibility(View.VISIBLE);
			mLoad.getInstance().imageLoader.displayImage(url(bean.getImageMessagePath()), holder.picture,
					mLoad.getInstance().options);
			break;
		case 2:
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText("[位置] " + (ApplicationHelper.isEmpty(bean.getAddress())
					? bean.getLat() + ", " + bean.getLng() : bean.getAddress()));
			break;
		case 3:
			holder.voice.setVisibility(View.VISIBLE);
			holder.voiceLength.setText(bean.getVoiceLength() + "\"");
			// A new listener is set on every bind, so the recycled voice view always acts on the
			// current bean and holder.
			holder.voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 先收起上一个气泡的动画；再次点击同一条时 VoiceUtils 只停止播放
					if (playAnim1 != null) {
						playAnim1.setVisibility(View.GONE);
						playAnim2.setVisibility(View.GONE);
					}
					// These icons are kept so that a tap on another bubble can hide them.
					playAnim1 = holder.anim1;
					playAnim2 = holder.anim2;
					voiceUtils.palyVoice(bean, holder.anim1, holder.anim2);
				}
			});
			break;
		case 4:
			holder.picture.setVisibility(View.VISIBLE);
			VideoMessageBody body = bean.getVideoMessageBody();
			if (body != null && !ApplicationHelper.isEmpty(body.getThumbnailUrl())) {
				mLoad.getInstance().imageLoader.displayImage(url(body.getThumbnailUrl()), holder.picture,
						mLoad.getInstance().options);
			} else {
				// Any pending load into this recycled view is cancelled, so an older image cannot
				// replace the placeholder.
				mLoad.getInstance().imageLoader.cancelDisplayTask(holder.picture);
				holder.picture.setImageResource(R.drawable.app_panel_video_icon);
			}
			break;
		}
		return convertView;
	}

	/** 相对路径补上服务器地址 */
	static String url(String path) {
		// Paths that ApplicationHelper.isEmpty reports as empty, and paths that start with http,
		// pass through unchanged; others, e.g. /a.jpg, get the server prefix.
		if (ApplicationHelper.isEmpty(path) || path.startsWith("http")) {
			return path;
		}
		return "http://203.0.113.10" + path;
	}

	static class ViewHolder {
		TextView time;
		ImageView head;
		TextView content;
		ImageView picture;
		View voice;
		TextView voiceLength;
		ImageView anim1;
		ImageView anim2;
	}
}
