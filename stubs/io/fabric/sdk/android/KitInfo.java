package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's KitInfo, a kit listed in an app registration. Only the type is used.
 */
public final class KitInfo {
}
