/*
 * Page side of the app's JS bridge (com.lorsalin.component.webview). BridgeWebViewClient injects
 * this file through a javascript: URL when a page has finished loading, so it keeps to block
 * comments, ends every statement with a semicolon and holds no percent sign.
 *
 *   WebViewJavascriptBridge.init(handler)                     handler(data, reply) takes the app's send()
 *   WebViewJavascriptBridge.registerHandler(name, handler)    handler(data, reply) takes the app's callHandler(name)
 *   WebViewJavascriptBridge.callHandler(name, data, callback) calls the app's handler name
 *   WebViewJavascriptBridge.send(data, callback)              calls the app's default handler
 * Once it is there, the document gets the event WebViewJavascriptBridgeReady.
 *
 * Messages are JSON objects {handlerName, data, callbackId, responseId, responseData} (see BridgeWebView).
 * To the app: they are queued and a hidden iframe loads lsbridge://notify; the app then calls
 * _takeMessages(), which loads lsbridge://queue/ followed by the encodeURIComponent'ed JSON array
 * of the queue. From the app: _receive(json), one message.
 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var outbox = [];
    var handlers = {};
    var callbacks = {};
    var defaultHandler = null;
    var unclaimed = [];
    var callbackSeq = 0;

    function hiddenFrame() {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        document.documentElement.appendChild(frame);
        return frame;
    }
    var notifyFrame = hiddenFrame();
    var queueFrame = hiddenFrame();

    function post(message, callback) {
        if (callback) {
            callbackSeq = callbackSeq + 1;
            message.callbackId = 'page_' + callbackSeq;
            callbacks[message.callbackId] = callback;
        }
        outbox.push(message);
        notifyFrame.src = 'lsbridge://notify';
    }

    function replyTo(callbackId) {
        return function (data) {
            if (callbackId) {
                post({responseId: callbackId, responseData: data});
            }
        };
    }

    /* A call from the app: to the named handler (unknown names are ignored) or to the default
       handler; calls for the default handler wait until init() gives one. */
    function dispatch(message) {
        var handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;
        if (handler) {
            handler(message.data, replyTo(message.callbackId));
        } else if (!message.handlerName) {
            unclaimed.push(message);
        }
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
            var waiting = unclaimed;
            unclaimed = [];
            for (var i = 0; i < waiting.length; i++) {
                dispatch(waiting[i]);
            }
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            post({handlerName: name, data: data}, callback);
        },
        send: function (data, callback) {
            post({data: data}, callback);
        },
        _takeMessages: function () {
            var json = JSON.stringify(outbox);
            outbox = [];
            queueFrame.src = 'lsbridge://queue/' + encodeURIComponent(json);
        },
        _receive: function (json) {
            var message = JSON.parse(json);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                if (callback) {
                    delete callbacks[message.responseId];
                    callback(message.responseData);
                }
            } else {
                dispatch(message);
            }
        }
    };
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
