/*
 * Groups new-like pushes for one piece of content into a single notification. Unlike the comment
 * grouping, its count comes from the like total carried in the newest push. The id and tap intent
 * are derived from that push's content id.
 */
package com.garveno.client.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.garveno.client.R;
import com.uteleport.wire.push.NewLikePushBody;
import com.uteleport.wire.push.PushBody;

import app.support.IntentFactory;
import search.SearchHistory;

/**
 * - Aggregates new like notifications together
 */
public final class NewLikeNotification extends AggregatedNotification {

    /**
     * Overwritten on every addBody, so it holds the total from the most recently added push rather
     * than a running sum.
     */
    private int totalLikes = 0;

    @Override
    protected int getId() {
        return ((NewLikePushBody)latestBody()).getContentId().hashCode();
    }

    @Override
    protected void addBody(PushBody body) {
        super.addBody(body);
        // The cast assumes only like bodies are added; the dispatcher adds them only to aggregates
        // it created under a like key.
        totalLikes = ((NewLikePushBody)body).getTotalLikes();
    }

    @Override
    protected String getBody(Context context) {
        String liker = SearchHistory.formatHandle(
                ((NewLikePushBody)latestBody()).getLikerUserHandle());
        // The server total includes the latest liker, so one is subtracted for the others. For
        // example, a total of 4 shows the liker plus 3; a total of 1 or 0 uses the single-liker
        // text.
        if (totalLikes > 1) {
            return context.getString(R.string.notification_new_like_body_aggregate, liker,
                    totalLikes - 1);
        }

        return context.getString(R.string.notification_new_like_body, liker);
    }

    protected String getContentId() {
        return ((NewLikePushBody)latestBody()).getContentId();
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = IntentFactory.singlePhotoIntent(context, getContentId());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        // The request code equals the notification id, so FLAG_UPDATE_CURRENT refreshes the same
        // PendingIntent on each repost.
        return stackBuilder.getPendingIntent(getId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected String getTag() {
        return "NewLikeTag";
    }
}
