// MRAID bridge for a fullscreen ad page. open() and close() navigate to mraid:// URLs, which
// MraidWebViewClient turns into events.
(function () {
    var state = "loading";
    var listeners = {};

    function fire(event) {
        (listeners[event] || []).slice().forEach(function (listener) {
            listener();
        });
    }

    window.mraid = {
        getVersion: function () {
            return "2.0";
        },
        getState: function () {
            return state;
        },
        getPlacementType: function () {
            return "interstitial";
        },
        isViewable: function () {
            return state === "default";
        },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            var index = list.indexOf(listener);
            if (index >= 0) list.splice(index, 1);
        },
        open: function (url) {
            window.location.href = "mraid://open?url=" + encodeURIComponent(url);
        },
        close: function () {
            window.location.href = "mraid://close";
        }
    };

    function ready() {
        state = "default";
        fire("ready");
    }

    if (document.readyState === "complete") ready();
    else window.addEventListener("load", ready);
})();
