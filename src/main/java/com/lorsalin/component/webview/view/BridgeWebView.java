package com.lorsalin.component.webview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.lorsalin.component.webview.webbridge.BridgeHandler;
import com.lorsalin.component.webview.webbridge.BridgeWebViewClient;
import com.lorsalin.component.webview.webbridge.CallBackFunction;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * X5 WebView with a JS bridge to the page's WebViewJavascriptBridge object
 * (assets/WebViewJavascriptBridge.js, injected by {@link BridgeWebViewClient}).
 *
 * Every message is a JSON object {handlerName, data, callbackId, responseId, responseData}:
 * a call has handlerName (none: the default handler), data and, when a reply is wanted, callbackId;
 * a reply has responseId (the call's callbackId) and responseData. The page's messages arrive
 * through {@link BridgeWebViewClient}; the app's go to the page as
 * {@code javascript:WebViewJavascriptBridge._receive("<message JSON>");}, the JSON written as a
 * JavaScript string with every character but letters and digits as a \\uXXXX escape.
 * Until the script is injected into the current page, the app's messages wait in a queue.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    private static final String SCRIPT_ASSET = "WebViewJavascriptBridge.js";
    public static final String JS_TAKE_MESSAGES = "javascript:WebViewJavascriptBridge._takeMessages();";
    public static final String JS_RECEIVE = "javascript:WebViewJavascriptBridge._receive(";

    private static String script;

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;
    /** 页面脚本注入前发往页面的消息；注入后为 null */
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long callbackSeq;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context) {
        super(context);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler handlerName; the page's reply reaches callback (may be null). */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "app_" + (++callbackSeq);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        queueMessage(message);
    }

    /** Sends data to the page's default handler (the one given to WebViewJavascriptBridge.init). */
    public void send(String data) {
        callHandler(null, data, null);
    }

    /** A page starts loading: its bridge script is not there yet. */
    public void onPageLoadStarted() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    /** Injects the bridge script into the loaded page and sends it the messages queued meanwhile. */
    public void injectBridgeScript() {
        if (script == null) {
            try {
                script = readAsset(getContext(), SCRIPT_ASSET);
            } catch (IOException e) {
                Log.e(TAG, "bridge script " + SCRIPT_ASSET + " not readable", e);
                return;
            }
        }
        loadUrl("javascript:" + script);
        List<JSONObject> messages = startupMessages;
        startupMessages = null;
        if (messages != null) {
            for (JSONObject message : messages) {
                dispatchMessage(message);
            }
        }
    }

    /** The page has queued messages: asks for them (they come back as BridgeWebViewClient.QUEUE_URL). */
    public void fetchMessages() {
        loadUrl(JS_TAKE_MESSAGES);
    }

    /** Handles the page's queued messages, a JSON array; malformed ones are logged and skipped. */
    public void handleMessages(String json) {
        JSONArray messages;
        try {
            messages = new JSONArray(json);
        } catch (JSONException e) {
            Log.w(TAG, "malformed message queue: " + json);
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                Log.w(TAG, "malformed message: " + messages.opt(i));
            } else {
                handleMessage(message);
            }
        }
    }

    private void handleMessage(JSONObject message) {
        String responseId = text(message, "responseId");
        if (responseId != null) {
            // 页面对 callHandler 的回复；未知的 responseId 忽略
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(text(message, "responseData"));
            }
            return;
        }
        final String callbackId = text(message, "callbackId");
        String handlerName = text(message, "handlerName");
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler : handlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler for " + handlerName);
            return;
        }
        handler.handler(text(message, "data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                queueMessage(response);
            }
        });
    }

    private void queueMessage(final JSONObject message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    queueMessage(message);
                }
            });
        } else if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        loadUrl(JS_RECEIVE + jsString(message.toString()) + ");");
    }

    /** A JavaScript string literal of s that survives a javascript: URL: only letters, digits and \\uXXXX. */
    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() * 3 + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }

    /** A string field of a message, or null when it is missing or null. */
    private static String text(JSONObject message, String name) {
        return message.isNull(name) ? null : message.optString(name);
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
