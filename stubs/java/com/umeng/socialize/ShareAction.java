// Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction (the share service is not rebuilt
// here). share() logs (tag ShareAction) what it would hand to the platform's app and answers as on a
// device without that app: the listener gets onError on the main thread. open() shows a plain share
// board of the display list and hands the pick to the ShareBoardlistener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    /** Board names of the SHARE_MEDIA constants, in their order. */
    private static final String[] SHOW_WORDS = {"QQ", "QQ空间", "微信", "微信朋友圈", "新浪微博"};

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private ShareBoardlistener mShareBoardlistener;
    private String mTitle;
    private String mText;
    private String mUrl;
    private UMImage mImage;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mShareBoardlistener = listener;
        return this;
    }

    public void share() {
        final UMShareListener listener = mListener;
        final SHARE_MEDIA platform = mPlatform;
        Log.i("ShareAction", platform + " title=" + mTitle + " text=" + mText + " url=" + mUrl + " image=" + mImage);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub always answers onError. The Umeng SDK opens the platform's app and
                // reports onResult or onCancel from what that app returns.
                listener.onError(platform, new Throwable(showWord(platform) + "客户端未安装"));
            }
        });
    }

    public void open() {
        final SHARE_MEDIA[] list = mDisplayList;
        String[] words = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            words[i] = showWord(list[i]);
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("分享到")
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mShareBoardlistener != null) {
                            SnsPlatform snsPlatform = new SnsPlatform();
                            snsPlatform.mPlatform = list[which];
                            mShareBoardlistener.onclick(snsPlatform, list[which]);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static String showWord(SHARE_MEDIA platform) {
        return SHOW_WORDS[platform.ordinal()];
    }
}
