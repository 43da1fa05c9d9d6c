/*
 * Holds two flags: whether the close button may appear, which is set before show, and whether the
 * interstitial may be closed, which show records. show creates a WebView that fills the given
 * container and loads the HTML into it. The WebView's client reveals the close button, found in
 * the container's root view, once the page has finished loading.
 */
package com.pribelix.android.sdk.internal.content.interstitial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

/**
 * Shows an interstitial's HTML in OLInterstitialActivity's container and keeps whether it may be
 * closed. The close button appears once the page has loaded, if the interstitial has one.
 */
public class InterstitialController {

    /**
     * The close button shows unless it is set false before the page finishes loading.
     */
    private boolean showCloseButton = true;
    private boolean closeable;

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void show(Context context, LayoutInflater layoutInflater, ViewGroup container, String htmlBody,
                     String placementHash, FragmentManager fragmentManager, String appKey, String packageName,
                     boolean isCloseable) {
        this.closeable = isCloseable;
        // Looked up by name among the given package's resource ids and searched from the root
        // view, so the button can sit outside the container.
        final View closeButton = container.getRootView().findViewById(
                context.getResources().getIdentifier("dismissInterstitialImage", "id", packageName));
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is read when the page finishes, so a setShowCloseButton call made after
                // show but before loading ends still takes effect.
                if (showCloseButton) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        });
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The asset base URL lets the HTML reach files in the app's assets by relative path; the
        // null history URL adds none.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlBody, "text/html", "UTF-8", null);
    }
}
