// Injected when a folio page starts loading: marks the page so the full bridge, injected once it
// has loaded, is set up once only.
(function () {
    if (window.__adobedps_bridge_early) { return; }
    window.__adobedps_bridge_early = true;
    window.__adobedps_bridge_installed = false;
})();
