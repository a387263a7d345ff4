/*
 * Lists chat sessions taken from GotyeAPI and keeps them current while the fragment is visible.
 * updateSessionList refills the list object the adapter holds, and it runs on resume, on
 * pull-to-refresh, after a delete and whenever the delegate reports a sent or received message.
 * The delegate is registered in onResume and removed in onPause, so updates arrive only while the
 * screen is in front. Tapping a row opens the chat and a long press offers deleting the session.
 */
package com.gardafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gardafen.android.R;
import com.gardafen.android.activity.ChatActivity;
import com.gardafen.android.adapter.SessionAdapter;
import com.gardafen.android.dialog.DeleteDialog;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MessageSessionFragment extends BaseFragment {
    /**
     * Taken in onCreate; onInitView and onResume both use it to read sessions.
     */
    private GotyeAPI mGotyeAPI;
    private SwipeRefreshLayout mLayoutRefresh;

    private LoadMoreListView mListView;
    private List<GotyeChatTarget> mSessionList;
    private SessionAdapter mSessionAdapter;

    /**
     * The session list is read locally and synchronously, so the spinner is switched off right
     * after refilling.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            updateSessionList();
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the user for the tapped session and passes its nickname and account name to
            // the chat screen.
            GotyeUser user = mGotyeAPI.getUserDetail(mSessionList.get(position), false);
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("name", user.getNickname());
            intent.putExtra("account", user.getName());
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Captured as final so the delete callback acts on the session pressed, even if the
            // list changes before the user confirms.
            final GotyeChatTarget target = mSessionList.get(position);
            DeleteDialog dialog = new DeleteDialog(getActivity(), R.style.custom_animation_dialog);
            dialog.setOnDeleteClickListener(new DeleteDialog.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    // Messages are marked read before the broadcast goes out, so anything reading
                    // unread counts on the broadcast sees the session as read; the session is
                    // deleted afterwards.
                    mGotyeAPI.markMessagesAsRead(target, true);

                    Intent intent = new Intent("com.gardafen.android.UPDATE_UNREAD");
                    getActivity().sendBroadcast(intent);

                    mGotyeAPI.deleteSession(target, false);

                    updateSessionList();
                }
            });
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();

            // Returning true consumes the long press, so the ordinary item click doesn't also open
            // the chat.
            return true;
        }
    };

    /**
     * Message events trigger a full re-read of the session list; a user-detail result only redraws
     * rows with the data already held.
     */
    private GotyeDelegate mGotyeDelegate = new GotyeDelegate() {
        @Override
        public void onSendMessage(int code, GotyeMessage message) {
            updateSessionList();
        }

        @Override
        public void onReceiveMessage(GotyeMessage message) {
            updateSessionList();
        }

        @Override
        public void onGetUserDetail(int code, GotyeUser user) {
            mSessionAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGotyeAPI = GotyeAPI.getInstance();
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_session, container, false);

        mSessionList = getSessionList();
        mSessionAdapter = new SessionAdapter(getActivity(), mSessionList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mListView.setAdapter(mSessionAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        return view;
    }

    /**
     * Never returns null: a null list from GotyeAPI becomes an empty list, so the adapter and the
     * clear/addAll refill always have a list.
     */
    private List<GotyeChatTarget> getSessionList() {
        List<GotyeChatTarget> list = mGotyeAPI.getSessionList();

        if (list == null) {
            list = new ArrayList<GotyeChatTarget>();
        }

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refilling here picks up messages that arrived while the delegate was removed during
        // pause.
        updateSessionList();
        mGotyeAPI.addListener(mGotyeDelegate);
    }

    @Override
    public void onPause() {
        super.onPause();

        mGotyeAPI.removeListener(mGotyeDelegate);
    }

    /**
     * Clears and refills the same list instance instead of reassigning it, because the adapter
     * holds that reference.
     */
    private void updateSessionList() {
        mSessionList.clear();
        mSessionList.addAll(getSessionList());
        mSessionAdapter.notifyDataSetChanged();
    }
}
