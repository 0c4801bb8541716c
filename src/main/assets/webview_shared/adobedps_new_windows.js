/*
 * Links meant for a new window (window.open, target="_blank") go to the viewer through
 * dpsEventBridge.openInNewWindow, which navigates, opens the in-app browser or another app.
 */
(function () {
    if (window.__dpsNewWindowsInstalled || !window.dpsEventBridge) {
        return;
    }
    window.__dpsNewWindowsInstalled = true;

    function absolute(url) {
        var a = document.createElement('a');
        a.href = url;
        return a.href;
    }

    window.open = function (url) {
        if (url) {
            window.dpsEventBridge.openInNewWindow(absolute(String(url)));
        }
        return null;
    };

    document.addEventListener('click', function (event) {
        for (var e = event.target; e && e.nodeType === 1; e = e.parentNode) {
            if ((e.tagName === 'A') && e.href) {
                var target = (e.getAttribute('target') || '').toLowerCase();
                if ((target === '_blank') || (target === '_new')) {
                    event.preventDefault();
                    window.dpsEventBridge.openInNewWindow(e.href);
                }
                return;
            }
        }
    }, false);
})();
