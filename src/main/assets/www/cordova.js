/*
 * Page side of the plug-in bridge. cordova.exec(success, fail, service, action, args) calls the
 * native bridge (_cordovaNative) with a callback id; native answers arrive through
 * cordova.callbackFromNative(id, isSuccess, status, message, keepCallback). Status 0 means "no
 * result yet", 1 "OK", anything else a failure. After loading, the plug-in modules listed in
 * cordova_plugins.js are loaded from next to this file, then "deviceready" fires on document.
 */
(function () {
    if (window.cordova && window.cordova.exec) {
        return;
    }

    var STATUS_NO_RESULT = 0;
    var STATUS_OK = 1;
    var callbacks = {};
    var nextCallbackId = 1;
    var scripts = document.getElementsByTagName('script');
    var self = document.currentScript || scripts[scripts.length - 1];
    var base = self && self.src ? self.src.substring(0, self.src.lastIndexOf('/') + 1) : '';

    var cordova = {
        platformId: 'android',

        exec: function (success, fail, service, action, args) {
            var callbackId = service + nextCallbackId++;
            if (success || fail) {
                callbacks[callbackId] = { success: success, fail: fail };
            }
            if (!window._cordovaNative) {
                delete callbacks[callbackId];
                if (fail) {
                    fail('Native bridge unavailable');
                }
                return;
            }
            window._cordovaNative.exec(service, action, callbackId, JSON.stringify(args || []));
        },

        callbackFromNative: function (callbackId, isSuccess, status, message, keepCallback) {
            var callback = callbacks[callbackId];
            if (!callback) {
                return;
            }
            try {
                if (isSuccess && status === STATUS_OK) {
                    if (callback.success) {
                        callback.success(message);
                    }
                } else if (!isSuccess) {
                    if (callback.fail) {
                        callback.fail(message);
                    }
                }
            } finally {
                if (!keepCallback) {
                    delete callbacks[callbackId];
                }
            }
        }
    };
    window.cordova = cordova;

    function fireDeviceReady() {
        var event = document.createEvent('Events');
        event.initEvent('deviceready', false, false);
        document.dispatchEvent(event);
    }

    function loadScript(url, done) {
        var script = document.createElement('script');
        script.src = url;
        script.onload = done;
        script.onerror = done;
        (document.head || document.documentElement).appendChild(script);
    }

    function loadPlugins() {
        var modules = cordova.pluginModules || [];
        var pending = modules.length;
        if (pending === 0) {
            fireDeviceReady();
            return;
        }
        for (var i = 0; i < modules.length; i++) {
            loadScript(base + modules[i].file, function () {
                if (--pending === 0) {
                    fireDeviceReady();
                }
            });
        }
    }

    loadScript(base + 'cordova_plugins.js', loadPlugins);
})();
