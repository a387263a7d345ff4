/*
 * Loads one page of notifications from /api/v3/user/notifications, sending the chosen page number.
 * A successful body is read as an object holding "page" and "entries", which become a Page and a
 * list of Notification. The listener always receives the Response, with both results null on the
 * failure path.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Notification;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.NotificationBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserNotificationsRequest extends BaseRequest {
    public GetUserNotificationsRequest() {
        super("/api/v3/user/notifications", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject paramObject = new JSONObject();
        // An unset page stays at the int default 0 and is still sent.
        paramObject.put("page", mPage);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // A missing "page" or "entries" key gives null from the opt getters rather than throwing,
        // and that null is handed on to the builder.
        Page page = BuilderUnit.build(PageBuilder.class, resultObject.optJSONObject("page"));
        List<Notification> notifications = BuilderUnit.build(NotificationBuilder.class, resultObject.optJSONArray("entries"));
        mListener.onGetUserNotificationsFinished(response, page, notifications);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Both values are null here, so listeners must null-check page and list before using them.
        mListener.onGetUserNotificationsFinished(response, null, null);
    }

    public void setListener(OnGetUserNotificationsFinishedListener listener) {
        mListener = listener;
    }

    private int mPage;
    private OnGetUserNotificationsFinishedListener mListener;

    public interface OnGetUserNotificationsFinishedListener {
        void onGetUserNotificationsFinished(Response response, Page page, List<Notification> notifications);
    }
}
