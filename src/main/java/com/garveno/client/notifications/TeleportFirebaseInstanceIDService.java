/*
 * Whenever the Firebase instance ID token is refreshed, reads the current token and passes it to
 * the dispatcher for registration with the server.
 */
package com.garveno.client.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * - When token refresh, attempts to register again
 */
public class TeleportFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null token, or a session that is not logged in, makes registerToken return without
        // sending anything.
        NotificationDispatcher.INSTANCE.registerToken(token);
    }
}
