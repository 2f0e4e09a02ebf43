/*
 * Drives the comments screen of one photo under Robolectric. seed resets the store, adds three
 * users and signs in as "me". It then gives ann's photo 25 comments, by ann at even indexes and by
 * bob.k at odd ones, a minute apart from T0. open builds and settles the activity, and list, row,
 * text and state read the recycler, its rows and each row's posting state, which state works out
 * from which views are visible.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garveno.client.global.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.support.IntentFactory;
import server.PhotoService;

/**
 * The comments of a photo: pages going back in time, posting with its pending, sent and failed states, and links.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * A fixed base time keeps comment times and their order the same on every run; comment i is
     * posted at T0 + i minutes.
     */
    private static final long T0 = 1500000000000L;
    private String photo;

    @Before
    public void seed() throws Exception {
        StartApp.server();
        PhotoService.reset();
        PhotoService.addUser("me", "Me");
        PhotoService.addUser("ann", "Ann");
        PhotoService.addUser("bob.k", "Bob");
        AppSession.INSTANCE.setAuthToken("me");
        AppSession.INSTANCE.setUserId("me");
        photo = PhotoService.addPhoto("ann", "lunch", 48.86, 2.35, new byte[] {1}, T0);
        for (int i = 0; i < 25; i++) {
            // Comment 24, the newest, and comment 0, the oldest, are both ann's; comment 1 is
            // bob.k's and shows as "Bob".
            PhotoService.addComment(photo, i % 2 == 0 ? "ann" : "bob.k", "comment " + i, T0 + i * 60000L);
        }
    }

    private PhotoCommentsActivity open() throws Exception {
        PhotoCommentsActivity activity = Robolectric.buildActivity(PhotoCommentsActivity.class,
                IntentFactory.photoCommentsIntent(RuntimeEnvironment.getApplication(), photo)).setup().get();
        StartApp.settle();
        return activity;
    }

    private static RecyclerView list(PhotoCommentsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.comments_recycler);
    }

    private static View row(PhotoCommentsActivity activity, int position) throws Exception {
        return StartApp.row(list(activity), position);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.comment_span_text)).getText().toString();
    }

    /** "pending", "sent" or "failed", as the row shows it. */
    private static String state(View row) {
        // A hidden post container means the comment went through; otherwise the failed marker
        // decides between failed and pending.
        if (row.findViewById(R.id.post_container).getVisibility() != View.VISIBLE) {
            return "sent";
        }
        return row.findViewById(R.id.comment_post_failed).getVisibility() == View.VISIBLE ? "failed" : "pending";
    }

    @Test
    public void theNewestShowsAtTheBottomAndOlderPagesComeOnScrolling() throws Exception {
        // A comment the server sends incomplete is left out.
        PhotoService.addComment(photo, "ann", null, T0 + 30 * 60000L);
        PhotoCommentsActivity activity = open();
        // The first page holds 19 rows, and the comment with null text is not among them.
        assertEquals(19, list(activity).getAdapter().getItemCount());
        View newest = row(activity, 0);
        assertEquals("Ann comment 24", text(newest));
        // Position 0 is the newest comment yet sits lower on screen than position 1, so the list
        // runs from the bottom up.
        assertTrue(newest.getTop() > row(activity, 1).getTop());

        // Asking for row 18, the last one on the first page, loads the older page, which brings
        // the count to all 25 seeded comments.
        row(activity, 18);
        assertEquals(25, list(activity).getAdapter().getItemCount());
        assertEquals("Bob comment 1", text(row(activity, 23)));
        assertEquals("Ann comment 0", text(row(activity, 24)));
    }

    @Test
    public void aTypedCommentIsPendingThenSentARefusedOneFailsAndATapRetriesAndAnEmptyOneIsNotSent() throws Exception {
        PhotoCommentsActivity activity = open();
        EditText input = (EditText) activity.findViewById(R.id.comment_input_edit_text);
        View send = activity.findViewById(R.id.comment_send_button);
        // The send button stays disabled while the input is empty.
        assertFalse(send.isEnabled());

        input.setText("so good");
        assertTrue(send.isEnabled());
        // Holding the store's lock keeps the server from answering.
        synchronized (PhotoService.class) {
            // Inside the lock the main looper is idled, so the row already shows the comment as
            // pending, with the sender's name before " so good", and the input is cleared.
            send.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", input.getText().toString());
            assertTrue(text(row(activity, 0)).endsWith(" so good"));
            assertEquals("pending", state(row(activity, 0)));
        }
        StartApp.settle();
        assertEquals("sent", state(row(activity, 0)));
        // Once the lock is released, the server stores the comment at index 25, right after the 25
        // seeded ones.
        assertEquals("so good", PhotoService.photo(photo).comments.get(25).commentText);

        // The server refuses a user it doesn't know; once it knows them, a tap on "failed" sends it again.
        AppSession.INSTANCE.setAuthToken("newbie");
        AppSession.INSTANCE.setUserId("newbie");
        input.setText("hello");
        // The keyboard's send action takes the same path as the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        StartApp.settle();
        assertEquals("failed", state(row(activity, 0)));
        // The refusal leaves the store at 26 comments.
        assertEquals(26, PhotoService.photo(photo).comments.size());
        PhotoService.addUser("newbie", "Newbie");
        // Tapping the failed marker sends the comment again, and it lands at index 26 under
        // newbie.
        row(activity, 0).findViewById(R.id.comment_post_failed).performClick();
        StartApp.settle();
        assertEquals("sent", state(row(activity, 0)));
        assertEquals("newbie", PhotoService.photo(photo).comments.get(26).sender);

        input.setText("");
        assertFalse(send.isEnabled());
        // An empty input is not sent even from the keyboard, so the store stays at 27.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        StartApp.settle();
        assertEquals(22, list(activity).getAdapter().getItemCount());
        assertEquals(27, PhotoService.photo(photo).comments.size());
    }

    @Test
    public void theNameTheAvatarAHashtagAndAMentionOpenTheirTargets() throws Exception {
        // The name "Ann" is put before the text, so the spans start at 0 for the name and at 12
        // for "#bread" ("Ann " is 4 characters and "try the " is 8 more); the "@Bob.K" span starts
        // later.
        PhotoService.addComment(photo, "ann", "try the #bread, @Bob.K", T0 + 30 * 60000L);
        PhotoCommentsActivity activity = open();
        View row = row(activity, 0);
        TextView text = (TextView) row.findViewById(R.id.comment_span_text);
        assertEquals("Ann try the #bread, @Bob.K", text.getText().toString());

        Spanned spanned = (Spanned) text.getText();
        String[] targets = new String[3];
        // Each span is clicked, and the activity it starts is filed by the span's start offset.
        // The hashtag span reports its query and query type; the others report the author extra.
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            int at = spanned.getSpanStart(link);
            link.onClick(text);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            targets[at == 0 ? 0 : at == 12 ? 1 : 2] = opened.getComponent().getShortClassName() + " "
                    + (at == 12 ? opened.getStringExtra("query") + " " + opened.getSerializableExtra("extra_query_type")
                    : opened.getStringExtra("bundle_author_id_key"));
        }
        assertEquals(".UserProfileActivity ann", targets[0]);
        assertEquals(".SearchResultsActivity bread HASHTAG", targets[1]);
        // The mention "@Bob.K" opens the lowercase handle bob.k.
        assertEquals(".UserProfileActivity bob.k", targets[2]);

        // The avatar also opens ann's profile.
        row.findViewById(R.id.comment_avatar).performClick();
        assertEquals("ann", shadowOf(activity).getNextStartedActivity().getStringExtra("bundle_author_id_key"));
    }
}
