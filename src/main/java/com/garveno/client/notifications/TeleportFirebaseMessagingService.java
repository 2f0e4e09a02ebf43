/*
 * Receives Firebase data messages and routes each one by its push type string to the matching
 * dispatcher handler. The JSON body is first decoded into the corresponding push-body class.
 * Messages without data, a type, or a body are dropped, and unknown types or bodies that fail to
 * parse produce no notification.
 */
package com.garveno.client.notifications;

import json.JsonException;
import json.JsonMapper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.uteleport.wire.push.CommentMentionPushBody;
import com.uteleport.wire.push.ContentMentionPushBody;
import com.uteleport.wire.push.NewCommentPushBody;
import com.uteleport.wire.push.NewFollowerPushBody;
import com.uteleport.wire.push.NewLikePushBody;

import java.util.Map;

/**
 * - Receives the push message sent from server
 */
public class TeleportFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data map is read, so a message with an empty data map is ignored.
        if (message.getData().size() > 0) {
            Map<String, String> map = message.getData();
            // Both the type and the body are read from fixed keys in the data map; either may be
            // missing and arrive as null.
            handlePush(map.get("UTeleportPushType"), map.get("UTeleportPushBody"));
        }
    }

    private void handlePush(final String pushType, final String pushBody) {
        // A switch on a null string would throw a NullPointerException, so a missing type is
        // rejected here.
        if (pushType == null) {
            return;
        }

        if (pushBody == null) {
            return;
        }

        // A new mapper is created for each push; every case uses it to decode into its own body
        // class.
        JsonMapper jsonParser = new JsonMapper();
        // A JsonException from any case is caught and discarded, so a malformed body produces no
        // notification and no error.
        try {
            // A type not matched by any case falls through the switch and is silently ignored.
            switch(pushType) {
                case "newFollower":
                    NewFollowerPushBody followerBody = jsonParser.fromJson(pushBody,
                            NewFollowerPushBody.class);
                    NotificationDispatcher.INSTANCE.showNewFollower(this, followerBody);
                    break;
                case "newComment":
                    NewCommentPushBody commentBody = jsonParser.fromJson(pushBody,
                            NewCommentPushBody.class);
                    NotificationDispatcher.INSTANCE.showNewComment(this, commentBody);
                    break;
                case "newLike":
                    NewLikePushBody likeBody = jsonParser.fromJson(pushBody, NewLikePushBody.class);
                    NotificationDispatcher.INSTANCE.showNewLike(this, likeBody);
                    break;
                case "contentMention":
                    ContentMentionPushBody mentionBody = jsonParser.fromJson(pushBody,
                            ContentMentionPushBody.class);
                    NotificationDispatcher.INSTANCE.showContentMention(this, mentionBody);
                    break;
                case "commentMention":
                    CommentMentionPushBody commentMentionBody = jsonParser.fromJson(pushBody,
                            CommentMentionPushBody.class);
                    NotificationDispatcher.INSTANCE.showCommentMention(this, commentMentionBody);
                    break;
            }
        } catch(JsonException e) {
        }
    }
}
