/*
 * Binds a list of chat messages to list rows, and picks one of six row layouts from the message
 * kind (image, audio, or anything else as text) and from whether the sender's name matches the
 * session uid. getView reuses a recycled row when one is passed in. It then fills the sender's
 * avatar and nickname through handleMessage, and after that a kind-specific handler fills the
 * body. The switch in getView matches the one in getItemViewType, so each handler finds the views
 * its layout contains. Taps on image covers and voice rows go to listeners set from outside.
 * mPlayMessageId decides which voice row shows the playing drawable.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gardafen.android.R;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.listener.UserOnClickListener;
import com.gardafen.android.util.ImageUtils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * These values must stay contiguous from 0 to TYPE_COUNT - 1, because the list requires
	 * getItemViewType to return values below getViewTypeCount.
	 */
	private static final int TYPE_RECEIVE_TEXT = 0;
	private static final int TYPE_RECEIVE_IMAGE = 1;
	private static final int TYPE_RECEIVE_VOICE = 2;
	private static final int TYPE_SEND_TEXT = 3;
	private static final int TYPE_SEND_IMAGE = 4;
	private static final int TYPE_SEND_VOICE = 5;

	private static final int TYPE_COUNT = 6;

	public interface OnPreviewMessageListener {
		public void onPreviewMessage(GotyeMessage message);
	}

	public interface OnPlayMessageListener {
		public void onPlayMessage(GotyeMessage message);
	}

	private OnPreviewMessageListener mOnPreviewMessageListener;
	private OnPlayMessageListener mOnPlayMessageListener;

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<GotyeMessage> mMessageList;

	/**
	 * Starts at 0 and is compared with each voice message's id while binding; setting it does not
	 * redraw rows until the next notifyDataSetChanged.
	 */
	private long mPlayMessageId;
	private String mCurrentUserId;

	public MessageAdapter(Context context, List<GotyeMessage> messageList) {
		this.mContext = context;
		this.mMessageList = messageList;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
		// The uid is read once here, so isSelf keeps comparing against the session that existed
		// when the adapter was built.
		this.mCurrentUserId = GardaFenApplication.getConfigManager()
				.getSession().getUid();
	}

	public void setPlayMessageId(long messageId) {
		mPlayMessageId = messageId;
	}

	public long getPlayMessageId() {
		return mPlayMessageId;
	}

	public void setOnPreviewMessageListener(
			OnPreviewMessageListener previewMessageListener) {
		this.mOnPreviewMessageListener = previewMessageListener;
	}

	public void setOnPlayMessageListener(OnPlayMessageListener playMessageListener) {
		this.mOnPlayMessageListener = playMessageListener;
	}

	/**
	 * addMessage and updateMessage later modify whichever list was passed here, which is the
	 * caller's own list object.
	 */
	public void setMessageList(List<GotyeMessage> messageList) {
		this.mMessageList = messageList;
		this.notifyDataSetChanged();
	}

	public void addMessage(GotyeMessage message) {
		this.mMessageList.add(message);
		this.notifyDataSetChanged();
	}

	public void updateMessage(GotyeMessage message) {

		// The lookup relies on GotyeMessage.equals; a message with no match is ignored, and only
		// the first match is replaced.
		if (this.mMessageList.contains(message)) {
			int index = this.mMessageList.indexOf(message);
			this.mMessageList.set(index, message);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return this.mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the message; rows are always read straight from
		// mMessageList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		// A recycled view always belongs to the same view type as this position, so it already has
		// the right layout and only needs rebinding.
		if (convertView == null) {
			convertView = createView(type, parent);
		}

		GotyeMessage message = this.mMessageList.get(position);

		// The sender header is bound for every kind before the body, because all six layouts
		// contain img_user and txt_name.
		handleMessage(message, convertView);

		switch (message.getType()) {
		case GotyeMessageTypeImage:
			handleImageMessage(message, convertView);
			break;
		case GotyeMessageTypeAudio:
			handleVoiceMessage(message, convertView);
			break;
		default:
			handleTextMessage(message, convertView);
			break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {

		// Each switch branch overwrites this default, so it only documents the fallback kind.
		int type = TYPE_RECEIVE_TEXT;

		GotyeMessage message = this.mMessageList.get(position);

		switch (message.getType()) {
		case GotyeMessageTypeImage:
			type = this.isSelf(message) ? TYPE_SEND_IMAGE : TYPE_RECEIVE_IMAGE;
			break;
		case GotyeMessageTypeAudio:
			type = this.isSelf(message) ? TYPE_SEND_VOICE : TYPE_RECEIVE_VOICE;
			break;
		default:
			type = this.isSelf(message) ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
			break;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {

		return TYPE_COUNT;
	}

	private void handleMessage(GotyeMessage message, View convertView) {

		ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);

		// Builds a user from the sender's name alone and then fetches that user's details, passing
		// false as the second argument.
		GotyeChatTarget sender = new GotyeUser(message.getSender().getName());
		GotyeUser user = GotyeAPI.getInstance().getUserDetail(sender, false);

		// A new listener is created on each bind so that a recycled row opens the profile of its
		// current sender.
		imgUser.setOnClickListener(new UserOnClickListener(mContext, user.getName()));

		GardaFenApplication.getImageManager().setImage(imgUser, user.getInfo(),
				R.drawable.img_default_head);

		txtName.setText(user.getNickname());
	}

	private void handleTextMessage(GotyeMessage message, View convertView) {

		TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
		txtBody.setText(GardaFenApplication.getEmojiManager()
				.getExpressionString(message.getText()));
	}

	private void handleImageMessage(GotyeMessage message, View convertView) {

		ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);

		// The bitmap is loaded from the local media path on every bind; a null result falls back
		// to the default drawable.
		Bitmap cover = ImageUtils.loadAndAdjustBitmap(message.getMedia().getPath());
		Drawable defaultCover=mContext.getResources().getDrawable(R.drawable.img_default);

		imgCover.setImageDrawable(cover == null ? defaultCover : new BitmapDrawable(
				this.mContext.getResources(), cover));
		// Each bind replaces the listener, so the tap reports this row's message and not the one
		// the view last showed.
		imgCover.setOnClickListener(new PreviewOnClickListener(message));
	}

	private void handleVoiceMessage(GotyeMessage message, View convertView) {

		LinearLayout layoutVoice = (LinearLayout) convertView
				.findViewById(R.id.layout_voice);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
		ImageView imgPlay = (ImageView) convertView.findViewById(R.id.img_play);

		// The raw duration is divided by 1000 with integer division and floored at 1, so 2500
		// shows 2" and 400 shows 1".
		int duration = Math.max(message.getMedia().getDuration() / 1000, 1);

		boolean isSelf = this.isSelf(message);
		int animationImageId = isSelf ? R.drawable.img_message_send_voice
				: R.drawable.img_message_received_voice;
		int backgroundImageId = isSelf ? R.drawable.img_message_send_play
				: R.drawable.img_message_received_play;

		txtBody.setText(String.format("%d\"", duration));

		// Only the row whose id equals mPlayMessageId gets the animation drawable, and every other
		// voice row gets the static play image.
		imgPlay.setImageResource(message.getId() != mPlayMessageId ? backgroundImageId
				: animationImageId);
		layoutVoice.setOnClickListener(new PlayClickListener(message));
	}

	private View createView(int type, ViewGroup parent) {

		View view = null;

		// Only the six constants are handled; getItemViewType never returns anything else, so view
		// is never left null here.
		switch (type) {
		case TYPE_RECEIVE_TEXT:
			view = this.mLayoutInflater.inflate(
					R.layout.layout_message_received_text, parent, false);
			break;
		case TYPE_RECEIVE_IMAGE:
			view = this.mLayoutInflater.inflate(
					R.layout.layout_message_received_image, parent, false);
			break;
		case TYPE_RECEIVE_VOICE:
			view = this.mLayoutInflater.inflate(
					R.layout.layout_message_received_voice, parent, false);
			break;
		case TYPE_SEND_TEXT:
			view = this.mLayoutInflater.inflate(
					R.layout.layout_message_send_text, parent, false);
			break;
		case TYPE_SEND_IMAGE:
			view = this.mLayoutInflater.inflate(
					R.layout.layout_message_send_image, parent, false);
			break;
		case TYPE_SEND_VOICE:
			view = this.mLayoutInflater.inflate(
					R.layout.layout_message_send_voice, parent, false);
			break;
		}

		return view;
	}

	private boolean isSelf(GotyeMessage message) {

		// TextUtils.equals treats two nulls as equal and a single null as unequal, so it does not
		// throw on a missing uid or name.
		return TextUtils.equals(this.mCurrentUserId, message.getSender()
				.getName());
	}

	private class PreviewOnClickListener implements View.OnClickListener {

		private GotyeMessage mMessage;

		public PreviewOnClickListener(GotyeMessage message) {
			this.mMessage = message;
		}

		@Override
		public void onClick(View v) {

			// The preview listener has to be set before any cover is tapped, because it is called
			// without a null check.
			mOnPreviewMessageListener.onPreviewMessage(this.mMessage);
		}
	}

	private class PlayClickListener implements View.OnClickListener {

		private GotyeMessage mMessage;

		public PlayClickListener(GotyeMessage message) {

			this.mMessage = message;
		}

		@Override
		public void onClick(View v) {

			// The play listener is called without a null check and decides itself whether to start
			// playback and update mPlayMessageId.
			mOnPlayMessageListener.onPlayMessage(this.mMessage);
		}

	}
}
