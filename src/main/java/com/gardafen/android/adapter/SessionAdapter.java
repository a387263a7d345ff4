/*
 * Shows chat sessions from the Gotye messaging API as rows with an avatar, a name, the time and
 * preview of the last message, and an unread badge. For user sessions, getView asks the API for
 * user detail, passing force only the first time a session name is bound, and records the name in
 * mGetDetailList. Group and other sessions take their name and image from the session itself.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gardafen.android.R;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SessionAdapter extends BaseAdapter {

    private Context mContext;
    private List<GotyeChatTarget> mSessionList;
    /**
     * Names of user sessions whose detail has already been requested. The add runs on every bind,
     * so a name can repeat; only whether it is present is checked.
     */
    private List<String> mGetDetailList;
    private LayoutInflater mLayoutInflater;

    public SessionAdapter(Context context, List<GotyeChatTarget> sessionList) {
        mContext = context;
        mSessionList = sessionList;
        mLayoutInflater = LayoutInflater.from(mContext);
        mGetDetailList = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return mSessionList.size();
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
            convertView = mLayoutInflater.inflate(R.layout.layout_message_session_item, parent,
                    false);
        }

        final ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        final TextView lblName = (TextView) convertView.findViewById(R.id.txt_name);
        final TextView lblTime = (TextView) convertView.findViewById(R.id.txt_time);
        final TextView lblBody = (TextView) convertView.findViewById(R.id.txt_body);
        final TextView lblCount = (TextView) convertView.findViewById(R.id.txt_count);

        GotyeChatTarget session = mSessionList.get(position);
        switch (session.getType()) {
            case GotyeChatTargetTypeUser:
                // force is true only when the session name has not been recorded yet.
                boolean force = mGetDetailList.indexOf(session.getName()) < 0;
                GotyeUser user = GotyeAPI.getInstance().getUserDetail(session, force);
                // Falls back to the user's name when the nickname is empty.
                lblName.setText(TextUtils.isEmpty(user.getNickname()) ? user.getName() : user
                        .getNickname());
                // The user's info field is used as the avatar image source, with the default head
                // drawable as the fallback.
                GardaFenApplication.getImageManager().setImage(imgUser, user.getInfo(),
                        R.drawable.img_default_head);
                mGetDetailList.add(session.getName());
                break;
            case GotyeChatTargetTypeGroup:
            // Groups and any other target type use the session's own name and info.
            default:
                lblName.setText(session.getName());
                GardaFenApplication.getImageManager().setImage(imgUser, session.getInfo(),
                        R.drawable.img_default_head);
                break;
        }

        GotyeMessage message = GotyeAPI.getInstance().getLastMessage(session);
        // With no last message, an empty message is created for the session, so the time and body
        // code below always has an object.
        if (message == null) {
            message = GotyeMessage.createMessage(session);
        }

        // The date is in seconds and is multiplied by 1000L as a long. Using long matters: for
        // example, 1,700,000,000 seconds times 1000 is far beyond int range.
        lblTime.setText(Utils.getTime(message.getDate() * 1000L, "MM-dd HH:mm"));
        switch (message.getType()) {
            // Image and audio messages show fixed descriptions instead of their text.
            case GotyeMessageTypeImage:
                lblBody.setText(R.string.message_image_desc);
                break;
            case GotyeMessageTypeAudio:
                lblBody.setText(R.string.message_audio_desc);
                break;
            case GotyeMessageTypeText:
            default:
                lblBody.setText(message.getText());
                break;
        }

        int count = GotyeAPI.getInstance().getUnreadMessageCount(session);
        // The unread count is formatted with a limit of 99, and the badge is hidden when there is
        // nothing unread.
        lblCount.setText(DataUtils.getUnreadCountText(99, count));
        lblCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

}
