package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's AdMobAdapter: the key under which a request carries AdMob's own extras
 * (no ad network here).
 */
public class AdMobAdapter {
}
