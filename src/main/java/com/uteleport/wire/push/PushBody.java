package com.uteleport.wire.push;

/**
 * The body of a push message, decoded from the JSON text in its "UTeleportPushBody" data key.
 */
public interface PushBody {
}
