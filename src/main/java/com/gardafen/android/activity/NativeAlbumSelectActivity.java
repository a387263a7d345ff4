/*
 * Lists the device's photos grouped into albums and lets the user pick one album. Picking an album
 * opens NativePhotoSelectActivity with that album's image URIs, its name and the photo limit this
 * screen received. getAlbumList reads MediaStore newest first and files each image under its
 * parent folder through ensureGetAlbum. The first 100 rows also go into an extra recent-photos
 * album labelled by the last_photo string. When the photo screen returns RESULT_OK, its "images"
 * list is passed straight back to this screen's caller and this screen closes.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.util.Scheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册选择
 *
 */
public class NativeAlbumSelectActivity extends BaseActivity {

    /**
     * Request code that onActivityResult uses to recognise the reply from the photo selection
     * screen.
     */
    public static final int REQUEST_PHOTO_SELECT = 0x01;

    private ListView mListView;
    private AlbumAdapter mAlbumAdapter;
    private List<PhotoAlbum> mAlbumList;
    /**
     * Limit read from the "max_photo_count" extra (0 when absent); this screen never checks it and
     * only forwards it.
     */
    private int mMaxPhotoCount;

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // 进入图片选择页面
            PhotoAlbum album = mAlbumList.get(position);
            // position indexes mAlbumList directly because the adapter shows that list in order.
            // The ArrayList cast holds because ensureGetAlbum creates every album's image list as
            // an ArrayList.
            Intent intent = new Intent(NativeAlbumSelectActivity.this,
                    NativePhotoSelectActivity.class);
            intent.putStringArrayListExtra("images",
                    (ArrayList<String>) album.getImageList());
            intent.putExtra("title", album.getName());
            intent.putExtra("max_photo_count", mMaxPhotoCount);
            startActivityForResult(intent, REQUEST_PHOTO_SELECT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_native_album_select);

        Intent intent = getIntent();
        mMaxPhotoCount = intent.getIntExtra("max_photo_count", 0);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        // The albums must exist before the adapter is attached, because getCount and getView read
        // mAlbumList.
        mAlbumList = getAlbumList();
        mAlbumAdapter = new AlbumAdapter();

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAlbumAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed selection is relayed. A cancelled photo screen leaves this album list
        // open so the user can try another album.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_SELECT) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("images", data.getStringArrayListExtra("images"));
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    private List<PhotoAlbum> getAlbumList() {
        // 按照相册进行分组
        List<PhotoAlbum> albumList = new ArrayList<PhotoAlbum>();
        // 查询所有的外部图片
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorting newest first is what makes the first 100 rows the most recent photos.
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        Cursor cursor = getContentResolver().query(uri, null, null, null, sortOrder);
        if (null != cursor) {
            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and the result is an empty list.
            cursor.moveToFirst();
            int count = 0;
            while (!cursor.isAfterLast()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String imagePath = cursor.getString(dataIndex);
                // Albums store this "file"-scheme URI rather than the raw path, and the URI is
                // what the image loader and later screens receive.
                String imageUri = Scheme.wrap("file", imagePath);
                // 最近照片
                if (count < 100) {
                    String lastPhoto = getString(R.string.last_photo);
                    // The label has no "/", so ensureGetAlbum makes both the folder and the name
                    // equal to the whole label. Because this call runs before the folder lookup on
                    // the first row, the recent album always ends up at index 0.
                    PhotoAlbum lastAlbum = ensureGetAlbum(albumList, lastPhoto);
                    lastAlbum.getImageList().add(imageUri);
                }
                // Every image, including the first 100, is also filed under its own folder album,
                // so a recent photo appears twice.
                PhotoAlbum album = ensureGetAlbum(albumList, imagePath);
                album.getImageList().add(imageUri);
                count++;
                cursor.moveToNext();
            }
            cursor.close();
        }

        return albumList;
    }

    // 查找图片所在文件夹对应的相册，不存在则新建
    private PhotoAlbum ensureGetAlbum(List<PhotoAlbum> albumList, String imagePath) {
        int albumIndex = imagePath.lastIndexOf("/");
        if (albumIndex == -1) {
            albumIndex = imagePath.length();
        }
        PhotoAlbum album = null;
        String imageFolder = imagePath.substring(0, albumIndex);
        for (int i=0; i<albumList.size(); i++) {
            PhotoAlbum temp = albumList.get(i);
            if (temp.getFolder().equals(imageFolder)) {
                album = temp;
                break;
            }
        }
        if (null == album) {
            // If the folder has no "/", lastIndexOf returns -1 and the +1 makes it 0, so the name
            // is the whole folder string.
            int nameIndex = imageFolder.lastIndexOf("/") + 1;
            album = new PhotoAlbum();
            album.setName(imageFolder.substring(nameIndex, imageFolder.length()));
            album.setFolder(imageFolder);
            album.setImageList(new ArrayList<String>());
            albumList.add(album);
        }

        return album;
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlbumList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the album; callers that need the album must look it up in
            // mAlbumList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.layout_select_album_item, parent, false);
            }
            ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
            TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
            TextView txtNumber = (TextView) convertView.findViewById(R.id.txt_number);
            PhotoAlbum album = mAlbumList.get(position);
            List<String> images = album.getImageList();
            // The first image is used as the cover. get(0) is safe for these albums because
            // getAlbumList adds an image right after each album is created.
            GardaFenApplication.getImageManager().setImage(imgCover, images.get(0));
            // Shows the image count in brackets, for example "(12)" for twelve images.
            txtNumber.setText(String.format("(%d)", images.size()));
            txtName.setText(album.getName());

            return convertView;
        }
    }

    /**
     * 相册
     */
    private class PhotoAlbum {
        private String mName;
        private String mFolder;
        private List<String> mImageList;

        public void setName(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public void setFolder(String folder) {
            mFolder = folder;
        }

        public String getFolder() {
            return mFolder;
        }

        public void setImageList(List<String> imageList) {
            mImageList = imageList;
        }

        public List<String> getImageList() {
            return mImageList;
        }
    }
}
