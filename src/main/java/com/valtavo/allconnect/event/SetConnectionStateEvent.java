/*
 * Holds an AllStateService.ConnectState, which is reachable through the public field or the getter
 * and setter. The value stays null when the no-argument constructor is used.
 */
package com.valtavo.allconnect.event;

import com.valtavo.allconnect.service.AllStateService;

public class SetConnectionStateEvent {
    public AllStateService.ConnectState connectState;

    public SetConnectionStateEvent() {

    }

    public SetConnectionStateEvent(AllStateService.ConnectState state) {
        this.connectState = state;
    }


    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }
}
