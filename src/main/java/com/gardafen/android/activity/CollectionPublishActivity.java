/*
 * Lets the user compose a new collection or edit an existing one by picking or shooting photos,
 * setting a description and tags, then publishing, updating or deleting it on the server. The "id"
 * extra sets the mode: INVALID_ID means a new collection, and any other value makes onCreate load
 * the stored CollectionRaw and show the delete button instead of save. Photos are held in
 * mImageList as PhotoAttribute entries and shown in a fixed-size grid. Publishing is a chain of
 * asynchronous callbacks that each re-enter publishCollection: it fetches an upload token, uploads
 * local files one at a time, rewrites their entries to remote URLs, and sends the publish or
 * update request only when no local file is left.
 */
package com.gardafen.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.gardafen.android.R;
import com.gardafen.android.api.CollectionRaw;
import com.gardafen.android.api.PhotoAttribute;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.constant.NetworkType;
import com.gardafen.android.dialog.DeleteDialog;
import com.gardafen.android.request.DeleteCollectionRequest;
import com.gardafen.android.request.GetCollectionRawRequest;
import com.gardafen.android.request.GetQiNiuTokenRequest;
import com.gardafen.android.request.PublishCollectionRequest;
import com.gardafen.android.request.UpdateCollectionRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.util.ImageUtils;
import com.gardafen.android.util.Scheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发布收藏的页面
 */
