package com.valtavo.ads.event;

/**
 * Posted after a refreshed ads config has been stored and reloaded. Carries no data.
 */
public class AdsConfigRefreshedEvent {

    /**
     * Has no fields. The event's type alone is the signal.
     */
    public AdsConfigRefreshedEvent() {
    }
}
