package com.lorsalin.component.webview.webbridge;

/**
 * A handler the page calls by name (or the default handler for messages without a name).
 * {@code function} answers the page's callback; calling it is optional.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
