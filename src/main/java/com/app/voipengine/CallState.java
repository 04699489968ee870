package com.app.voipengine;

/**
 * States of one call, in the order VoIPEngine reports them: the caller goes OUTGOING_INIT,
 * OUTGOING_PROGRESS, OUTGOING_RINGING; the callee INCOMING_RECEIVED, INCOMING_PICKUP; both then
 * STREAM_READY, STREAM_PUBLISHED, and at the end STREAM_END and, for a call whose session had
 * connected, STREAM_DESTROYED.
 */
public enum CallState {
    OUTGOING_INIT,
    OUTGOING_PROGRESS,
    OUTGOING_RINGING,
    INCOMING_RECEIVED,
    INCOMING_PICKUP,
    STREAM_READY,
    STREAM_PUBLISHED,
    STREAM_END,
    STREAM_DESTROYED
}
