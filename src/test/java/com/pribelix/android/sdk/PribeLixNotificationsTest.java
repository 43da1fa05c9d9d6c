/*
 * Tests the PribeLix SDK's notifications under Robolectric with a plain Application, so each test
 * starts the SDK itself through the base class's `init()`. Push messages are built with
 * RemoteMessage.Builder and handed either to the SDK or to its Firebase messaging service. The
 * tests read the results from the shadow NotificationManager: the channel, the title and text
 * extras, and the intent saved in the content PendingIntent. Local notifications are scheduled
 * work, so the tests step the main looper forward in small slices and sleep between them. Both
 * `idle()` and `awaitNotifications()` work this way.
 */
package com.pribelix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Setting the application class keeps Robolectric from starting the app's own application class
 * for these SDK-only tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PribeLixNotificationsTest extends SdkTestBase {

    /**
     * Target for a local notification's open intent; only its class name is checked.
     */
    public static class OfferActivity extends Activity {
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Every push carries a title and text; the `p` value is added only when a phash is given, and
     * a push without it must not be shown.
     */
    private static RemoteMessage push(String phash) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("payload", "20 free spins").addData("ol_push_title", "Bonus");
        return phash == null ? builder.build() : builder.addData("p", phash).build();
    }

    private static String text(Notification notification, String key) {
        // `String.valueOf` turns a missing extra into "null", so a failing assert shows text
        // instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private static Intent opened(Notification notification) {
        // The intent the notification's PendingIntent would start when it is tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void remoteMessageIsShownOnTheSdkChannelAndItsOpenIsTracked() throws Exception {
        PribeLix sdk = init();
        sdk.displayFirebaseNotification(push(null));
        assertEquals("a push without phash is not the SDK's", 0, notifications().size());

        sdk.displayFirebaseNotification(push("ph-7"));
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals(PribeLix.DEFAULT_NOTIFICATION_CHANNEL_ID, shown.getChannelId());
        assertEquals("Bonus", text(shown, Notification.EXTRA_TITLE));
        assertEquals("20 free spins", text(shown, Notification.EXTRA_TEXT));
        Intent open = opened(shown);
        assertEquals(Activity.class.getName(), open.getComponent().getClassName());

        // Tracking the open takes the phash from the intent, and the next event then carries it.
        sdk.trackNotificationOpen(open);
        assertEquals("ph-7", sdk.getPhash());
        sdk.registerEvent("Opened", "push");
        assertTrue(take("/events").getBody().readUtf8().contains("phash=ph-7"));

        sdk.clearAllDeliveredNotifications();
        assertEquals(0, notifications().size());
    }

    @Test
    public void firebaseServiceShowsMessagesAndRegistersNewTokens() throws Exception {
        init();
        // The service is created but not bound; its callbacks are called directly, as Firebase
        // would.
        OLFirebaseMessagingService service = Robolectric.buildService(OLFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("ph-8"));
        assertEquals("20 free spins", text(notifications().getAllNotifications().get(0), Notification.EXTRA_TEXT));

        // A new token is registered with the server at once.
        service.onNewToken("token-2");
        assertTrue(take("/device/register").getBody().readUtf8().contains("\"device_token\":\"token-2\""));
    }

    @Test
    public void localNotificationFiresWithItsTextAndCustomDataAndOpensTheGivenActivity() throws Exception {
        PribeLix sdk = init();
        sdk.scheduleLocalNotification("Your bonus is ready", "{\"offer\":12}", 3,
                PribeLix.createLocalNotificationMetadataBundle().put("level", "gold"), OfferActivity.class);
        // After one second the notification is not yet due, so none may be shown.
        idle(Duration.ofSeconds(1));
        assertEquals("not before its time", 0, notifications().size());

        Notification shown = awaitNotifications(1).get(0);
        assertEquals("Your bonus is ready", text(shown, Notification.EXTRA_TEXT));
        Intent open = opened(shown);
        assertEquals(OfferActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("{\"offer\":12}", open.getStringExtra("customData"));
        // Metadata entries arrive as extras on the open intent, next to `customData`.
        assertEquals("gold", open.getStringExtra("level"));
    }

    @Test
    public void cancelledLocalNotificationsDoNotFire() throws Exception {
        PribeLix sdk = init();
        LocalNotificationId first = sdk.scheduleLocalNotification("first", null, 2);
        sdk.scheduleLocalNotification("second", null, 2);
        // Cancelling with an id parsed back from its string form must still find the first
        // notification.
        sdk.cancelScheduledLocalNotification(LocalNotificationId.fromString(first.toString()));
        assertEquals("second", text(awaitNotifications(1).get(0), Notification.EXTRA_TEXT));

        sdk.scheduleLocalNotification("third", null, 2);
        sdk.scheduleLocalNotification("fourth", null, 2);
        sdk.cancelAllScheduledLocalNotifications();
        // Both notifications would have come due by now, so the single notification left proves
        // that neither fired.
        idle(Duration.ofSeconds(3));
        assertEquals(1, notifications().size());
    }

    private void idle(Duration duration) throws InterruptedException {
        // Steps in 100 ms slices, so three seconds gives 30 steps; each short real sleep lets
        // worker threads catch up.
        for (int i = 0; i < duration.toMillis() / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Lets scheduled work come due and run; WorkManager starts workers on the main looper.
     */
    private List<Notification> awaitNotifications(int count) throws InterruptedException {
        // At most 100 rounds, about ten seconds of looper time, stopping early once enough
        // notifications are posted.
        for (int i = 0; i < 100 && notifications().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(count, notifications().size());
        return notifications().getAllNotifications();
    }
}
