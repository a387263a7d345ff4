/*
 * Creates a collection by posting a nested object to /api/v3/collections/create. The CollectionRaw
 * set beforehand supplies name, tags, the is_identifiable flag and a list of photo attributes,
 * each turned into an object with data, width and height. The reply's "id" is passed to the
 * listener, or 0 on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.CollectionRaw;
import com.gardafen.android.api.PhotoAttribute;
import com.gardafen.android.api.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishCollectionRequest extends BaseRequest {
    public PublishCollectionRequest() {
        super("/api/v3/collections/create", 1);
    }

    public void setCollection(CollectionRaw collection) {
        mCollectionRaw = collection;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // Everything sits under one "collection" key:
        // {"collection":{"name":…,"tag_list":…,"is_identifiable":…,"photos_attributes":[…]}}.
        JSONObject paramObject = new JSONObject();
        JSONObject collectionObject = new JSONObject();
        // setCollection must run first, since a null mCollectionRaw throws NullPointerException
        // here.
        collectionObject.put("name", mCollectionRaw.getName());
        collectionObject.put("tag_list", mCollectionRaw.getTagList());
        collectionObject.put("is_identifiable", mCollectionRaw.isIdentifiable());
        JSONArray photoAttributesObject = new JSONArray();
        // getPhotoAttributes() is called on every pass and must return the same list each time.
        // Each element is cast to PhotoAttribute, so an element of another type throws
        // ClassCastException.
        for (int index = 0; index < mCollectionRaw.getPhotoAttributes().size(); index++) {
            PhotoAttribute photoAttribute = (PhotoAttribute) mCollectionRaw.getPhotoAttributes().get(index);
            JSONObject photoAttributeObject = new JSONObject();
            photoAttributeObject.put("data", photoAttribute.getData());
            photoAttributeObject.put("image_width", photoAttribute.getWidth());
            photoAttributeObject.put("image_height", photoAttribute.getHeight());
            // Photos keep their list order in the array, and an empty list sends
            // "photos_attributes": [].
            photoAttributesObject.put(photoAttributeObject);
        }
        collectionObject.put("photos_attributes", photoAttributesObject);
        paramObject.put("collection", collectionObject);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // optInt yields 0 when "id" is missing, the same value the failure path passes, so 0 alone
        // does not prove the request failed.
        int collectionId = resultObject.optInt("id");
        mListener.onPublishCollectionFinished(response, collectionId);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onPublishCollectionFinished(response, 0);
    }

    public void setListener(OnPublishCollectionFinishedListener listener) {
        mListener = listener;
    }

    private CollectionRaw mCollectionRaw;
    private OnPublishCollectionFinishedListener mListener;

    public interface OnPublishCollectionFinishedListener {
        void onPublishCollectionFinished(Response response, int collectionId);
    }
}
