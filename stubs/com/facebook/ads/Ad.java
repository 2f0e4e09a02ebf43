package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad: the type an ad listener is told about. */
public interface Ad {
}
