package com.jalvatro;

import com.pribelix.android.sdk.PribeLixImpl;

/**
 * Robolectric starts this in place of CasinoApplication (it takes the Test-prefixed class by
 * itself): the app's own start, with the PribeLix SDK's server on this machine.
 */
public class TestCasinoApplication extends CasinoApplication {

    /** Where the SDK's calls go; nothing listens on port 9 unless a test points it elsewhere. */
    static volatile String sdkServer = "http://localhost:9/";

    @Override
    public void onCreate() {
        // The supplier reads the volatile field at each call. It is set before super.onCreate, so
        // the SDK's own start already uses it.
        PribeLixImpl.setPribeLixUrls(() -> sdkServer);
        super.onCreate();
    }
}
