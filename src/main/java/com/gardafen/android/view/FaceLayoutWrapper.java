/*
 * Connects an EditText to a paged emoji picker and a send button. setView must run before any
 * listener fires: it stores the EditText, builds one GridView page for every PAGE_SIZE emojis from
 * the application's emoji manager, hands the pages to a ViewPager with a circle indicator, and
 * wires up the send button. Tapping a cell either appends the emoji's text form through the emoji
 * manager or, for the delete cell, removes the selection or the face or character before the
 * cursor. The editor action and the send button both end in dispatchSendContent.
 */
package com.gardafen.android.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Emoji;
import com.gardafen.android.base.GardaFenApplication;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FaceLayoutWrapper {

	/**
	 * Number of emoji cells per page; getEmojiList adds one delete cell after them, so each page
	 * adapter holds PAGE_SIZE + 1 items.
	 */
	public final static int PAGE_SIZE = 20;
	
	private Activity mActivity;
	private EditText mEditContent;
	private FacePagerAdapter mFacePagerAdapter;
	/**
	 * Pages are built once in setView; FacePagerAdapter only attaches and detaches these views and
	 * never inflates new ones.
	 */
	private List<View> mPageList;
	
	private OnSendContentListener mOnSendContentListener;
	
	private ViewPager mViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	
	/**
	 * Every editor action, whatever its actionId, sends the content and is reported as handled by
	 * returning true.
	 */
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			dispatchSendContent();
			return true;
		}
	};
	
	private View.OnClickListener mBtnSendOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dispatchSendContent();
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast holds because setView installs a FaceAdapter on every page, and position
			// indexes that adapter's list directly, padding and delete cells included.
			FaceAdapter faceAdapter = (FaceAdapter) parent.getAdapter();
			Emoji emoji = faceAdapter.getEmojiList().get(position);
			// Only cells with a non-empty character insert text; TextUtils.isEmpty also treats
			// null as empty.
			if (!TextUtils.isEmpty(emoji.getCharacter())) {
				mEditContent.append(GardaFenApplication.getEmojiManager().addFace(emoji.getId(), emoji.getCharacter()));
			}
			// The delete cell is recognised only by the drawable id that getEmojiList gives it.
			if (emoji.getId() == R.drawable.icon_delete_emoji) {
				int selectionStart = mEditContent.getSelectionStart();
				int selectionEnd = mEditContent.getSelectionEnd();
				
				// With no selection and the cursor at 0 there is nothing before the cursor to
				// delete.
				if (selectionStart != 0 || selectionEnd != 0) {
					String content = mEditContent.getText().toString();
					selectionStart = adjustSelectionStart(content, selectionStart, selectionEnd);
					mEditContent.getText().delete(selectionStart, selectionEnd);
				}
			}
		}

		// Returns where deletion starts. A real selection is returned unchanged; otherwise it
		// steps back one character, and if that is "]" and the text from the last "[" up to the
		// cursor is a face the emoji manager recognises, the whole face is deleted at once.
		// Example: "hi[smile]" with the cursor at 9 gives start 8, "]" found, "[" at 2, so if the
		// manager knows "[smile]" the start becomes 2 and seven characters go.
		private int adjustSelectionStart(String content, int selectionStart, int selectionEnd) {
			if (selectionStart != selectionEnd) {
				return selectionStart;
			}
			
			selectionStart--;
			String endChar = content.substring(selectionStart, selectionEnd);
			if (endChar.equals("]")) {
				int beginIndex = content.lastIndexOf("[", selectionStart);
				if (beginIndex != -1) {
					String face = content.substring(beginIndex, selectionEnd);
					if (GardaFenApplication.getEmojiManager().isFaceExist(face)) {
						selectionStart = beginIndex;
					}
				}
			}
			return selectionStart;
		}
	};
	
	public FaceLayoutWrapper(Activity activity) {
		mActivity = activity;
	}
	
	public void setOnSendContentListener(OnSendContentListener listener) {
		mOnSendContentListener = listener;
	}
	
	public void setView(EditText editContent, LinearLayout layoutFace) {
		mEditContent = editContent;
		mEditContent.setOnEditorActionListener(mOnEditorActionListener);
		
		mPageList = new ArrayList<View>();
		mFacePagerAdapter = new FacePagerAdapter();
		mViewPager = (ViewPager) layoutFace.findViewById(R.id.view_pager);
		
		List<Emoji> emojiList = GardaFenApplication.getEmojiManager()
				.getEmojiList();
		// Ceiling division: 45 emojis give 44 / 20 + 1 = 3 pages; an empty list gives -1 / 20 + 1
		// = 1 page, since integer division truncates toward zero.
		final int pageSize = (emojiList.size() - 1) / PAGE_SIZE + 1;
		for (int i = 0; i < pageSize; i++) {
			GridView pageView = (GridView) View.inflate(mActivity,
					R.layout.layout_face_page_item, null);
			pageView.setOnItemClickListener(mOnItemClickListener);
			FaceAdapter adapter = new FaceAdapter(getEmojiList(i));
			pageView.setAdapter(adapter);
			mPageList.add(pageView);
		}
		mViewPager.setAdapter(mFacePagerAdapter);
		
		mCirclePageIndicator = (CirclePageIndicator) layoutFace.findViewById(R.id.page_indicator);
		mCirclePageIndicator.setPageColor(mActivity.getResources().getColor(R.color.light_gray));
		mCirclePageIndicator.setFillColor(mActivity.getResources().getColor(R.color.gray));
		mCirclePageIndicator.setViewPager(mViewPager);
		
		Button btnSend = (Button) layoutFace.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(mBtnSendOnClickListener);
	}
	
	/**
	 * Takes PAGE_SIZE entries starting at page * PAGE_SIZE and pads with blank Emoji objects past
	 * the end, so every page has the same cell count, then appends the delete cell. With 45
	 * emojis, page 2 gets indices 40 to 44, fifteen blanks and the delete cell.
	 */
	private List<Emoji> getEmojiList(int page) {
		List<Emoji> emojiList = GardaFenApplication.getEmojiManager().getEmojiList();
		List<Emoji> pageList = new ArrayList<Emoji>();
		
		for (int i = 0; i < PAGE_SIZE; i++) {
			int j = page * PAGE_SIZE + i;
			if (j < emojiList.size()) {
				pageList.add(emojiList.get(j));
			} else {
				pageList.add(new Emoji());
			}
		}
		
		Emoji emoji = new Emoji();
		emoji.setId(R.drawable.icon_delete_emoji);
		pageList.add(emoji);
		
		return pageList;
	}
	
	/**
	 * Text is trimmed, so whitespace-only input sends nothing, and nothing happens without a
	 * listener; the EditText is not cleared here.
	 */
	private void dispatchSendContent() {
		String content = mEditContent.getText().toString().trim();
		if (!TextUtils.isEmpty(content) && mOnSendContentListener != null) {
			mOnSendContentListener.onSendContent(content);
		}
	}

	private class FacePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return (view == (View) obj);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView = mPageList.get(position);
			((ViewPager) container).addView(pageView, 0);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view is only detached; it stays in mPageList and is re-added when the page comes
			// back.
			container.removeView((View) obj);
		}
	}
	
	private class FaceAdapter extends BaseAdapter {

		private List<Emoji> mEmojiList;
		
		public FaceAdapter(List<Emoji> emojiList) {
			mEmojiList = emojiList;
		}
		
		public List<Emoji> getEmojiList() {
			return mEmojiList;
		}
		
		public int getCount() {
			return mEmojiList.size();
		}

		/**
		 * Returns the position, not an Emoji; the click handler reads getEmojiList instead of
		 * calling getItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.layout_face_item, parent, false);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.img_cover);
			Emoji emoji = mEmojiList.get(position);
			// The emoji id doubles as the drawable resource shown in the cell.
			imageView.setImageResource(emoji.getId());

			return convertView;
		}
	}
	
	/**
	 * Receives the trimmed, non-empty text from either the send button or the editor action.
	 */
	public interface OnSendContentListener {
		void onSendContent(String content);
	}
}
