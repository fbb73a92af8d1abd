/*
 * Chrome client that answers file inputs on web pages. The older openFileChooser and the newer
 * onShowFileChooser each store the page's callback in a public field and launch the system content
 * picker. In onActivityResult for REQUEST_FILE_PICKER, the host activity must pass the picked Uri
 * to whichever field is set.
 */
package com.cydavio.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页选择文件：保存页面的回调，打开文件选择（requestCode 为 REQUEST_FILE_PICKER），
 * Activity 在 onActivityResult 中把选中的 Uri 交给 mFilePathCallback / mFilePathCallbacks
 */
public class OpenFileWebChromeClient extends WebChromeClient {

    public static final int REQUEST_FILE_PICKER = 1;

    /**
     * Single-Uri callback from openFileChooser. It is public so the activity can complete it.
     */
    public ValueCallback<Uri> mFilePathCallback;
    public ValueCallback<Uri[]> mFilePathCallbacks;

    private Activity mActivity;

    public OpenFileWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        mFilePathCallback = filePathCallback;
        startPicker(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        mFilePathCallbacks = filePathCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        startPicker(types != null && types.length > 0 ? types[0] : null);
        // Returning true tells the WebView the chooser was handled, so the stored callback is
        // expected to be completed.
        return true;
    }

    private void startPicker(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_PICKER);
    }
}
