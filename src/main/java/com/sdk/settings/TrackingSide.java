/*
 * Enum naming two tracking sides, client side and server side.
 */
package com.sdk.settings;

public enum TrackingSide {
    CLIENT_SIDE,

    SERVER_SIDE,
}
