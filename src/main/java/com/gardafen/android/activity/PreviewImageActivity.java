/*
 * Full-screen gallery that pages through the image URLs passed in the "images" extra, starting at
 * the "index" extra, with a "current/total" title. Each page holds a zoomable PhotoView whose
 * bitmap comes from the application's image manager; a progress bar shows until the bitmap is set.
 * Long-pressing an image opens a bottom dialog. Its save button loads that image's URL again and
 * hands the bitmap to the gallery-saving helper.
 */
package com.gardafen.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.interfaces.ILoadImageCallback;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.wrap.ItemViewLongClickWrap;
import com.gardafen.android.wrap.OnItemViewLongClickListener;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PreviewImageActivity extends BaseActivity {

    private TextView mTxtTitle;

    /**
     * URLs from the intent. The adapter's page count, each page's image and the long-press save
     * all index into this list.
     */
    private List<String> mImages;
    private ImageAdapter mImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_image);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        Intent intent = getIntent();
        int index = intent.getIntExtra("index", 0);
        mImages = intent.getStringArrayListExtra("images");

        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        // The title is a one-based position over the total; for example, index 0 of 3 images shows
        // "1/3".
        mTxtTitle.setText(String.format("%d/%d", index + 1, mImages.size()));

        mImageAdapter = new ImageAdapter();
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        viewPager.setAdapter(mImageAdapter);
        // This is set after the adapter so the requested page exists. When index is already the
        // current item 0, onPageSelected may not fire, which is why the title is also set above.
        viewPager.setCurrentItem(index);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is the inflated view itself, so removing it from the container
            // releases the page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = getLayoutInflater().inflate(R.layout.layout_preview_image_item, container, false);
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            final PhotoView imgCover = (PhotoView) v.findViewById(R.id.img_cover);
            // The page position travels with the long-click wrapper so the listener can pick this
            // page's URL.
            imgCover.setOnLongClickListener(new ItemViewLongClickWrap(position, mImgCoverOnItemViewLongClickListener));
            // loadImage can return a bitmap right away or null. A non-null return is shown at once
            // below, and the completion callback shows the bitmap when loading finishes. The
            // progress and error callbacks do nothing, so after an error the progress bar stays
            // visible.
            Bitmap bitmap = GardaFenApplication.getImageManager().loadImage(mImages.get(position), new ILoadImageCallback() {

                @Override
                public void onLoadImageProgress(String url, long current, long total) {
                }

                @Override
                public void onLoadImageComplete(String url, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    imgCover.setVisibility(View.VISIBLE);
                    imgCover.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadImageError(String url) {
                }
            });
            if (bitmap != null) {
                progressBar.setVisibility(View.GONE);
                imgCover.setVisibility(View.VISIBLE);
                imgCover.setImageBitmap(bitmap);
            }
            ((ViewPager) container).addView(v, 0);
            return v;
        }
    }

    /**
     * This follows the same immediate-or-callback pattern as the pages: a bitmap returned at once
     * is saved below, and otherwise the completion callback saves it.
     */
    private void saveImage(String url) {
        Bitmap bitmap = GardaFenApplication.getImageManager().loadImage(url, new ILoadImageCallback() {
            @Override
            public void onLoadImageProgress(String url, long current, long total) {
            }

            @Override
            public void onLoadImageComplete(String url, Bitmap bitmap) {
                AppUtils.saveImageToGallery(PreviewImageActivity.this, bitmap);
            }

            @Override
            public void onLoadImageError(String url) {
            }
        });
        if (null != bitmap) {
            AppUtils.saveImageToGallery(PreviewImageActivity.this, bitmap);
        }
    }

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreviewImageActivity.this.finish();
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Keeps the title in step with swipes, in the same one-based format as onCreate.
            mTxtTitle.setText(String.format("%d/%d", position + 1, mImages.size()));
        }
    };

    private OnItemViewLongClickListener mImgCoverOnItemViewLongClickListener = new OnItemViewLongClickListener() {

        @Override
        public boolean onLongClick(View v, int index) {

            // The URL is captured as final so the dialog's save button saves the image that was
            // long-pressed, even if the pager moves in the meantime.
            final String imageUri = mImages.get(index);
            final Dialog dialog = new Dialog(PreviewImageActivity.this, R.style.custom_animation_dialog);
            dialog.setContentView(R.layout.dialog_save);
            dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    saveImage(imageUri);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // Size and gravity are set on the dialog's window so the dialog spans the screen width
            // and sits at the bottom.
            dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            // Returning true consumes the long press, so no further long-click handling runs.
            return true;
        }
    };
}
