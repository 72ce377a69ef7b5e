// Injected last: links and window.open calls that would open a new window go to the viewer
// instead (window._adobedps_webview_bridge.openInNewWindow), which follows navto:/goto: links
// and opens web links.
(function () {
    var bridge = window._adobedps_webview_bridge;
    if (!bridge || window.__adobedps_new_windows) { return; }
    window.__adobedps_new_windows = true;
    window.open = function (url) {
        if (url) { bridge.openInNewWindow(String(url)); }
        return null;
    };
    document.addEventListener('click', function (event) {
        for (var e = event.target; e; e = e.parentNode) {
            if (e.tagName && e.tagName.toLowerCase() === 'a') {
                if (e.target === '_blank' && e.href) {
                    event.preventDefault();
                    bridge.openInNewWindow(e.href);
                }
                return;
            }
        }
    }, true);
})();
