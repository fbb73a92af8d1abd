package com.lorsalin.component.webview.webbridge;

/**
 * Default handler: takes the messages the page sends without a handler name
 * (WebViewJavascriptBridge.send) and answers that they were received, with the data they carried.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack("received: " + data);
    }
}
