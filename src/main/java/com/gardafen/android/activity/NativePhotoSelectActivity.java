/*
 * Shows one album's images as a grid where the user marks up to max_photo_count photos. The
 * selection is kept in mSelectList, which parallels mImageList, and in mSelectedPhotoCount. Each
 * cell's select icon toggles an entry, while tapping a cell opens NativePhotoPreviewActivity with
 * the same list, the selection state and the tapped position. The preview's returned count and
 * array replace the local ones, and a RESULT_OK from the preview also closes this screen.
 * finishForResult returns the chosen image strings, in grid order, as "images".
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片选择
 */
public class NativePhotoSelectActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to the reply from the preview screen.
     */
    public static final int REQUEST_PHOTO_PREVIEW = 0x01;

    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    private TextView mTxtCount;
    private TextView mBtnComplete;
    private int mMaxPhotoCount;
    private int mSelectedPhotoCount;
    private List<String> mImageList;
    private boolean[] mSelectList;

    private OnClickListener mBtnBackOnClickListener  = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finishes without calling setResult, so the album screen sees RESULT_CANCELED and
            // stays open.
            finish();
        }
    };

    private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reachable only when at least one image is chosen, because updateButtonStatus
            // disables the button at 0.
            finishForResult();
        }
    };

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(NativePhotoSelectActivity.this, NativePhotoPreviewActivity.class);
            // The cast holds because mImageList came from getStringArrayListExtra, which returns
            // an ArrayList.
            intent.putStringArrayListExtra("images", (ArrayList<String>) mImageList);
            intent.putExtra("selected_photo_count", mSelectedPhotoCount);
            intent.putExtra("max_photo_count", mMaxPhotoCount);
            intent.putExtra("selects", mSelectList);
            intent.putExtra("index", position);
            startActivityForResult(intent, REQUEST_PHOTO_PREVIEW);
        }
    };

    private OnItemViewClickListener mImgSelectOnItemViewClickListener = new OnItemViewClickListener() {

        @Override
        public void onClick(View v, int position) {
            boolean isSelected = mSelectList[position];
            // Applies the same rule as the preview: at the limit only deselection is allowed, and
            // adding shows the max_photo_selected dialog.
            if (!isSelected && mSelectedPhotoCount == mMaxPhotoCount) {
                String message = getString(R.string.max_photo_selected, mMaxPhotoCount);
                AppUtils.showAlertDialog(NativePhotoSelectActivity.this, message);
            } else {
                mSelectedPhotoCount += (isSelected ? -1 : 1);
                mSelectList[position] = !isSelected;
                // Redraws the grid so the toggled cell's icon reflects the new state.
                mImageAdapter.notifyDataSetChanged();
                updateButtonStatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_native_photo_select);

        Intent intent = getIntent();

        mMaxPhotoCount = intent.getIntExtra("max_photo_count", 0);
        mImageList = intent.getStringArrayListExtra("images");
        // Starts with every entry false, one per image, so the selection array and the image list
        // share indices.
        mSelectList = new boolean[mImageList.size()];

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(intent.getStringExtra("title"));

        mImageAdapter = new ImageAdapter();

        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setAdapter(mImageAdapter);

        mTxtCount = (TextView) findViewById(R.id.txt_count);
        mBtnComplete = (TextView) findViewById(R.id.btn_complete);
        mBtnComplete.setOnClickListener(mBtnCompleteOnClickListener);

        // The count must be set before updateButtonStatus, which reads it to enable the controls
        // and build the "0/max" text.
        mSelectedPhotoCount = 0;
        updateButtonStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both result codes carry the preview's state because finishByResult always attaches it.
        // Only OK also closes this screen.
        if (requestCode == REQUEST_PHOTO_PREVIEW && resultCode == RESULT_CANCELED) {
            // 更新选中状态
            updateSelectList(data);
        } else if (requestCode == REQUEST_PHOTO_PREVIEW && resultCode == RESULT_OK) {
            // 更新选中状态
            updateSelectList(data);
            // 直接返回
            finishForResult();
        }
    }

    private void updateSelectList(Intent data) {
        mSelectedPhotoCount = data.getIntExtra("selected_photo_count", 0);
        // Replaces the array with the preview's copy rather than merging the two, so the preview's
        // state wins.
        mSelectList = data.getBooleanArrayExtra("selects");
        mImageAdapter.notifyDataSetChanged();
        updateButtonStatus();
    }

    private void finishForResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("images", (ArrayList<String>) getSelectedImageList());
        setResult(RESULT_OK, intent);

        finish();
    }

    // 更新完成按钮状态
    private void updateButtonStatus() {
        // With nothing selected, both the count and the complete button are disabled.
        mTxtCount.setEnabled(mSelectedPhotoCount > 0);
        mBtnComplete.setEnabled(mSelectedPhotoCount > 0);
        mTxtCount.setText(String.format("%d/%d", mSelectedPhotoCount, mMaxPhotoCount));
    }

    /**
     * Walks the two parallel lists together. For example, images [a, b, c] with selects [true,
     * false, true] give [a, c].
     */
    private List<String> getSelectedImageList() {
        List<String> selectedImageList = new ArrayList<String>();
        for (int i=0; i<mImageList.size(); i++) {
            if (mSelectList[i]) {
                selectedImageList.add(mImageList.get(i));
            }
        }

        return selectedImageList;
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.layout_select_photo_item, parent, false);
            }
            ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
            ImageView imgSelect = (ImageView) convertView.findViewById(R.id.img_select);
            String url = mImageList.get(position);
            GardaFenApplication.getImageManager().setImage(imgCover, url);
            imgSelect.setSelected(mSelectList[position]);
            // A new wrapper is attached on every bind, so a recycled cell reports its current
            // position rather than the one it was first created for.
            imgSelect.setOnClickListener(new ItemViewClickWrap(position, mImgSelectOnItemViewClickListener));

            return convertView;
        }
    }
}
