/*
 * Shows a swipeable full-screen preview of the given images and lets the user select or deselect
 * the current one within the photo limit. It receives the image list, the starting index, the
 * selection array and the selected count from its intent. It edits that array and count, and
 * finishByResult returns both to the caller. The back button and back key return RESULT_CANCELED,
 * and the complete button returns RESULT_OK. Paging only refreshes the select icon from
 * mSelectList.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.interfaces.ILoadImageCallback;
import com.gardafen.android.util.AppUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 本地图片预览
 */
public class NativePhotoPreviewActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView mTxtCount;
    private TextView mBtnComplete;
    private ImageView mImgSelect;
    private int mMaxPhotoCount;
    /**
     * Kept equal to the number of true entries in mSelectList by the two select listeners.
     */
    private int mSelectedPhotoCount;
    private List<String> mImageList;
    /**
     * Has one entry per entry of mImageList; page positions index both arrays.
     */
    private boolean[] mSelectList;

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            finishByResult(RESULT_CANCELED);
        }
    };

    private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 如果当前无图片被选中，则自动选中当前图片，并返回
            if (mSelectedPhotoCount == 0) {
                int currentIndex = mViewPager.getCurrentItem();
                mSelectedPhotoCount++;
                mSelectList[currentIndex] = true;
                mImgSelect.setSelected(true);
                mTxtCount.setText(String.format("%d/%d", mSelectedPhotoCount, mMaxPhotoCount));
            }
            finishByResult(RESULT_OK);
        }
    };

    private OnClickListener mImgSelectOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int currentIndex = mViewPager.getCurrentItem();
            boolean isSelected = mSelectList[currentIndex];
            // The limit only blocks adding an image; deselecting always succeeds. For example,
            // with a limit of 3 and 3 already chosen, tapping an unselected page shows the
            // max_photo_selected dialog.
            if (!isSelected && mSelectedPhotoCount == mMaxPhotoCount) {
                String message = getString(R.string.max_photo_selected, mMaxPhotoCount);
                AppUtils.showAlertDialog(NativePhotoPreviewActivity.this, message);
            } else {
                mSelectedPhotoCount += (isSelected ? -1 : 1);
                mSelectList[currentIndex] = !isSelected;
                mImgSelect.setSelected(!isSelected);
                mTxtCount.setText(String.format("%d/%d", mSelectedPhotoCount, mMaxPhotoCount));
            }
        }
    };

    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // do nothing
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // do nothing
        }

        @Override
        public void onPageSelected(int position) {
            // Only the icon changes on a page switch; the count text does not depend on the page.
            mImgSelect.setSelected(mSelectList[position]);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_native_photo_preview);

        Intent intent = getIntent();
        // Starting page, defaulting to 0. It must be a valid index into both "images" and
        // "selects".
        int index = intent.getIntExtra("index", 0);
        mMaxPhotoCount = intent.getIntExtra("max_photo_count", 0);
        mImageList = intent.getStringArrayListExtra("images");
        mSelectedPhotoCount = intent.getIntExtra("selected_photo_count", 0);
        // The caller must supply this array, and it must be as long as the image list, because it
        // is indexed without any check.
        mSelectList = intent.getBooleanArrayExtra("selects");

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mImgSelect = (ImageView) findViewById(R.id.img_select);
        mImgSelect.setOnClickListener(mImgSelectOnClickListener);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        ImageAdapter imageAdapter = new ImageAdapter();
        mViewPager.setAdapter(imageAdapter);
        mViewPager.setCurrentItem(index);

        mTxtCount = (TextView) findViewById(R.id.txt_count);
        mBtnComplete = (TextView) findViewById(R.id.btn_complete);
        mBtnComplete.setOnClickListener(mBtnCompleteOnClickListener);

        // Shows the starting page's selection state and the count; mOnPageChangeListener handles
        // pages reached later.
        mImgSelect.setSelected(mSelectList[index]);
        mTxtCount.setText(String.format("%d/%d", mSelectedPhotoCount, mMaxPhotoCount));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key returns the selection as RESULT_CANCELED, so the grid screen still
            // takes over any changes made here.
            finishByResult(RESULT_CANCELED);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both exits send the current count and array so the caller can replace its own state. Only
     * the result code tells the caller whether to finish too.
     */
    private void finishByResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("selected_photo_count", mSelectedPhotoCount);
        intent.putExtra("selects", mSelectList);
        setResult(resultCode, intent);
        finish();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = getLayoutInflater().inflate(R.layout.layout_preview_image_item, container, false);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            final PhotoView imgCover = (PhotoView) view.findViewById(R.id.img_cover);

            // loadImage may return a bitmap immediately; otherwise the callback fills the page
            // later. Both paths hide the progress bar. On a load error nothing changes, so the
            // progress bar stays visible.
            Bitmap bitmap = GardaFenApplication.getImageManager().loadImage(mImageList.get(position), new ILoadImageCallback() {

                @Override
                public void onLoadImageProgress(String imageUri, long current,
                        long total) {
                    // do nothing
                }

                @Override
                public void onLoadImageError(String imageUri) {
                    // do nothing
                }

                @Override
                public void onLoadImageComplete(String imageUri, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    imgCover.setVisibility(View.VISIBLE);
                    imgCover.setImageBitmap(bitmap);
                }
            });
            if (null != bitmap) {
                progressBar.setVisibility(View.GONE);
                imgCover.setVisibility(View.VISIBLE);
                imgCover.setImageBitmap(bitmap);
            }

            ((ViewPager) container).addView(view, 0);

            // The returned view is the key that isViewFromObject compares and destroyItem removes.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
