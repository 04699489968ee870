package com.app.voipengine;

/**
 * How long each phase of a call may last, in milliseconds. The server sends them in the CONNECT
 * and NOTIFY signals; a field it leaves out keeps its default.
 */
public class TimeOutSettings {
    /** Longest time without a PONG once the stream is published. */
    private long pongTimeOut = 15000;
    /** Caller: from MAKE_CALL to the CONNECT reply. */
    private long makeCallTimeOut = 30000;
    /** Caller: from CONNECT to RINGING. */
    private long connectTimeOut = 30000;
    /** Caller: from RINGING to STREAM_READY. */
    private long ringingTimeOut = 60000;
    /** Callee: from NOTIFY_RECEIVED to the user's answer. */
    private long receiverNoAnswer = 60000;
    /** Callee: from PICKUP to STREAM_READY. */
    private long pickupTimeOut = 30000;

    public TimeOutSettings() {
    }

    public long getPongTimeOut() {
        return pongTimeOut;
    }

    public long getMakeCallTimeOut() {
        return makeCallTimeOut;
    }

    public long getConnectTimeOut() {
        return connectTimeOut;
    }

    public long getRingingTimeOut() {
        return ringingTimeOut;
    }

    public long getReceiverNoAnswer() {
        return receiverNoAnswer;
    }

    public long getPickupTimeOut() {
        return pickupTimeOut;
    }
}
