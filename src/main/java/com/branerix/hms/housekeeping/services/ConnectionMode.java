/*
 * Names the two connection states, connected and disconnected.
 */
package com.branerix.hms.housekeeping.services;

public enum ConnectionMode {
    ConnectedMode,
    DisconnectedMode;
}
