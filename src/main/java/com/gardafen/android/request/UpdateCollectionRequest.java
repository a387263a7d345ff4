/*
 * Updates a photo collection's name, tags and photos at a path built from its id. onBuildRequest
 * copies the CollectionRaw into a "collection" object and adds an id and removal marker only for
 * photos that carry one. Success reads the returned "id" for the listener; failure passes 0.
 */
package com.gardafen.android.request;

import android.text.TextUtils;

import com.gardafen.android.api.CollectionRaw;
import com.gardafen.android.api.PhotoAttribute;
import com.gardafen.android.api.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 更新作品集
 */
public class UpdateCollectionRequest extends BaseRequest {

    /**
     * Must be set before onBuildRequest, which reads it and its photo list without null checks.
     */
    private CollectionRaw mCollectionRaw;

    private OnUpdateCollectionFinishedListener mListener;

    public UpdateCollectionRequest(int id) {
        super(String.format("/api/v3/collections/%d/update", id), 1);
    }

    public void setCollection(CollectionRaw collectionRaw) {
        mCollectionRaw = collectionRaw;
    }

    public void setListener(OnUpdateCollectionFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonCollection = new JSONObject();
        // The id is sent in the body as well as in the path, and the two come from separate
        // sources.
        jsonCollection.put("id", mCollectionRaw.getId());
        jsonCollection.put("name", mCollectionRaw.getName());
        jsonCollection.put("tag_list", mCollectionRaw.getTagList());

        // One object per photo, in list order, each with data, width and height.
        JSONArray jsonPhotosAttributes = new JSONArray();
        for (int i = 0; i < mCollectionRaw.getPhotoAttributes().size(); ++i) {
            PhotoAttribute photoAttribute = mCollectionRaw.getPhotoAttributes().get(i);

            JSONObject jsonPhotoAttribute = new JSONObject();
            jsonPhotoAttribute.put("data", photoAttribute.getData());
            jsonPhotoAttribute.put("image_width", photoAttribute.getWidth());
            jsonPhotoAttribute.put("image_height", photoAttribute.getHeight());
            // photos marked for removal also carry their id
            if (!TextUtils.isEmpty(photoAttribute.getDestroy())) {
                jsonPhotoAttribute.put("id", photoAttribute.getId());
                jsonPhotoAttribute.put("_destroy", photoAttribute.getDestroy());
            }

            // With two photos where only the second has a non-empty destroy value, the first
            // object has three keys and the second five.
            jsonPhotosAttributes.put(jsonPhotoAttribute);
        }
        jsonCollection.put("photos_attributes", jsonPhotosAttributes);
        jsonRequest.put("collection", jsonCollection);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response.getBody());

        // optInt gives 0 when "id" is missing or not numeric, so 0 means "no id" on both the
        // success and failure paths.
        int collectionId = jsonResponse.optInt("id");
        mListener.onUpdateCollectionFinished(response, collectionId);
    }

    @Override
    public void onRequestFailed(Response response) {
        // This 0 matches what optInt returns for a missing id, so the listener treats both cases
        // alike.
        mListener.onUpdateCollectionFinished(response, 0);
    }

    public interface OnUpdateCollectionFinishedListener {
        void onUpdateCollectionFinished(Response response, int collectionId);
    }
}
