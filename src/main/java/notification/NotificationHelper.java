package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.jalvatro.MainActivity;
import com.jalvatro.R;
import com.jalvatro.net.models.LoadUrlEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Shows the app's own push notifications and builds what a tap on them does: open the url in
 * the browser, reload the lobby at the url, or open the app at the url.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "casino_push_channel";

    private static NotificationHelper instance;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * With no pending intent a tap opens the app as it is.
     */
    public void showNotification(Context context, Bundle data, PushData pushData, PendingIntent pendingIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating an existing one again changes at most its
        // name, not its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (pendingIntent == null) {
            Intent openApp = new Intent(context, MainActivity.class);
            openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and the same intent make every fallback share one PendingIntent.
            // Recent Android versions require a mutability flag.
            pendingIntent = PendingIntent.getActivity(context, 0, openApp, PendingIntent.FLAG_IMMUTABLE);
        }
        String title = TextUtils.isEmpty(pushData.getPushTitle())
                ? context.getString(R.string.app_name) : pushData.getPushTitle();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(pushData.getPayload())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Using the time as id keeps each push from replacing the last. Pushes posted in the same
        // millisecond share an id, and the later replaces the earlier.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    public Intent createBrowserIntent(PushData pushData) {
        // Needs a non-null url, since Uri.parse throws on null. NEW_TASK lets a non-activity
        // context start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public Intent createReloadIntent(Context context, PushData pushData) {
        // Explicit, so only ReloadReceiver receives it.
        Intent intent = new Intent(context, ReloadReceiver.class);
        intent.putExtra(PushData.KEY_URL, pushData.getUrl());
        return intent;
    }

    /**
     * The url is also the intent's data, so PendingIntents of pushes with other urls differ.
     */
    public Intent createContentIntent(Context context, PushData pushData) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!TextUtils.isEmpty(pushData.getUrl())) {
            intent.setData(Uri.parse(pushData.getUrl()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The extra is set even when the url is empty or null.
        intent.putExtra(PushData.KEY_URL, pushData.getUrl());
        return intent;
    }

    /**
     * Reloads the lobby at the push's url: a running MainActivity loads it, otherwise the app
     * opens at it.
     */
    public static class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra(PushData.KEY_URL);
            Timber.d("Reload lobby with url %s", url);
            // A post with no subscriber would reach nobody, so the app is opened at the url
            // instead.
            if (EventBus.getDefault().hasSubscriberForEvent(LoadUrlEvent.class)) {
                EventBus.getDefault().post(new LoadUrlEvent(url));
            } else {
                PushData pushData = new PushData();
                pushData.setUrl(url);
                // createContentIntent adds NEW_TASK, which a receiver's context needs to start an
                // activity.
                context.startActivity(getInstance().createContentIntent(context, pushData));
            }
        }
    }
}
