/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.valtavo.base.event;

public class ConnectFailedEvent {
}
