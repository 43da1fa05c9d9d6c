/*
 * Connection task for a NetworkRequest that opens a URL through a specific Android Network when
 * one is passed, and otherwise over the default route.
 */
package com.velvetec.internal;

import android.annotation.SuppressLint;
import android.net.Network;

import androidx.annotation.NonNull;

import java.net.URL;
import java.net.URLConnection;

@SuppressLint({"StaticFieldLeak"})
public final class NetworkUrlOpener extends NetworkRequest.ConnectionTask {
    private NetworkRequest request;
    protected NetworkUrlOpener(NetworkRequest request)
    {
        // ConnectionTask is an inner class of NetworkRequest, so its constructor needs request as
        // the enclosing instance.
        request.super();
        this.request = request;
    }
    @Override // com.velvetec.internal.NetworkRequest.ConnectionTask
    protected final URLConnection openConnection(Object obj, @NonNull URL url) {
        try {
            // A non-Network argument fails here with ClassCastException, which is rethrown
            // unchecked; a null argument takes the default url.openConnection() path.
            Network network = (Network) obj;
            if (network != null) {
                return network.openConnection(url);
            }
            return url.openConnection();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