public class CollectionPublishActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the four child screens apart.
	 */
	public static final int REQUEST_PHOTO_LIBRARY = 1;
	public static final int REQUEST_IMAGE_CAPTURE = 2;
	public static final int REQUEST_COLLECTION_DESC = 3;
	public static final int REQUEST_COLLECTION_TAG = 4;

	/**
	 * Sentinel for the "id" extra meaning a new collection; it decides which of save or delete is
	 * visible and whether publishCollection sends a publish or an update request.
	 */
	public static final int INVALID_ID = -1;

	/**
	 * File-scheme path of the photo being captured, set before the camera opens and read when its
	 * result arrives, so it is carried through onSaveInstanceState in case the activity is
	 * recreated meanwhile.
	 */
	private String mImageUri = "";
	/**
	 * Empty until the token request succeeds, then reused for every later upload made by this
	 * activity.
	 */
	private String mQiNiuToken = "";
	private int mCollectionId;
	private CollectionRaw mCollectionRaw;
	private List<PhotoAttribute> mImageList;
	/**
	 * Photos removed from an existing collection; they are sent along with mImageList so the
	 * server receives their destroy mark.
	 */
	private List<PhotoAttribute> mRemoveList;
	/**
	 * Upload key to the local URI it was made from, so the completion handler can find which entry
	 * to rewrite; each entry is removed once handled.
	 */
	private Map<String, String> mUploadMap;
	private TextView mTxtDesc;
	private LinearLayout mLayoutTags;
	private TextView mTxtAddTag;
	private ImageAdapter mImageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_publish);
		if (savedInstanceState != null) {
			mImageUri = savedInstanceState.getString("image_uri", "");
		}
		Intent intent = getIntent();
		mCollectionId = intent.getIntExtra("id", INVALID_ID);
		boolean isIdentifiable = intent.getBooleanExtra("is_identifiable", false);
		List<String> images = intent.getStringArrayListExtra("images");

		// For a new collection this starts empty apart from the identifiable flag; in edit mode
		// the load callback replaces the whole object.
		mCollectionRaw = new CollectionRaw();
		mCollectionRaw.setIdentifiable(isIdentifiable);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(isIdentifiable ? R.string.publish_identify
				: R.string.publish_collection);

		TextView btnSave = (TextView) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(mBtnSaveOnClickListener);
		btnSave.setVisibility((mCollectionId == INVALID_ID) ? View.VISIBLE : View.GONE);

		LinearLayout btnTag = (LinearLayout) findViewById(R.id.btn_tag);
		btnTag.setOnClickListener(mBtnTagOnClickListener);

		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(mBtnDeleteOnClickListener);
		btnDelete.setVisibility((mCollectionId == INVALID_ID) ? View.GONE : View.VISIBLE);

		Button btnPublish = (Button) findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(mBtnPublishOnClickListener);

		mImageList = new ArrayList<PhotoAttribute>();
		mRemoveList = new ArrayList<PhotoAttribute>();
		mUploadMap = new HashMap<String, String>();
		// The "images" extra is optional, so a missing list just leaves the grid empty.
		for (int i = 0; images != null && i < images.size(); i++) {
			mImageList.add(buildPhotoAttribute(images.get(i)));
		}

		mImageAdapter = new ImageAdapter();
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(mOnItemClickListener);
		gridView.setAdapter(mImageAdapter);

		mTxtDesc = (TextView) findViewById(R.id.txt_desc);
		mTxtDesc.setOnClickListener(mTxtDescOnClickListener);

		mTxtAddTag = (TextView) findViewById(R.id.txt_add_tag);

		mLayoutTags = (LinearLayout) findViewById(R.id.layout_tags);
		mLayoutTags.setOnClickListener(mBtnTagOnClickListener);

		// Edit mode only: loads the stored collection, and its photos are appended after any
		// passed in through "images".
		if (mCollectionId != INVALID_ID) {
			getCollectionRaw();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_uri", mImageUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result carries no path here; the photo is taken from mImageUri, which
		// openImageCapture set before launching.
		if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE) {
			mImageList.add(buildPhotoAttribute(mImageUri));
			mImageAdapter.notifyDataSetChanged();
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_LIBRARY) {
			List<String> images = data.getStringArrayListExtra("images");
			for (int i = 0; i < images.size(); i++) {
				mImageList.add(buildPhotoAttribute(images.get(i)));
			}

			mImageAdapter.notifyDataSetChanged();
		} else if (resultCode == RESULT_OK &&
				requestCode == REQUEST_COLLECTION_DESC) {
			mCollectionRaw.setName(data.getStringExtra("desc"));
			mTxtDesc.setText(mCollectionRaw.getName());
		} else if (resultCode == RESULT_OK &&
				requestCode == REQUEST_COLLECTION_TAG) {
			// Tags travel as one string; updateTagList splits it for display.
			mCollectionRaw.setTagList(data.getStringExtra("tag_list"));
			updateTagList();
		}
	}

	private PhotoAttribute buildPhotoAttribute(String imagePath) {
		PhotoAttribute photoAttribute = new PhotoAttribute();
		photoAttribute.setData(imagePath);
		return photoAttribute;
	}

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener mBtnSaveOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener mTxtDescOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(CollectionPublishActivity.this, CollectionDescActivity.class);
			intent.putExtra("desc", mCollectionRaw.getName());
			startActivityForResult(intent, REQUEST_COLLECTION_DESC);
		}
	};

	private View.OnClickListener mBtnTagOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(CollectionPublishActivity.this, CollectionTagActivity.class);
			intent.putExtra("tag_list",	mCollectionRaw.getTagList());
			startActivityForResult(intent, REQUEST_COLLECTION_TAG);
		}
	};

	private View.OnClickListener mBtnDeleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CollectionPublishActivity.this);
			builder.setMessage(R.string.ask_delete_collection);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressDialog();
					DeleteCollectionRequest request = new DeleteCollectionRequest(mCollectionId);
					request.setListener(mOnDeleteCollectionFinishedListener);
					request.send(CollectionPublishActivity.this);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	};

	private DeleteCollectionRequest.OnDeleteCollectionFinishedListener mOnDeleteCollectionFinishedListener = new DeleteCollectionRequest.OnDeleteCollectionFinishedListener() {
		@Override
		public void onDeleteCollectionFinished(Response response) {
			// The progress dialog is hidden on both outcomes; on success the deleted id is
			// broadcast under this action before the screen closes.
			if (response.isSuccess()) {
				AppUtils.showToast(CollectionPublishActivity.this, response.getMessage());
				Intent intent = new Intent("com.gardafen.android.DELETE_COLLECTION");
				intent.putExtra("id", mCollectionId);
				sendBroadcast(intent);
				finish();
			} else {
				AppUtils.handleErrorResponse(CollectionPublishActivity.this, response);
			}

			hideProgressDialog();
		}
	};

	private View.OnClickListener mBtnPublishOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Checks run in order: a description first, then at least one photo. The progress
			// dialog shown here stays up until the publish chain ends or one of its steps fails.
			if (TextUtils.isEmpty(mCollectionRaw.getName())) {
				AppUtils.showAlertDialog(CollectionPublishActivity.this, R.string.collection_desc_empty);
			} else if (mImageList.size() == 0) {
				AppUtils.showAlertDialog(CollectionPublishActivity.this, R.string.collection_photo_empty);
			} else {
				showProgressDialog();
				publishCollection();
			}
		}
	};

	private PublishCollectionRequest.OnPublishCollectionFinishedListener mOnPublishCollectionFinishedListener = new PublishCollectionRequest.OnPublishCollectionFinishedListener() {
		@Override
		public void onPublishCollectionFinished(Response response, int id) {
			// A successful publish opens the detail screen for the id the server returned and
			// closes this one.
			if (response.isSuccess()) {
				Intent intent = new Intent(CollectionPublishActivity.this, CollectionDetailActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				finish();
			} else {
				AppUtils.handleErrorResponse(CollectionPublishActivity.this, response);
			}

			hideProgressDialog();
		}
	};

	private UpdateCollectionRequest.OnUpdateCollectionFinishedListener mOnUpdateCollectionFinishedListener = new UpdateCollectionRequest.OnUpdateCollectionFinishedListener() {
		@Override
		public void onUpdateCollectionFinished(Response response, int id) {
			if (response.isSuccess()) {
				AppUtils.showToast(CollectionPublishActivity.this, response.getMessage());
				Intent intent = new Intent("com.gardafen.android.UPDATE_COLLECTION");
				intent.putExtra("id", mCollectionId);
				sendBroadcast(intent);

				finish();
			} else {
				AppUtils.handleErrorResponse(CollectionPublishActivity.this, response);
			}

			hideProgressDialog();
		}
	};
	
	private GetCollectionRawRequest.OnGetCollectionRawFinishedListener mOnGetCollectionRawFinishedListener = new GetCollectionRawRequest.OnGetCollectionRawFinishedListener() {
		@Override
		public void onGetCollectionRawFinished(Response response, CollectionRaw collectionRaw) {
			if (response.isSuccess()) {
				// The loaded object replaces mCollectionRaw, so any name or tags set before
				// loading finished are lost.
				mCollectionRaw = collectionRaw;
				mImageList.addAll(mCollectionRaw.getPhotoAttributes());
				mImageAdapter.notifyDataSetChanged();
				mTxtDesc.setText(mCollectionRaw.getName());
				updateTagList();
			} else {
				AppUtils.handleErrorResponse(CollectionPublishActivity.this, response);
			}

			hideProgressDialog();
		}
	};

	private GetQiNiuTokenRequest.OnGetQiNiuTokenFinishedListener mOnGetQiNiuTokenFinishedListener = new GetQiNiuTokenRequest.OnGetQiNiuTokenFinishedListener() {
		@Override
		public void onGetQiNiuTokenFinished(Response response, String token) {
			if (response.isSuccess()) {
				// Stores the token and resumes the chain, which now goes on to upload the first
				// local file; on failure the chain stops and the progress dialog is hidden.
				mQiNiuToken = token;
				publishCollection();
			} else {
				AppUtils.handleErrorResponse(CollectionPublishActivity.this, response);
				hideProgressDialog();
			}
		}
	};

	private UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler() {
		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (info.isOK()) {
				// Width and height come from the upload response JSON; optInt yields 0 when a
				// field is absent. After the entry is rewritten, publishCollection looks for the
				// next local file.
				int width = response.optInt("width");
				int height = response.optInt("height");
				updateImageUrl(key, width, height);
				publishCollection();
			} else {
				Response errorResponse = GardaFenApplication.getHttpManager().obtainErrorResponse(R.string.upload_image_failed);
				AppUtils.handleErrorResponse(CollectionPublishActivity.this, errorResponse);
				hideProgressDialog();
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
			// Positions below the photo count open the delete sheet; the select-photo cell and any
			// blank cell after it open the picker.
			if (position < mImageList.size()) {
				openDeletePhoto(position);
			} else {
				openSelectPhoto();
			}
		}
	};

	/**
	 * Always reports 8 cells. With 3 photos, cells 0 to 2 show the photos center-cropped, cell 3
	 * shows the select-photo drawable centered, and cells 4 to 7 get no URI and no default image.
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 8;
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
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.layout_image_small_item, parent, false);
			}

			ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
			imgCover.setScaleType(position < mImageList.size() ?
					ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER);
			String imageUri = (position < mImageList.size()) ?
					mImageList.get(position).getData() : null;
			int defRes = (position == mImageList.size()) ?
					R.drawable.img_select_photo : 0;
			GardaFenApplication.getImageManager().setImage(imgCover, imageUri, defRes);
			return convertView;
		}
	}

	private void updateTagList() {
		// Rebuilds the tag row from scratch: the add-tag hint shows only when the split list is
		// empty, and old tag views are removed before new ones are inflated.
		List<String> tagList = DataUtils.splitText(mCollectionRaw.getTagList());
		mTxtAddTag.setVisibility(tagList.size() == 0 ? View.VISIBLE : View.GONE);
		mLayoutTags.removeAllViews();
		for (int i = 0; i < tagList.size(); i++) {
			TextView txtTag = (TextView) getLayoutInflater().inflate(
					R.layout.layout_collection_tag_item, mLayoutTags, false);
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams) txtTag.getLayoutParams();
			// The first tag sits flush left and each later one gets a 10-pixel left margin.
			layoutParams.leftMargin = (i == 0) ? 0 : 10;
			txtTag.setText(tagList.get(i));
			mLayoutTags.addView(txtTag);
		}
	}
	
	private void getCollectionRaw() {
		showProgressDialog();
		GetCollectionRawRequest request = new GetCollectionRawRequest(mCollectionId);
		request.setListener(mOnGetCollectionRawFinishedListener);
		request.send(this);
	}

	/**
	 * Each call handles at most one local file and returns; the token or upload callback calls
	 * back in. Example with three photos, two of them local: token fetch, upload first file,
	 * upload second file, then a fourth pass finds no "file" URI and sends the request.
	 */
	private void publishCollection() {
		for (int i = 0; i < mImageList.size(); i++) {
			String imageUri = mImageList.get(i).getData();
			if ("file".equals(Scheme.ofUri(imageUri))) {
				if (TextUtils.isEmpty(mQiNiuToken)) {
					getQiNiuToken();
				} else {
					uploadImage(imageUri);
				}
				// Returning after one file keeps uploads sequential, so only one token or upload
				// request is in flight at a time.
				return;
			}
		}

		// Kept photos and removed ones are sent together as a single photo list.
		List<PhotoAttribute> photoAttributes = new ArrayList<PhotoAttribute>();
		photoAttributes.addAll(mImageList);
		photoAttributes.addAll(mRemoveList);
		mCollectionRaw.setPhotoAttributes(photoAttributes);

		if (mCollectionId == INVALID_ID) {
			PublishCollectionRequest request = new PublishCollectionRequest();
			request.setCollection(mCollectionRaw);
			request.setListener(mOnPublishCollectionFinishedListener);
			request.send(this);
		} else {
			UpdateCollectionRequest request = new UpdateCollectionRequest(mCollectionId);
			request.setCollection(mCollectionRaw);
			request.setListener(mOnUpdateCollectionFinishedListener);
			request.send(this);
		}
	}

	public void getQiNiuToken() {
		GetQiNiuTokenRequest request = new GetQiNiuTokenRequest();
		request.setListener(mOnGetQiNiuTokenFinishedListener);
		request.send(this);
	}

	/**
	 * Strips the file scheme to get a plain path, compresses it at a quality that depends on the
	 * network, and uploads it under a fresh random key recorded in mUploadMap.
	 */
	public void uploadImage(String image) {
		String imagePath = Scheme.crop("file", image);
		int networkState = AppUtils.getNetworkState(this);
		// A MOBILE network state gets quality 70, and every other state gets 100.
		int quality = (networkState == NetworkType.MOBILE) ? 70 : 100;
		imagePath = ImageUtils.compressImage(this, imagePath, quality);
		// A random UUID under the app/ prefix makes each upload key distinct, even when the same
		// file is uploaded twice.
		String key = String.format("app/%s.jpg", UUID.randomUUID().toString());
		mUploadMap.put(key, image);
		UploadManager uploadManager = new UploadManager(GardaFenApplication.getHttpManager().getUploadConfiguration());
		uploadManager.put(imagePath, key, mQiNiuToken, mUpCompletionHandler, null);
	}

	/**
	 * Looks up the original local URI by key and points matching entries at the remote copy.
	 */
	private void updateImageUrl(String key, int width, int height) {
		String originalUri = mUploadMap.remove(key);
		// The remote URI is a fixed CDN prefix joined to the upload key.
		String newUri = String.format("%s/%s", "http://cdn.photos.example", key);
		for (int i = 0; i < mImageList.size(); i++) {
			PhotoAttribute photoAttribute = mImageList.get(i);
			// Every entry holding the same local URI is rewritten, so one upload serves duplicates
			// of a file.
			if (TextUtils.equals(photoAttribute.getData(), originalUri)) {
				photoAttribute.setData(newUri);
				photoAttribute.setWidth(width);
				photoAttribute.setHeight(height);
			}
		}
	}

	/**
	 * The position is captured when the sheet opens and used as-is when delete is tapped.
	 */
	private void openDeletePhoto(final int position) {
		final DeleteDialog dialog = new DeleteDialog(this, R.style.custom_animation_dialog);
		dialog.setOnDeleteClickListener(new DeleteDialog.OnDeleteClickListener() {
			@Override
			public void onDeleteClick() {
				PhotoAttribute photoAttribute = mImageList.remove(position);
				// Only entries whose destroy field is already non-empty are marked "1" and kept
				// for the server; others are just dropped from the list.
				if (!TextUtils.isEmpty(photoAttribute.getDestroy())) {
					photoAttribute.setDestroy("1");
					mRemoveList.add(photoAttribute);
				}
				mImageAdapter.notifyDataSetChanged();
			}
		});
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	private void openSelectPhoto() {
		// Bottom sheet offering camera, photo library or cancel; the first two dismiss the sheet
		// after launching the chosen source.
		final Dialog dialog = new Dialog(this, R.style.custom_animation_dialog);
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

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	private void openImageCapture() {
		String imagePath = ActivityHelper.openImageCapture(this, REQUEST_IMAGE_CAPTURE);
		// Remembers the capture path with the file scheme so the later upload step treats it as a
		// local file.
		mImageUri = Scheme.wrap("file", imagePath);
	}

	private void openPhotoLibrary() {
		Intent intent = new Intent(this, NativeAlbumSelectActivity.class);
		// The picker may return at most the photos still allowed: with 3 already chosen it gets
		// the collection maximum minus 3.
		intent.putExtra("max_photo_count", AppConstant.MAX_COLLECTION_PHOTO_COUNT - mImageList.size());
		startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
	}
}
