/*
 * Groups new-comment pushes for one piece of content into a single notification. Its id and tap
 * intent come from the content id of the latest body, and its text names the latest commenter plus
 * how many earlier pushes arrived.
 */
package com.garveno.client.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.garveno.client.R;
import com.uteleport.wire.push.NewCommentPushBody;

import app.support.IntentFactory;
import search.SearchHistory;

/**
 * - Aggregates new comment notifications
 */
public final class NewCommentNotification extends AggregatedNotification {

    @Override
    protected int getId() {
        // Every body in one aggregate shares a content id, because the dispatcher keys aggregates
        // by it. The id therefore stays the same as bodies are added, and each repost replaces the
        // earlier notification.
        return ((NewCommentPushBody)latestBody()).getContentId().hashCode();
    }

    @Override
    protected String getBody(Context context) {
        String commenter = SearchHistory.formatHandle(
                ((NewCommentPushBody)latestBody()).getCommenterUserHandle());
        // The count is the number of pushes received since the aggregate was created, not a server
        // total. For example, three comment pushes give the commenter plus 2 in the aggregate
        // string.
        int count = bodyCount();
        if (count > 1) {
            return context.getString(R.string.notification_new_comment_body_aggregate, commenter,
                    count - 1);
        }

        return context.getString(R.string.notification_new_comment_body, commenter);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = IntentFactory.singlePhotoIntent(context,
                ((NewCommentPushBody)latestBody()).getContentId());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        // Reusing the notification id as the request code with FLAG_UPDATE_CURRENT replaces the
        // extras of the earlier PendingIntent for this content instead of stacking a new one.
        return stackBuilder.getPendingIntent(getId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected String getTag() {
        return "NewCommentTag";
    }

}
