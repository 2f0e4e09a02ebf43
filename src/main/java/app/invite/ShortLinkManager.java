/*
 * Holds the invite link used in share texts. It returns a link stored in AppPrefs or a built-in
 * default, and stores an inviter value under a separate key. Its Retrofit client, pointed at a
 * URL-shortener API, is built once when the enum constant initialises.
 */
package app.invite;

import app.prefs.AppPrefs;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the app invite link.
 */

public enum ShortLinkManager {

    INSTANCE;

    private final Retrofit client;
    private final ShareTarget service;

    ShortLinkManager () {
        this.client = new Retrofit.Builder().baseUrl("https://www.googleapis.com/urlshortener/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        this.service = client.create(ShareTarget.class);
    }

    public String getShortInviteLink() {
        String defaultInviteLink = "http://invite.example/dl/a";
        // The stored value wins; the default is returned only when no link has been saved under
        // this key.
        return AppPrefs.getString("short_invite_link_goog", defaultInviteLink);
    }

    public void saveInviterLink(String inviter) {
        AppPrefs.putString("share_invite_link_inviter", inviter);
    }

}
