package com.valtavo.ads.event;

/**
 * Posted when the unlock place's native ad screen is closed. Carries no data.
 */
public class AdCloseEvent {

    /**
     * Has no fields. Subscribers react only to the event's type.
     */
    public AdCloseEvent() {
    }
}
