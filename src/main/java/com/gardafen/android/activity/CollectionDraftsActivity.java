/*
 * Lists collection drafts held in mDraftList, showing each one's first photo as a cover next to
 * its name. A tap opens CollectionPublishActivity with the draft's id in "draft_id". A long press
 * opens a bottom DeleteDialog, and confirming it removes that entry from the list. DraftAdapter
 * reads mDraftList directly, so every change to the list must be followed by notifyDataSetChanged.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.CollectionRaw;
import com.gardafen.android.api.PhotoAttribute;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.dialog.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

public class CollectionDraftsActivity extends BaseActivity {

	private DraftAdapter mDraftAdapter;

	private ListView mListView;

	/**
	 * Backing list for DraftAdapter; it starts empty in onCreate.
	 */
	private List<CollectionRaw> mDraftList;

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Intent intent = new Intent(CollectionDraftsActivity.this, CollectionPublishActivity.class);
			// The list position indexes mDraftList directly, which relies on the adapter having no
			// header rows.
			intent.putExtra("draft_id", mDraftList.get(i).getId());
			startActivity(intent);
		}
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

			// The position is captured as final so the confirm callback removes the same entry
			// that was long-pressed.
			DeleteDialog dialog = new DeleteDialog(CollectionDraftsActivity.this, R.style.custom_animation_dialog);
			dialog.setOnDeleteClickListener(new DeleteDialog.OnDeleteClickListener() {
				@Override
				public void onDeleteClick() {
					// Removes the draft only from this in-memory list and then refreshes the
					// adapter.
					mDraftList.remove(position);
					mDraftAdapter.notifyDataSetChanged();
				}
			});
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();

			// Returning true consumes the long press, so the normal item click does not fire as
			// well.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_drafts);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mDraftList = new ArrayList<CollectionRaw>();
		mDraftAdapter = new DraftAdapter();

		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mListView.setAdapter(mDraftAdapter);
	}

	private class DraftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDraftList.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Reuses the recycled row when one is given and inflates the draft row layout only
			// when none is.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.layout_collection_draft_item, viewGroup, false);
			}

			ImageView imgCover = (ImageView) view.findViewById(R.id.img_cover);
			TextView txtName = (TextView) view.findViewById(R.id.txt_name);

			CollectionRaw draft = mDraftList.get(i);
			List<PhotoAttribute> imageList = draft.getPhotoAttributes();

			// A draft with no photos gets a null cover path, which is passed to the image manager
			// as is.
			String coverPath = imageList.size() > 0 ? imageList.get(0).getData() : null;
			GardaFenApplication.getImageManager().setImage(imgCover, coverPath);
			txtName.setText(draft.getName());

			return view;
		}

	}

}
