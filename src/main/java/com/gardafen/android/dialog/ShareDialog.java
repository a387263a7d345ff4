/*
 * Shows a full-width dialog of share targets and sends the content given to setShareContent to the
 * chosen ShareSDK platform. The two WeChat targets go through shareByWechat, which shares a
 * web-page card with title, text and image; Tencent Weibo, Sina Weibo and Douban go through
 * shareByOther, which shares only text and an image. Both paths dismiss the dialog straight away.
 * The platform reports the outcome later through mPlatformActionListener, which forwards a message
 * code to mShareHandler so that mShareCallback can show the result toast. setShareContent must be
 * called before any target is clicked, and mShareHandler exists only after onCreate has run.
 */
package com.gardafen.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.gardafen.android.R;
import com.gardafen.android.api.Share;
import com.gardafen.android.util.AppUtils;

import java.util.HashMap;

public class ShareDialog extends Dialog {

    /**
     * Content to share; both share methods read it without a null check.
     */
    private Share mShare;

    /**
     * Message codes passed from mPlatformActionListener to mShareCallback. MSG_SHARE_NONE matches
     * no case in mShareCallback, so sending it shows nothing.
     */
    private static final int MSG_SHARE_NONE = 0;
    private static final int MSG_SHARE_CANCEL = 1;
    private static final int MSG_SHARE_ERROR = 2;
    private static final int MSG_SHARE_COMPLETE = 3;

    /**
     * Created in onCreate and null before then, so the platform callbacks assume the dialog has
     * already been created.
     */
    private Handler mShareHandler;

    private View.OnClickListener mBtnShareWechatOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shareByWechat(Wechat.NAME);
        }
    };

    private View.OnClickListener mBtnShareMomentsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shareByWechat(WechatMoments.NAME);
        }
    };

    private View.OnClickListener mBtnShareTencentOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shareByOther(TencentWeibo.NAME);
        }
    };

    private View.OnClickListener mBtnShareSinaOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shareByOther(SinaWeibo.NAME);
        }
    };

    private View.OnClickListener mBtnShareDoubanOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shareByOther(Douban.NAME);
        }
    };

    private View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

        @Override
        public void onCancel(Platform platform, int platformCount) {
            mShareHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
        }

        @Override
        public void onComplete(Platform platform, int platformCount, HashMap<String, Object> arg2) {
            // A Sina Weibo completion is sent as MSG_SHARE_NONE and so produces no toast; every
            // other platform gets the completed toast.
            boolean isWeibo = SinaWeibo.NAME.equals(platform.getName());
            mShareHandler.sendEmptyMessage(isWeibo ? MSG_SHARE_NONE : MSG_SHARE_COMPLETE);
        }

        @Override
        public void onError(Platform platform, int platformcount, Throwable throwTable) {
            // The throwable travels in msg.obj so that the handler can pick the toast from its
            // class name.
            Message message = Message.obtain(mShareHandler, MSG_SHARE_ERROR, throwTable);
            message.sendToTarget();
        }
    };

    public ShareDialog(final Context context) {
        super(context);
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setShareContent(Share share) {
        mShare = share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share);

        // Creating the handler here binds its message handling to the thread running onCreate, so
        // the toasts appear there whichever thread ShareSDK calls the listener on.
        mShareHandler = new Handler(mShareCallback);

        // Makes the dialog window span the full screen width, while its height follows the layout
        // content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout btnShareWechat = (LinearLayout) findViewById(R.id.btn_share_wechat);
        btnShareWechat.setOnClickListener(mBtnShareWechatOnClickListener);

        LinearLayout btnShareMoments = (LinearLayout) findViewById(R.id.btn_share_moments);
        btnShareMoments.setOnClickListener(mBtnShareMomentsOnClickListener);

        LinearLayout btnShareTencent = (LinearLayout) findViewById(R.id.btn_share_tencent);
        btnShareTencent.setOnClickListener(mBtnShareTencentOnClickListener);

        LinearLayout btnShareSina = (LinearLayout) findViewById(R.id.btn_share_sina);
        btnShareSina.setOnClickListener(mBtnShareSinaOnClickListener);

        LinearLayout btnShareDouban = (LinearLayout) findViewById(R.id.btn_share_douban);
        btnShareDouban.setOnClickListener(mBtnShareDoubanOnClickListener);

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(mBtnCancelOnClickListener);
    }
    
    /**
     * Shares a web-page card: the url is the link, title and desc become the card's title and
     * text, and the image is passed by URL. The dialog is dismissed right after share is called,
     * so the outcome arrives only through mPlatformActionListener.
     */
    private void shareByWechat(String name){
        Platform platform = ShareSDK.getPlatform(getContext(), name);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(mShare.getUrl());
        sp.setTitle(mShare.getTitle());
        sp.setText(mShare.getDesc());
        sp.setImageUrl(mShare.getImage());
        platform.setPlatformActionListener(mPlatformActionListener);
        platform.share(sp);
        dismiss();
    }

    private void shareByOther(String name) {
        Platform platform = ShareSDK.getPlatform(getContext(), name);
        Platform.ShareParams sp = new Platform.ShareParams();
        // Desc and url are joined with nothing between them, so a desc of "Great find" and a url
        // of "u" become "Great findu"; no title or share type is set on this path.
        sp.setText(mShare.getDesc() + mShare.getUrl());
        sp.setImageUrl(mShare.getImage());
        platform.setPlatformActionListener(mPlatformActionListener);
        platform.share(sp);
        dismiss();
    }

    private Handler.Callback mShareCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the handler's thread. Returning false lets Handler.handleMessage run as
            // well, which does nothing for a plain Handler.
            switch (msg.what) {
            case MSG_SHARE_CANCEL:
                AppUtils.showToast(getContext(), R.string.share_canceled);
                break;
            case MSG_SHARE_ERROR:
                final Throwable throwable = (Throwable) msg.obj;
                String throwableName = throwable.getClass().getSimpleName();
                // The error is matched by its simple class name, so a missing WeChat app gets its
                // own toast and every other error gets the generic failure toast.
                final boolean isWechatNotExist = "WechatClientNotExistException".equals(throwableName);
                AppUtils.showToast(getContext(),
                        isWechatNotExist ? R.string.wechat_client_inavailable : R.string.share_failed);
                break;
            case MSG_SHARE_COMPLETE:
                AppUtils.showToast(getContext(), R.string.share_completed);
                break;
            }
            return false;
        }
    };
}
