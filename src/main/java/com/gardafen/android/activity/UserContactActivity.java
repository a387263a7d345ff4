/*
 * Lets the user pick one of their friends and hand that friend back to the calling activity.
 * onCreate wires the list and refresh layout, then posts a runnable that loads the whole friend
 * list with one unpaged GetUserFriendsRequest; pull-to-refresh repeats it. The finished listener
 * replaces mUserList, which ContactAdapter renders. Tapping a row returns that user's uid and name
 * as RESULT_OK data and closes the screen. The back button closes without a result, and the
 * blocked button opens UserBlockedActivity.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.GetUserFriendsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserContactActivity extends BaseActivity {
    private List<User> mUserList;
    private ContactAdapter mContactAdapter;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_contact);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView btnBlocked = (TextView) findViewById(R.id.btn_blocked);
        btnBlocked.setOnClickListener(mBtnBlockedOnClickListener);

        mUserList = new ArrayList<>();
        mContactAdapter = new ContactAdapter();

        // No load-more listener is attached, because the friend request here carries no page.
        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mContactAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        // Deferred until the layout is attached, so the refresh spinner can show while friends
        // load.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getFriends();
        }
    };

    /**
     * No page is set; each response holds the whole list.
     */
    private void getFriends() {
        GetUserFriendsRequest getUserFriendsRequest = new GetUserFriendsRequest();
        getUserFriendsRequest.setListener(mOnGetUserFriendsFinishedListener);
        getUserFriendsRequest.send(this);
    }

    private GetUserFriendsRequest.OnGetUserFriendsFinishedListener mOnGetUserFriendsFinishedListener = new GetUserFriendsRequest.OnGetUserFriendsFinishedListener() {
        @Override
        public void onGetUserFriendsFinished(Response response, List<User> userList) {
            if (response.isSuccess()) {
                // Every success replaces the entire list, so repeated refreshes never duplicate
                // rows.
                mUserList.clear();
                mUserList.addAll(userList);
                mContactAdapter.notifyDataSetInvalidated();
            } else {
                // On failure the rows shown before stay in place.
                AppUtils.handleErrorResponse(UserContactActivity.this, response);
            }

            // Only the refresh spinner needs resetting, since this list has no load-more state.
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getFriends();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is an index into mUserList. For example, tapping the third row returns
            // mUserList.get(2).
            User user = mUserList.get(position);
            Intent intent = new Intent();
            intent.putExtra("id", user.getUid());
            intent.putExtra("name", user.getName());
            // The caller gets the uid under "id" and the name under "name". It receives them only
            // if it started this screen for a result.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without calling setResult, so a caller waiting for a result gets
            // RESULT_CANCELED and no data.
            finish();
        }
    };

    private View.OnClickListener mBtnBlockedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the blocked list on top; this screen stays in the back stack and is shown
            // again on return.
            Intent intent = new Intent(UserContactActivity.this, UserBlockedActivity.class);
            startActivity(intent);
        }
    };

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUserList.size();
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
            // Reuses a recycled row when one is given and inflates the contact item layout only
            // when there is none.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_user_contact_item, parent, false);
            }

            ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
            TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);

            User user = mUserList.get(position);
            // Loads the avatar through the shared image manager with the default head drawable
            // passed along, then shows the name.
            GardaFenApplication.getImageManager().setImage(imgUser, user.getAvatar(), R.drawable.img_default_head);
            txtUserName.setText(user.getName());

            return convertView;
        }
    }
}
