/*
 * Tests the PribeLix SDK's public calls against the base class's mock server, with a plain
 * Application so that each test calls `init()` itself. It covers start-up with stored state, the
 * session following the app's foreground, device registration and its callbacks, and the change of
 * tracking id. It also covers tags and events. Each expected request is taken by path with
 * `take()`, and its body is checked for form or JSON fields. Asynchronous results come back
 * through latches, either in Answer or inline, with a five-second limit.
 */
package com.pribelix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.pribelix.android.sdk.callbacks.RegisterDeviceTokenResponseHandler;
import com.pribelix.android.sdk.internal.notification.NotificationSettings.NotificationSettingStatus;
import com.pribelix.android.sdk.tracking.tag.TagType;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PribeLixTest extends SdkTestBase {

    @Test
    public void initStartsTheSdkWithItsOptions() throws Exception {
        // A token stored by an earlier run must be registered by `init()` itself.
        app.getSharedPreferences("OL_PREFERENCES_KEY", 0).edit().putString("OL_DEVICE_TOKEN", "stored-token").commit();
        PribeLix sdk = init();
        assertTrue(take("/device/register").getBody().readUtf8().contains("\"device_token\":\"stored-token\""));

        assertTrue(PribeLix.isInitialised());
        assertEquals("app-key_1", sdk.getAppKey());
        // Until the app sets one, the tracking id is an anonymous one with this prefix.
        assertTrue(sdk.getTrackingId().startsWith("@OL@"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(PribeLix.DEFAULT_NOTIFICATION_CHANNEL_ID));
        // Exactly one periodic registration worker exists under its unique name.
        List<WorkInfo> work = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("com.pribelix.sdk.DEVICE_REGISTRATION_WORKER_PERIODIC_UNIQUE_NAME").get();
        assertEquals(1, work.size());
    }

    @Test
    public void sessionStartsInTheForegroundAndEndsInTheBackground() throws Exception {
        // What Android does at the app's start with the manifest's provider.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        PribeLix sdk = init();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // ProcessLifecycleOwner reports lifecycle changes with a delay, so the looper is advanced
        // past it before the session state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sdk.isSessionInProgress());
        // A new session reports zero length.
        assertTrue(take("/session/start").getBody().readUtf8().contains("session_length=0"));

        sdk.setPhash("ph-1");
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(sdk.isSessionInProgress());
        assertTrue(take("/session/end").getBody().readUtf8().contains("phash=ph-1"));
        // Ending the session also clears the phash set during it.
        assertEquals("", sdk.getPhash());
    }

    @Test
    public void initRefusesABadAppKeyAndMissingOptions() {
        // Both a null key and a blank key must be refused.
        for (String key : new String[]{null, " "}) {
            Options options = options();
            options.appKey = key;
            assertRefused(options);
        }
        Options options = options();
        // An icon of -1 and a null activity are refused as well.
        options.notificationSmallIcon = -1;
        assertRefused(options);
        options = options();
        options.notificationActivity = null;
        assertRefused(options);
        // None of the refused calls may leave the SDK initialised.
        assertFalse(PribeLix.isInitialised());
    }

    private void assertRefused(Options options) {
        try {
            PribeLix.init(app, options);
            // `fail()` throws an AssertionError, which the catch below does not catch, so an
            // accepted init fails the test.
            fail("init accepted " + options.appKey);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void trackingIdFromTheAppReplacesTheAnonymousOne() throws Exception {
        PribeLix sdk = init();
        String anonymous = sdk.getTrackingId();
        sdk.registerDeviceWithToken("token-1", null);
        // Consumes the first registration so that the loop below sees only the new one.
        take("/device/register");

        sdk.setTrackingID("user-42");
        // The change and the device token's new registration go out at once, in either order.
        String body = null;
        String register = null;
        // Requests other than these two are skipped until both have been seen.
        while (body == null || register == null) {
            RecordedRequest request = take("/");
            if (request.getPath().contains("/session/tracking-id")) {
                body = request.getBody().readUtf8();
            } else if (request.getPath().contains("/device/register")) {
                register = request.getBody().readUtf8();
            }
        }
        assertTrue(body, body.contains("tracking_id=user-42"));
        // The `@` of the anonymous id is percent-encoded in the form body.
        assertTrue(body, body.contains("previous_tracking_id=" + anonymous.replace("@", "%40")));
        // The registration JSON carries the new id.
        assertTrue(register, register.contains("\"tracking_id\":\"user-42\""));
        assertEquals("user-42", sdk.getTrackingId());
    }

    @Test
    public void deviceIsRegisteredWithItsTokenAndUnregistered() throws Exception {
        PribeLix sdk = init();
        Answer answer = new Answer();
        sdk.registerDeviceWithToken("token-1", answer);
        String body = take("/device/register").getBody().readUtf8();
        assertTrue(body, body.contains("\"device_token\":\"token-1\"") && body.contains("\"notifications\":\"enabled\"")
                && body.contains("\"importance\":\"high\""));
        // `await()` blocks until the server's answer reaches the handler.
        assertEquals("ok", answer.await());
        assertEquals("token-1", sdk.getDeviceToken());

        sdk.unregisterDevice();
        assertTrue(take("/device/unregister").getBody().readUtf8().contains("token-1"));
        // Unregistering clears the stored token.
        assertEquals("", sdk.getDeviceToken());
    }

    @Test
    public void registrationErrorsReachTheApp() throws Exception {
        PribeLix sdk = init();
        Answer empty = new Answer();
        // An empty token is reported through `onFailure`.
        sdk.registerDeviceWithToken("", empty);
        assertTrue(empty.await().startsWith("failed"));

        // The base class's server now answers with 500, so this registration fails with the code
        // in its error.
        status = 500;
        Answer refused = new Answer();
        sdk.registerDeviceWithToken("token-1", refused);
        assertTrue(refused.await().contains("500"));
    }

    @Test
    public void changedNotificationSettingsRegisterTheDeviceAgain() throws Exception {
        PribeLix sdk = init();
        Answer answer = new Answer();
        sdk.registerDeviceWithToken("token-1", answer);
        answer.await();
        take("/device/register");

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The settings are read live, so the change is visible before any broadcast.
        assertEquals(NotificationSettingStatus.DISABLED, sdk.getNotificationSettings().getNotifications());
        app.sendBroadcast(new Intent(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // NotificationImportanceReceiver -> DeviceRegistrationWorker
        String body = take("/device/register").getBody().readUtf8();
        assertTrue(body, body.contains("\"notifications\":\"disabled\""));
    }

    @Test
    public void tagsAreSetReadAndDeleted() throws Exception {
        PribeLix sdk = init();
        // Tags live under the app key and the user's tracking id, with its `@` encoded.
        String user = "/apps/app-key_1/users/" + sdk.getTrackingId().replace("@", "%40") + "/tags";

        sdk.setTag("level", "5", TagType.NUMERIC);
        RecordedRequest set = take(user);
        assertEquals("POST", set.getMethod());
        JSONObject tag = new JSONObject(set.getBody().readUtf8()).getJSONArray("tags").getJSONObject(0);
        // Name, value and type are joined so that one assertion checks all three.
        assertEquals("level 5 numeric", tag.getString("name") + " " + tag.getString("value") + " " + tag.getString("type"));

        sdk.batchSetTag(Arrays.asList(new JSONObject().put("name", "a"), new JSONObject().put("name", "b")));
        // A batch goes out as a single request with both tags.
        assertEquals(2, new JSONObject(take(user).getBody().readUtf8()).getJSONArray("tags").length());

        sdk.deleteAllTags();
        assertEquals("DELETE", take(user).getMethod());

        String[] value = new String[1];
        CountDownLatch read = new CountDownLatch(1);
        // The value arrives on another thread, so it is passed out through an array and a latch.
        sdk.getTag("vip level", v -> {
            value[0] = v;
            read.countDown();
        });
        // The tag name is appended to the path with its space encoded.
        assertEquals(user + "/vip%20level", take(user).getPath());
        assertTrue(read.await(5, TimeUnit.SECONDS));
        assertEquals("gold", value[0]);
    }

    @Test
    public void eventsAreSentWithTheirPhash() throws Exception {
        PribeLix sdk = init();
        sdk.setPhash("ph-1");
        assertEquals("ph-1", sdk.getPhash());
        // Nameless tags and events are dropped.
        sdk.setTag("", "x", TagType.STRING);
        sdk.registerEvent("", "dropped");

        sdk.registerEvent("Deposit", "100");
        // The dropped tag and event send nothing, so the first events request is the deposit.
        String body = take("/apps/app-key_1/events").getBody().readUtf8();
        assertTrue(body, body.contains("event_type=Deposit") && body.contains("event_label=100") && body.contains("phash=ph-1"));

        // A phash passed with the event overrides the one stored.
        sdk.registerEvent("Win", "big", "ph-9");
        body = take("/apps/app-key_1/events").getBody().readUtf8();
        assertTrue(body, body.contains("event_type=Win") && body.contains("phash=ph-9"));
    }

    /**
     * Records the outcome of a registration; exactly one callback counts the latch down, and
     * `result` is volatile because the callback runs on another thread.
     */
    private static class Answer implements RegisterDeviceTokenResponseHandler {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile String result;

        @Override
        public void onSuccess() {
            result = "ok";
            done.countDown();
        }

        @Override
        public void onFailure(String error) {
            result = "failed: " + error;
            done.countDown();
        }

        /**
         * Fails if neither callback has come within five seconds, and otherwise returns "ok" or
         * the failure text.
         */
        String await() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return result;
        }
    }
}
