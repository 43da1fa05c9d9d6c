/*
 * Starts FullScreenVideoActivity from an intent carrying the video url and the ol_stream_id and p
 * extras, with /clip.mp4 served by the mock server in a way each test chooses. One test keeps that
 * request unanswered, so the player stays loading and must show its progress bar; the other serves
 * a body that is not a video, so playback fails and the SDK must post a video_clip event carrying
 * the stream id and phash.
 */
package com.pribelix.android.sdk.internal.content.video_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jalvatro.R;
import com.pribelix.android.sdk.SdkTestBase;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The full-screen video screen, started by its intent as an app would start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullScreenVideoActivityTest extends SdkTestBase {

    /**
     * The dispatcher is set before init so the config request is answered too; every path but the
     * clip gets {}. setup() creates, starts and resumes the activity, which begins loading the
     * clip.
     */
    private ActivityController<FullScreenVideoActivity> start(MockResponse video) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/clip.mp4") ? video : new MockResponse().setBody("{}");
            }
        });
        init();
        Intent intent = new Intent(app, FullScreenVideoActivity.class)
                .putExtra("url", server.url("/clip.mp4").toString())
                .putExtra("ol_stream_id", "s7")
                .putExtra("p", "ph7");
        return Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup();
    }

    /**
     * The player reports loading from its own thread through the main looper, waiting on its clock.
     */
    private static void awaitVisible(View view) throws InterruptedException {
        // Up to 400 rounds: each sleeps 50 ms for the player thread and then moves the main
        // looper's clock by 100 ms. The final assertion fails the test if the view never became
        // visible.
        for (int i = 0; i < 400 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void playsTheUrlShowingProgressWhileLoadingAndClosesOnClose() throws Exception {
        // NO_RESPONSE accepts the request but never answers, so loading cannot finish and the
        // progress bar stays up.
        FullScreenVideoActivity activity = start(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)).get();

        // The player's current item must point at the exact url passed in the intent.
        assertEquals(Uri.parse(server.url("/clip.mp4").toString()),
                activity.getNewPlayerView().getPlayer().getCurrentMediaItem().localConfiguration.uri);
        // Confirms the player actually fetched the clip before the progress bar is awaited.
        take("/clip.mp4");
        awaitVisible(activity.getProgressBar());

        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoThatCannotPlayIsReportedWithStreamIdAndPhash() throws Exception {
        start(new MockResponse().setBody("not a video"));

        // The event body is form-encoded, so the expected stream value is matched in its
        // percent-encoded form, and the phash comes from the p extra.
        String event = take("/events").getBody().readUtf8();
        assertTrue(event, event.contains("event_type=video_clip&") && event.contains("ol_stream_v%20%3A%200")
                && event.contains("phash=ph7"));
    }
}
