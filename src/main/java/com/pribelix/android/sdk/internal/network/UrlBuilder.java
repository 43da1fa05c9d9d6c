/*
 * Turns the configured base URL into endpoint URLs. base() reads the base on every call and adds a
 * trailing "/" if it is missing, app() adds the per-user prefix apps/{key}/users/{id}, and each
 * public method appends its own path. Values placed in paths are escaped with Uri.encode, except
 * in the inbox methods, which use URLEncoder with UTF-8, and in getTagUrl, whose key is passed
 * through as given.
 */
package com.pribelix.android.sdk.internal.network;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.inject.Inject;

/**
 * Builds every endpoint URL from the base that {@link PribeLixUrls} gives; path values are
 * URL-encoded.
 */
public class UrlBuilder {

    private final PribeLixUrls pribeLixUrls;

    @Inject
    public UrlBuilder(PribeLixUrls pribeLixUrls) {
        this.pribeLixUrls = pribeLixUrls;
    }

    private String base() {
        String url = pribeLixUrls.getApiUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * This prefix is shared by the per-user endpoints. For example, key "a b" and id "u1" give
     * base + "apps/a%20b/users/u1".
     */
    private String app(String appKey, String trackingId) {
        return base() + "apps/" + Uri.encode(appKey) + "/users/" + Uri.encode(trackingId);
    }

    public String getConfigUrl(String appKey) {
        return base() + "apps/" + Uri.encode(appKey) + "/config";
    }

    public String getSessionStartUrl() {
        return base() + "session/start";
    }

    public String getSessionEndUrl() {
        return base() + "session/end";
    }

    public String getChangeTrackingIdUrl() {
        return base() + "session/tracking-id";
    }

    public String getRegisterDeviceUrl() {
        return base() + "device/register";
    }

    public String getUnregisterDeviceUrl() {
        return base() + "device/unregister";
    }

    public String getRegisterEventUrl(String appKey) {
        return base() + "apps/" + Uri.encode(appKey) + "/events";
    }

    /**
     * @param encodedKey the tag name, already URL-encoded by the caller.
     */
    public String getTagUrl(String appKey, String trackingId, String encodedKey) {
        // The key is appended as is, so a raw key containing "/" would add an extra path segment.
        return app(appKey, trackingId) + "/tags/" + encodedKey;
    }

    public String setTagUrl(String appKey, String trackingId) {
        return app(appKey, trackingId) + "/tags";
    }

    public String deleteTagUrl(String appKey, String trackingId) {
        // This yields the same URL as setTagUrl.
        return app(appKey, trackingId) + "/tags";
    }

    public String getInboxGetMessageUrl(String appKey, String trackingId) throws UnsupportedEncodingException {
        // URLEncoder does form encoding, so a space becomes "+" here rather than the "%20" that
        // Uri.encode gives elsewhere. The checked exception arises only if the runtime does not
        // support UTF-8.
        return base() + "inbox/" + URLEncoder.encode(appKey, "UTF-8") + "/" + URLEncoder.encode(trackingId, "UTF-8") + "/messages";
    }

    public String getInboxGetMessageUrl(long messageId, String appKey, String trackingId) throws UnsupportedEncodingException {
        // The message id is appended in decimal; for example, 42 gives ".../messages/42".
        return getInboxGetMessageUrl(appKey, trackingId) + "/" + messageId;
    }

    public String getInterstitialUrl(String appKey, String trackingId, String placement) {
        return app(appKey, trackingId) + "/interstitials/" + Uri.encode(placement);
    }

    /**
     * Geo mode: the geofences around a location (GET) and the transitions through them (POST).
     */
    public String getGeofencesUrl(String appKey, String trackingId) {
        return app(appKey, trackingId) + "/geofences";
    }

    public String getGeofenceTransitionUrl(String appKey, String trackingId) {
        return app(appKey, trackingId) + "/geofences/transitions";
    }
}
