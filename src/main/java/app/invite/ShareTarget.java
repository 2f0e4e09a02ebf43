/*
 * Empty Retrofit service interface; ShortLinkManager creates an implementation of it, but it
 * declares no calls.
 */
package app.invite;

interface ShareTarget {
}
