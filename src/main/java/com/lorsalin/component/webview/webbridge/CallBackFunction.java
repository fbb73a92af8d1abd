package com.lorsalin.component.webview.webbridge;

/**
 * Carries a reply across the bridge: the page's reply to an app call, or the app's reply to a page call.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
