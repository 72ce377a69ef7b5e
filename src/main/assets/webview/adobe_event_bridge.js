// Injected when a folio page has loaded. Reports the page's touches to the viewer through
// window._adobedps_webview_bridge.jsEvent(type, x, y, boundedWidth, boundedHeight, consumed):
// x/y are the touch's client position, boundedWidth/boundedHeight how far the nearest scrollable
// element under the touch can still scroll sideways / up and down (0 when it cannot), and
// consumed whether the page cancelled the event. The viewer pages the folio with the moves the
// page did not use.
(function () {
    if (window.__adobedps_bridge_installed) { return; }
    window.__adobedps_bridge_installed = true;
    var isApi15 = VALUE_FROM_JAVA__IS_API_15;
    var bridge = window._adobedps_webview_bridge;
    if (!bridge) { return; }

    function scrollRoom(element) {
        var room = { x: 0, y: 0 };
        for (var e = element; e && e.nodeType === 1; e = e.parentNode) {
            if (!room.x && e.scrollWidth > e.clientWidth) { room.x = e.scrollWidth - e.clientWidth; }
            if (!room.y && e.scrollHeight > e.clientHeight) { room.y = e.scrollHeight - e.clientHeight; }
        }
        var doc = document.documentElement;
        if (!room.x && doc.scrollWidth > window.innerWidth) { room.x = doc.scrollWidth - window.innerWidth; }
        if (!room.y && doc.scrollHeight > window.innerHeight) { room.y = doc.scrollHeight - window.innerHeight; }
        return room;
    }

    function report(event) {
        // Let the page's own handlers run first, so defaultPrevented is known.
        setTimeout(function () {
            var touch = (event.changedTouches && event.changedTouches[0]) || event;
            var room = scrollRoom(event.target);
            bridge.jsEvent(event.type, Math.round(touch.clientX || 0), Math.round(touch.clientY || 0),
                room.x, room.y, !!event.defaultPrevented);
        }, 0);
    }

    ['touchstart', 'touchmove', 'touchend', 'touchcancel', 'touchleave'].forEach(function (type) {
        document.addEventListener(type, report, false);
    });

    if (isApi15) {
        window.__adobedps_canScroll = function (x, y) {
            var room = scrollRoom(document.elementFromPoint(x, y));
            return bridge.api15CanScroll(x, y, room.x, room.y);
        };
    }
})();
