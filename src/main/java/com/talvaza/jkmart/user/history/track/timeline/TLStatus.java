/*
 * State of one timeline step; TLAdapter chooses the marker icon from it.
 */
package com.talvaza.jkmart.user.history.track.timeline;

public enum TLStatus {
    COMPLETED,
    ACTIVE,
    INACTIVE;
}
