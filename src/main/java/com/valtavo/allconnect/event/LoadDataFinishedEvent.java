/*
 * Marker class with no state; only the type itself matters.
 */
package com.valtavo.allconnect.event;

public class LoadDataFinishedEvent {


    public LoadDataFinishedEvent() {

    }

}
