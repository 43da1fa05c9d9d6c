/*
 * Runs the SDK's inbox against a mock server whose dispatcher is swapped in before init. That
 * dispatcher serves an inbox-enabled config, a message list built from state, and per-message
 * bodies built from the id or taken from bodies. Each test syncs through sync(), which turns the
 * handler callbacks into a CompletableFuture. It then checks the returned list, the local store
 * through getAll and getUnreadCount, and the requests the SDK sent, read with take or put. Tests
 * change state, bodies or the inherited status between syncs to alter what the next sync sees.
 */
package com.pribelix.android.sdk.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.SdkTestBase;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rich inbox through PribeLix.getInstance().getInboxUtility(), against a server holding
 * message 1 (unread) and message 2 (read).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InboxUtilityTest extends SdkTestBase {

    /**
     * JSON array spliced into the list response as its notification field; each entry gives an id
     * and a read flag, 0 for unread and 1 for read. Volatile because the server's dispatcher
     * thread reads it while the test thread rewrites it.
     */
    private volatile String state = "[{\"id\": 1, \"read\": 0}, {\"id\": 2, \"read\": 1}]";
    /** What the server answers for message 1 and 2, if not the messages themselves. */
    private volatile String[] bodies;
    private InboxUtility inbox;

    /**
     * The dispatcher is replaced before init() so that the SDK's first config request already gets
     * the inbox-enabled answer.
     */
    @Before
    public void startInbox() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith("/config")) {
                    return new MockResponse().setBody("{\"inbox\": {\"enabled\": true, \"sync_time_limit_s\": 0}}");
                }
                // Config is matched first, so init still succeeds; once a test sets status to 500,
                // every later request fails, including the message list.
                if (status != 200) {
                    return new MockResponse().setResponseCode(status);
                }
                // Only the list call carries a query string; single-message paths end in
                // /messages/<id> and fall to the loop below.
                if (path.contains("/messages?")) {
                    return new MockResponse().setBody("{\"state_hash\": \"h\", \"notification\": " + state + "}");
                }
                // Only GETs for ids 1 and 2 are matched, so the PUTs for read and delete get the
                // plain {} below. For id 2 the body has title Offer 2, content <b>2</b>, phash p2
                // and read 1, which agrees with its entry in state.
                for (int id = 1; id <= 2; id++) {
                    if ("GET".equals(request.getMethod()) && path.endsWith("/messages/" + id)) {
                        if (bodies != null) {
                            // Index id - 1, so bodies[0] answers message 1 and bodies[1] answers
                            // message 2.
                            return new MockResponse().setBody(bodies[id - 1]);
                        }
                        return new MockResponse().setBody("{\"id\": " + id + ", \"title\": \"Offer " + id
                                + "\", \"content\": \"<b>" + id + "</b>\", \"phash\": \"p" + id + "\", \"read\": " + (id - 1)
                                + ", \"sent\": " + (1700000000 + id) + "}");
                    }
                }
                return new MockResponse().setBody("{}");
            }
        });
        init();
        inbox = PribeLix.getInstance().getInboxUtility();
    }

    /**
     * A failure completes the future with an AssertionError carrying the handler's text, so get()
     * throws ExecutionException, as the error test expects. The 10-second limit turns a handler
     * that is never called into a TimeoutException.
     */
    private List<InboxMessage> sync() throws Exception {
        CompletableFuture<List<InboxMessage>> result = new CompletableFuture<>();
        inbox.getMessagesFromPribeLix(new InboxMessagesResponseHandler() {
            @Override
            public void onSuccess(List<InboxMessage> messages) {
                result.complete(messages);
            }

            @Override
            public void onFailure(String error) {
                result.completeExceptionally(new AssertionError(error));
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * take already skips other paths; the loop also skips matching requests that are not PUTs,
     * such as a sync's GET of the same message.
     */
    private String put(String pathPart) throws InterruptedException {
        RecordedRequest request;
        do {
            request = take(pathPart);
        } while (!"PUT".equals(request.getMethod()));
        return request.getBody().readUtf8();
    }

    /**
     * Message 2 has the larger sent value, so it comes first; message 1 is the only one with read
     * 0, hence one unread.
     */
    @Test
    public void messagesAreFetchedFromTheServerAndListedNewestFirst() throws Exception {
        List<InboxMessage> messages = sync();

        assertEquals(2, messages.size());
        assertEquals("Offer 2", messages.get(0).getTitle());
        assertEquals("<b>1</b>", messages.get(1).getContent());
        assertEquals(2, inbox.getAll().size());
        assertEquals(1, inbox.getUnreadCount());
    }

    @Test
    public void openingAMessageMarksItReadOnTheServerAndLocally() throws Exception {
        // Index 1 is message 1, the unread one, given the newest-first order.
        InboxMessage unread = sync().get(1);

        inbox.openMessage(unread);

        assertEquals("{\"read\":true}", put("/messages/1"));
        // Events are sent form-encoded, so the type appears as an event_type=Read& pair.
        assertTrue(take("/events").getBody().readUtf8().contains("event_type=Read&"));
        assertTrue(unread.isReadStatus());
        assertEquals(0, inbox.getUnreadCount());
    }

    @Test
    public void aDeletedMessageIsDeletedOnTheServerAndNotFetchedAgain() throws Exception {
        InboxMessage first = sync().get(1);

        inbox.deleteMessageFromDB(first);
        assertEquals("{\"deleted\":true}", put("/messages/1"));
        assertEquals(1, inbox.getAll().size());

        // The server still lists it (the delete had not arrived): it is deleted again, not re-added.
        List<InboxMessage> messages = sync();
        assertEquals(1, messages.size());
        assertEquals(2, messages.get(0).getMessageId());
        // The second sync sends the delete for message 1 again, because the server still listed
        // it.
        assertEquals("{\"deleted\":true}", put("/messages/1"));
    }

    @Test
    public void aMessageGoneFromTheServerIsRemovedLocally() throws Exception {
        sync();
        // Message 1 is gone from the list and message 2 is read, so a correct removal leaves one
        // message and no unread.
        state = "[{\"id\": 2, \"read\": 1}]";

        List<InboxMessage> messages = sync();

        assertEquals(1, messages.size());
        assertEquals(0, inbox.getUnreadCount());
    }

    @Test
    public void unreadableMessagesAreLeftOutOfTheSync() throws Exception {
        // Message 1's body is not JSON and message 2's lacks every field but the title; neither
        // may enter the result.
        bodies = new String[]{"not json", "{\"title\": \"Offer 2\"}"};

        assertTrue(sync().isEmpty());
    }

    @Test
    public void serverErrorsAndUnreadableStatesAreReportedToTheHandler() throws Exception {
        // "0" is not an array, so the state cannot be read; the next check makes the list request
        // itself fail instead.
        state = "0";
        assertThrows(ExecutionException.class, this::sync);
        status = 500;
        assertThrows(ExecutionException.class, this::sync);
    }
}
