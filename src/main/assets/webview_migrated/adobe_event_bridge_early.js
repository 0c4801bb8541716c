/*
 * Migrated content, injected when the page starts loading: reports touch events to the viewer
 * (dpsEventBridge.jsEvent) so it can tell page gestures from viewer navigation.
 */
(function () {
    if (window.__dpsEventBridgeInstalled || !window.dpsEventBridge) {
        return;
    }
    window.__dpsEventBridgeInstalled = true;

    var startX = 0;
    var startY = 0;

    /* Scroll offset of the nearest scrollable element under the touch, else of the page. */
    function scrollOffsets(element) {
        for (var e = element; e && e.nodeType === 1; e = e.parentNode) {
            var style = window.getComputedStyle(e);
            var scrollsX = (e.scrollWidth > e.clientWidth) && /(auto|scroll)/.test(style.overflowX);
            var scrollsY = (e.scrollHeight > e.clientHeight) && /(auto|scroll)/.test(style.overflowY);
            if (scrollsX || scrollsY) {
                return { x: e.scrollLeft, y: e.scrollTop };
            }
        }
        return { x: window.pageXOffset, y: window.pageYOffset };
    }

    /*
     * Listeners on window in the bubble phase run after the page's own, so defaultPrevented tells
     * whether the page used the event. Moves are measured from the start of the touch.
     */
    function report(event) {
        var touch = (event.changedTouches && event.changedTouches[0]) || (event.touches && event.touches[0]);
        var x = touch ? touch.clientX : startX;
        var y = touch ? touch.clientY : startY;
        if (event.type === "touchstart") {
            startX = x;
            startY = y;
        }
        var offsets = scrollOffsets(event.target);
        window.dpsEventBridge.jsEvent(event.type, Math.round(offsets.x), Math.round(offsets.y),
                Math.round(x - startX), Math.round(y - startY), event.defaultPrevented === true);
    }

    ["touchstart", "touchmove", "touchend", "touchcancel", "touchleave"].forEach(function (type) {
        window.addEventListener(type, report, false);
    });
})();
