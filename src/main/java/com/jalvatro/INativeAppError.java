/*
 * Callback contract for reporting a native error, either as a UI-thread message with title and
 * text or on the web site with a code and redirect URL.
 */
package com.jalvatro;

public interface INativeAppError {
    void showErrorOnUIThread(String tittle, String message);
    void showErrorOnWebSite(int code, String redirectUrl);
}
