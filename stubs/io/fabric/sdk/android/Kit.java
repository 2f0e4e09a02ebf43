package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Kit (io.fabric.sdk.android): a component that runs with an app context.
 */
public interface Kit {

    Context getContext();
}
