/*
 * Holds the push bodies received for one grouped notification, together with its large icon.
 * Subclasses turn the latest body and the body count into the tag, id, text and tap intent. The
 * dispatcher reads these again each time it reposts the group, so the shown notification always
 * reflects the newest push.
 */
package com.garveno.client.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.garveno.client.R;
import com.uteleport.wire.push.PushBody;

import java.util.ArrayList;

/**
 * Keep track of grouped notifications
 */
public abstract class AggregatedNotification {

    private Bitmap icon;
    /**
     * Bodies are kept in arrival order and grow by one with each addBody; latestBody and bodyCount
     * both read this list.
     */
    protected final ArrayList<PushBody> pushBodies = new ArrayList<PushBody>();

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    /**
     * The last body added. This throws on an empty list, so call it only after addBody.
     */
    protected PushBody latestBody() {
        return pushBodies.get(pushBodies.size() - 1);
    }

    protected int bodyCount() {
        return pushBodies.size();
    }

    protected void addBody(PushBody body) {
        pushBodies.add(body);
    }

    abstract protected String getTag();

    /**
     * Defaults to the app name as the title; neither subclass shown overrides it.
     */
    protected String getTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    abstract protected String getBody(Context context);

    abstract protected int getId();

    abstract protected PendingIntent getContentIntent(Context context);
}
