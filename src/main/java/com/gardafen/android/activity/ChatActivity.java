/*
 * Runs a one-to-one chat with the user whose account arrives in the launching intent, using the
 * Gotye SDK for text, image and voice messages. onCreate activates the session, registers
 * mGotyeDelegate and loads the stored history into MessageAdapter. Sends go through the API and
 * are appended to the adapter straight away. The delegate's callbacks then update or add messages,
 * and finish any preview or playback that had to wait for a media download. Playback and pending
 * downloads are tracked with INVALID_ID as the "nothing" value in mLoadPreviewMessageId,
 * mLoadPlayMessageId and the adapter's play id. onDestroy undoes the session and listener setup.
 */
package com.gardafen.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.gardafen.android.R;
import com.gardafen.android.adapter.MessageAdapter;
import com.gardafen.android.constant.NetworkType;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.ImageUtils;
import com.gardafen.android.util.Scheme;
import com.gardafen.android.view.FaceLayoutWrapper;
import com.gardafen.android.widget.LoadMoreListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 *
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Sentinel meaning "no message" for the play id and the two pending-download ids.
	 */
	public static final long INVALID_ID = -1;

	public static final int REQUEST_PHOTO_LIBRARY = 1;

	public static final int REQUEST_IMAGE_CAPTURE = 2;

	private GotyeAPI mGotyeAPI;

	private GotyeUser mGotyeUser;

	private MessageAdapter mMessageAdapter;

	private ImageView mBtnVoice;

	private ImageView mBtnFace;

	private ImageView mBtnImage;

	private Button mBtnSpeak;

	private EditText mEditContent;

	private LinearLayout mLayoutFace;

	private FaceLayoutWrapper mFaceLayoutWrapper;

	private SwipeRefreshLayout mLayoutRefresh;

	private LinearLayout mLayoutRecording;

	private ImageView mImgRecordingCover;

	private TextView mTxtRecordingDesc;

	/**
	 * Read by onStopTalk to choose between sending and deleting the recorded voice message;
	 * cleared when the finger drags up too far.
	 */
	private boolean mNeedSendVoice;

	/**
	 * Y coordinate of the ACTION_DOWN that started recording, used as the origin for the
	 * drag-to-cancel distance.
	 */
	private float mLastMotion;

	/**
	 * Path of the image to send. It is set before the camera opens and saved in the instance
	 * state, so it survives if the activity is recreated while another app is in front.
	 */
	private String mImagePath = "";

	private RecordingTask mRecordingTask;

	/**
	 * Voice message queued to start once the current playback reports onPlayStop.
	 */
	private GotyeMessage mNextPlayGotyeMessage;

	private LoadMoreListView mListView;

	/**
	 * Id of the message whose image is downloading so it can be previewed;
	 * onDownloadMediaInMessage opens the preview only for this id.
	 */
	private long mLoadPreviewMessageId = INVALID_ID;

	/**
	 * Id of the message whose voice file is downloading so it can be played on completion.
	 */
	private long mLoadPlayMessageId = INVALID_ID;

	private Handler mRecordingHandler;

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	/**
	 * Press-and-hold recording on the speak button: down stops any playback and starts talking,
	 * move checks the cancel gesture, and up or cancel stops talking, which triggers onStopTalk.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mGotyeAPI.stopPlay();
					mGotyeAPI.startTalk(mGotyeUser, WhineMode.DEFAULT, false, 60000);
					mBtnSpeak.setText(R.string.message_voice_release);
					mBtnSpeak.setBackgroundResource(R.drawable.img_voice_pressed_bg);
					mImgRecordingCover.setImageLevel(0);
					mTxtRecordingDesc.setText(R.string.message_pull_cancel);
					mLayoutRecording.setVisibility(View.VISIBLE);
					// Starts the RecordingTask loop that drives the volume level of the recording
					// cover until it is removed on up or cancel.
					mRecordingHandler.post(mRecordingTask);
					mLastMotion = event.getY();
					mNeedSendVoice = true;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Cancels once the finger rises a full button height above the start. For
					// example, down at y=500 with a 120px button, moving to y=360 gives 140, which
					// is not below 120, so the voice is not sent.
					mNeedSendVoice = mLastMotion - event.getY() < mBtnSpeak.getHeight();
					mTxtRecordingDesc.setText(mNeedSendVoice ? R.string.message_pull_cancel : R.string.message_release_cancel);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mRecordingHandler.removeCallbacks(mRecordingTask);
					mBtnSpeak.setText(R.string.message_voice_pressed);
					mBtnSpeak.setBackgroundResource(R.drawable.img_voice_normal_bg);
					mLayoutRecording.setVisibility(View.GONE);
					mGotyeAPI.stopTalk();
					break;
			}
			// Returning false leaves the Button's own touch handling in place.
			return false;
		}
	};

	/**
	 * Switches between the text box and the hold-to-speak button, using the button's current
	 * visibility to decide the direction. It also collapses the face panel and hides the keyboard.
	 */
	private View.OnClickListener mBtnVoiceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean isShow = mBtnSpeak.getVisibility() == View.VISIBLE;
			mBtnVoice.setImageResource(isShow ? R.drawable.btn_message_voice : R.drawable.btn_message_keyboard);
			mEditContent.setVisibility(isShow ? View.VISIBLE : View.GONE);
			mBtnSpeak.setVisibility(isShow ? View.GONE : View.VISIBLE);
			mBtnFace.setImageResource(R.drawable.btn_message_face);
			mLayoutFace.setVisibility(View.GONE);
			AppUtils.hideSoftInput(ChatActivity.this);
		}
	};

	/**
	 * Shows or hides the face panel and always returns to text-input mode with the keyboard
	 * hidden.
	 */
	private View.OnClickListener mBtnFaceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean isShow = mLayoutFace.getVisibility() == View.VISIBLE;
			mBtnFace.setImageResource(isShow ? R.drawable.btn_message_face : R.drawable.btn_message_keyboard);
			mLayoutFace.setVisibility(isShow ? View.GONE : View.VISIBLE);
			mBtnVoice.setImageResource(R.drawable.btn_message_voice);
			mBtnSpeak.setVisibility(View.GONE);
			mEditContent.setVisibility(View.VISIBLE);
			AppUtils.hideSoftInput(ChatActivity.this);
		}
	};

	private View.OnClickListener mBtnImageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Bottom-anchored, full-width dialog that offers the camera, the photo library or
			// cancel.
			final Dialog dialog = new Dialog(ChatActivity.this, R.style.custom_animation_dialog);
			dialog.setContentView(R.layout.dialog_select_photo);
			dialog.findViewById(R.id.btn_image_capture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openImageCapture();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.btn_photo_library).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openPhotoLibrary();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			});
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();

		}
	};

	/**
	 * Touching the text box resets both toggle icons and closes the face panel; returning false
	 * lets the EditText still take focus and handle the touch.
	 */
	private View.OnTouchListener mEditContentOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			mBtnVoice.setImageResource(R.drawable.btn_message_voice);
			mBtnFace.setImageResource(R.drawable.btn_message_face);
			mLayoutFace.setVisibility(View.GONE);

			return false;
		}
	};

	private FaceLayoutWrapper.OnSendContentListener mOnSendContentListener = new FaceLayoutWrapper.OnSendContentListener() {
		@Override
		public void onSendContent(String content) {
			sendTextMessage(content);
		}
	};

	/**
	 * Pull-to-refresh replaces the adapter contents with a fresh copy of the stored history, then
	 * stops the spinner.
	 */
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mMessageAdapter.setMessageList(getMessageList());
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private MessageAdapter.OnPreviewMessageListener mOnPreviewMessageListener = new MessageAdapter.OnPreviewMessageListener() {
		@Override
		public void onPreviewMessage(GotyeMessage message) {
			previewMessageImage(message);
		}
	};

	private MessageAdapter.OnPlayMessageListener mOnPlayMessageListener = new MessageAdapter.OnPlayMessageListener() {
		@Override
		public void onPlayMessage(GotyeMessage message) {
			playMessageVoice(message);
		}
	};

	private GotyeDelegate mGotyeDelegate = new GotyeDelegate() {

		@Override
		public void onSendMessage(int code, GotyeMessage message) {
			// A send result (success or failure) replaces the adapter's copy so the item shows its
			// new state.
			mMessageAdapter.updateMessage(message);
		}

		@Override
		public void onReceiveMessage(GotyeMessage message) {
			// Incoming messages are shown only when the sender matches this chat's user; their
			// media download starts right away.
			if (TextUtils.equals(message.getSender().getName(), mGotyeUser.getName())) {
				mMessageAdapter.addMessage(message);
				mGotyeAPI.downloadMediaInMessage(message);
			}
		}

		// After a download, the matching pending preview or playback is cleared and only resumed
		// when the code is 0; on failure the pending id is dropped silently.
		@Override
		public void onDownloadMediaInMessage(int code, GotyeMessage message) {
			mMessageAdapter.updateMessage(message);
			if (mLoadPreviewMessageId == message.getId()) {
				mLoadPreviewMessageId = INVALID_ID;
				if (code == 0) {
					previewMessageImage(message);
				}
			}
			if (mLoadPlayMessageId == message.getId()) {
				mLoadPlayMessageId = INVALID_ID;
				if (code == 0) {
					playMessageVoice(message);
				}
			}
		}

		@Override
		public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
			// A cancelled recording is deleted instead of sent; a null message or non-zero code
			// does neither.
			if (code == 0 && message != null) {
				if (!mNeedSendVoice) {
				mGotyeAPI.deleteMessage(message);
				} else {
					mGotyeAPI.sendMessage(message);
					mMessageAdapter.addMessage(message);
				}
			}
		}

		// Clearing the play id first makes playMessageVoice see nothing playing, so the queued
		// message starts instead of being queued again.
		@Override
		public void onPlayStop(int code) {
			mMessageAdapter.setPlayMessageId(INVALID_ID);
			mMessageAdapter.notifyDataSetChanged();

			if (mNextPlayGotyeMessage != null) {
				playMessageVoice(mNextPlayGotyeMessage);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// Restores the camera output path when the activity is recreated.
		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString("image_path", "");
		}

		mRecordingHandler = new Handler();
		mRecordingTask = new RecordingTask();

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String account = intent.getStringExtra("account");

		mGotyeAPI = GotyeAPI.getInstance();
		mGotyeUser = new GotyeUser(account);
		// Activating the session comes before the listener is added and before the unread-update
		// broadcast is sent.
		mGotyeAPI.activeSession(mGotyeUser);
		mGotyeAPI.addListener(mGotyeDelegate);

		sendBroadcast(new Intent("com.gardafen.android.UPDATE_UNREAD"));

		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(name);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mLayoutRecording = (LinearLayout) findViewById(R.id.layout_recording);
		mImgRecordingCover = (ImageView) findViewById(R.id.img_cover);
		mTxtRecordingDesc = (TextView) findViewById(R.id.txt_desc);

		mMessageAdapter = new MessageAdapter(this, getMessageList());
		mMessageAdapter.setOnPreviewMessageListener(mOnPreviewMessageListener);
		mMessageAdapter.setOnPlayMessageListener(mOnPlayMessageListener);
		mMessageAdapter.setPlayMessageId(INVALID_ID);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setAdapter(mMessageAdapter);
		// Scrolls to the end so the newest message is visible.
		mListView.setSelection(mMessageAdapter.getCount());

		mBtnSpeak = (Button) findViewById(R.id.btn_message_speak);
		mBtnSpeak.setOnTouchListener(mOnTouchListener);
		mBtnVoice = (ImageView) findViewById(R.id.btn_message_voice);
		mBtnVoice.setOnClickListener(mBtnVoiceOnClickListener);
		mBtnFace = (ImageView) findViewById(R.id.btn_message_face);
		mBtnFace.setOnClickListener(mBtnFaceOnClickListener);
		mBtnImage = (ImageView) findViewById(R.id.btn_message_image);
		mBtnImage.setOnClickListener(mBtnImageOnClickListener);
		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnTouchListener(mEditContentOnTouchListener);

		mLayoutFace = (LinearLayout) findViewById(R.id.layout_face);
		mFaceLayoutWrapper = new FaceLayoutWrapper(this);
		mFaceLayoutWrapper.setView(mEditContent, mLayoutFace);
		mFaceLayoutWrapper.setOnSendContentListener(mOnSendContentListener);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_path", mImagePath);
	}

	@Override
	protected void onDestroy() {
		// Stops playback and removes the delegate so no SDK callback reaches this destroyed
		// activity.
		mGotyeAPI.stopPlay();
		mGotyeAPI.deactiveSession(mGotyeUser);
		mGotyeAPI.removeListener(mGotyeDelegate);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A camera result sends the path chosen before capture; a library result first resolves
		// the returned content Uri to a file path.
		if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE) {
			sendImageMessage(mImagePath);
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_LIBRARY) {
			mImagePath = ActivityHelper.getFilePath(this, data.getData());
			sendImageMessage(mImagePath);
		}
	}

	private List<GotyeMessage> getMessageList() {
		// Never returns null: a null result from the API becomes an empty list so the adapter
		// always has a list.
		List<GotyeMessage> messageList = mGotyeAPI.getMessageList(mGotyeUser, true);
		return messageList == null ? new ArrayList<GotyeMessage>() : messageList;
	}

	private void openImageCapture() {
		// The capture path is stored before the camera starts, because onActivityResult only knows
		// the request code.
		mImagePath = ActivityHelper.openImageCapture(this, REQUEST_IMAGE_CAPTURE);
	}

	private void openPhotoLibrary() {
		ActivityHelper.openPhotoLibrary(this, REQUEST_PHOTO_LIBRARY);
	}

	/**
	 * Previews a stored image. If the local file is missing, it records the id and downloads it
	 * instead; onDownloadMediaInMessage calls this again once the file is ready.
	 */
	private void previewMessageImage(GotyeMessage message) {
		String path = message.getMedia().getPathEx();
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			mLoadPreviewMessageId = message.getId();
			mGotyeAPI.downloadMediaInMessage(message);
		} else {
			mLoadPreviewMessageId = INVALID_ID;
			ArrayList<String> images = new ArrayList<String>();
			images.add(Scheme.wrap("file", path));
			Intent intent = new Intent(this, PreviewImageActivity.class);
			intent.putStringArrayListExtra("images", images);
			startActivity(intent);
		}
	}

	/**
	 * Tapping the playing message stops it. Tapping another while one plays stops the first and
	 * queues the new one for onPlayStop. A missing file is downloaded first and played on
	 * completion. Otherwise playback starts, and the adapter highlights the message only when the
	 * API returns 0.
	 */
	private void playMessageVoice(GotyeMessage message) {
		long playMessageId = mMessageAdapter.getPlayMessageId();
		if (playMessageId != INVALID_ID) {
			mGotyeAPI.stopPlay();
		}
		if (playMessageId != message.getId()) {
			File file = new File(message.getMedia().getPath());
			if (!file.exists() || !file.isFile()) {
				mLoadPlayMessageId = message.getId();
				mGotyeAPI.downloadMediaInMessage(message);
			} else if (playMessageId != INVALID_ID) {
				mNextPlayGotyeMessage = message;
			} else {
				mNextPlayGotyeMessage = null;
				mLoadPlayMessageId = INVALID_ID;
				int code = mGotyeAPI.playMessage(message);
				if (code == 0) {
					mMessageAdapter.setPlayMessageId(message.getId());
					mMessageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void sendImageMessage(String imagePath) {
		// lower quality when the network state is 2
		String filePath = ImageUtils.compressImage(this, imagePath, AppUtils.getNetworkState(this) == NetworkType.MOBILE ? 70 : 100);
		GotyeMessage message = GotyeMessage.createImageMessage(mGotyeUser, filePath);
		mGotyeAPI.sendMessage(message);
		mMessageAdapter.addMessage(message);
	}

	private void sendTextMessage(String text) {
		GotyeMessage message = GotyeMessage.createTextMessage(mGotyeUser, text);
		mGotyeAPI.sendMessage(message);
		mMessageAdapter.addMessage(message);
		mEditContent.setText("");
	}

	/**
	 * Updates the recording cover with the current talking power. It reposts itself with no delay,
	 * so it runs on every pass of the main looper until removeCallbacks stops it.
	 */
	private class RecordingTask implements Runnable {
		@Override
		public void run() {
			int power = mGotyeAPI.getTalkingPower();
			mImgRecordingCover.setImageLevel(power);
			mRecordingHandler.post(this);
		}
	}

}
