/*
 * Passes a push token to the PribeLix SDK's device registration and turns its success or failure
 * callback into a single boolean for the caller. On failure it also logs the error text. One
 * shared instance is created when the class loads and is returned by getRegistry.
 */
package registration;

import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.callbacks.RegisterDeviceTokenResponseHandler;

import timber.log.Timber;

/**
 * Hands a new push token to the PribeLix SDK and reports whether it was registered.
 */
public class TokenRegistry {

    public interface Callback {
        void onRegistered(boolean success);
    }

    private static final TokenRegistry registry = new TokenRegistry();

    public static TokenRegistry getRegistry() {
        return registry;
    }

    /**
     * callback is called without a null check, so it must not be null. It runs on whatever thread
     * the SDK uses to deliver the result.
     */
    public void register(String token, Callback callback) {
        PribeLix.getInstance().registerDeviceWithToken(token, new RegisterDeviceTokenResponseHandler() {
            @Override
            public void onSuccess() {
                callback.onRegistered(true);
            }

            @Override
            public void onFailure(String error) {
                Timber.e("Token registration failed: %s", error);
                callback.onRegistered(false);
            }
        });
    }
}
