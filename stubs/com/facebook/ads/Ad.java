package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad: what its listeners are told about (no ad network here).
 */
public interface Ad {

    void destroy();
}
