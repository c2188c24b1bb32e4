/*
 * Bridge between the portal page and the app.
 *
 * The page calls window.mojIf.<method>(params, callbackName). Each call is sent to the app as one
 * JSON message: the params' own keys plus "_className" ("mojIf"), "_methodName" and
 * "_outputFunc" (the callback's name). The app answers, now or later, by calling
 * window[callbackName](result) with the result object.
 */
(function () {
    if (window.mojIf) {
        return;
    }

    var methodNames = [
        "appInit", "appExit", "reloadWithNewOnetimekey", "getStatus", "watchStatus",
        "startPlayer", "startDrag", "startSetting", "openWebBrowserApp", "getThumbnailUrl",
        "cancelGetThumbnailUrl", "showScreen", "watchKeyEvent", "cancelWatchKeyEvent",
        "getRendererDevice", "startRenderer", "playRenderer", "pauseRenderer", "stopRenderer",
        "seekRenderer", "setRendererVolume", "setRendererMute", "getRendererInfo",
        "skipRenderer", "finishRenderer", "getDeviceInfo"
    ];

    function send(methodName, params, callbackName) {
        var message = {};
        var key;
        if (params) {
            for (key in params) {
                if (Object.prototype.hasOwnProperty.call(params, key)) {
                    message[key] = params[key];
                }
            }
        }
        message._className = "mojIf";
        message._methodName = methodName;
        message._outputFunc = callbackName;
        window.mojIfNative.postMessage(JSON.stringify(message));
    }

    function makeMethod(methodName) {
        return function (params, callbackName) {
            send(methodName, params, callbackName);
        };
    }

    var mojIf = {};
    for (var i = 0; i < methodNames.length; i++) {
        mojIf[methodNames[i]] = makeMethod(methodNames[i]);
    }
    window.mojIf = mojIf;
})();
