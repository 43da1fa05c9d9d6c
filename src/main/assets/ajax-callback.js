(function () {
    if (window.ajaxCallbackAdded) {
        return;
    }
    window.ajaxCallbackAdded = true;
    var open = XMLHttpRequest.prototype.open;
    XMLHttpRequest.prototype.open = function (method, url) {
        try {
            AndroidFunction.ajaxCallback(String(url));
        } catch (e) {
        }
        return open.apply(this, arguments);
    };
})();
