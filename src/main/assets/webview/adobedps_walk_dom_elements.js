// Injected after the event bridge: marks the elements that scroll by themselves, so that the
// bridge (and the page's styles) can tell them apart from the folio's own paging.
(function () {
    var all = document.getElementsByTagName('*');
    for (var i = 0; i < all.length; i++) {
        var e = all[i];
        var style = window.getComputedStyle(e);
        var scrolls = /(auto|scroll)/.test(style.overflow + style.overflowX + style.overflowY);
        if (scrolls && (e.scrollWidth > e.clientWidth || e.scrollHeight > e.clientHeight)) {
            e.setAttribute('data-adobedps-scrollable', 'true');
        }
    }
})();
