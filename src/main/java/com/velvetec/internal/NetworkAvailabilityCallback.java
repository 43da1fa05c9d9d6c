/*
 * Reacts to ConnectivityManager network events on behalf of a NetworkRequest. When a network
 * becomes available, it starts a NetworkUrlOpener task with that network, so the connection is
 * opened over it. When no network is delivered, it reflectively invokes two no-argument methods on
 * the same request, one after the other, through classes returned by ClassResolver.
 */
package com.velvetec.internal;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import com.velvetec.client.ClassResolver;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Shared by every task this callback starts; it is set only in the constructor.
     */
    private  NetworkRequest request;
    public NetworkAvailabilityCallback(NetworkRequest request){this.request =request;}

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        // Each onAvailable starts a fresh task, so a network reported as available twice yields
        // two connection attempts.
        new NetworkUrlOpener(request).execute(new Network[]{network});
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onUnavailable() {
        try {
            super.onUnavailable();
            NetworkRequest request1 = request;
            // This call must finish before the second one runs; if it throws, the second is
            // skipped and the unwrapped cause leaves onUnavailable.
            try {
                ((Class) ClassResolver.resolve((char) (8098 - (ViewConfiguration.getLongPressTimeout() >> 16)), TextUtils.getOffsetBefore("", 0) + 66, Color.red(0) + 10318)).getDeclaredMethod("put", null).invoke(request1, null);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause == null) {
                    throw th;
                }
                throw cause;
            }
            NetworkRequest request2 = request;
            try {
                ((Class) ClassResolver.resolve((char) (8098 - (ViewConfiguration.getTapTimeout() >> 16)), 66 - ExpandableListView.getPackedPositionType(0L), 10318 - TextUtils.indexOf("", "", 0))).getMethod("fromCode", null).invoke(request2, null);
            } catch (Throwable th2) {
                Throwable cause2 = th2.getCause();
                if (cause2 == null) {
                    throw th2;
                }
                throw cause2;
            }
        } catch (Throwable th3) {
            // NetworkCallback methods cannot declare checked exceptions, so failures are rethrown
            // unchecked.
            throw sneakyThrow(th3);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
