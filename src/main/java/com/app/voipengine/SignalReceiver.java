package com.app.voipengine;

/**
 * Receives the signals the server sends, one method for each type.
 */
public interface SignalReceiver {
    /** To the caller: the call's session id, the caller's token and the time-outs. */
    void onReceiveConnectMessage(Signal signal);

    /** To the callee: an incoming call, with caller, type, session id, the callee's token and time-outs. */
    void onReceiveNotifyMessage(Signal signal);

    /** To the caller: the callee's phone rings. */
    void onReceiveRingingMessage(Signal signal);

    /** To both: the callee picked up, so both may publish. */
    void onReceiveStreamReadyMessage(Signal signal);

    /** The answer to a PING. */
    void onReceivePongMessage(Signal signal);

    /** The other side or the server ended the call, with code and reason. */
    void onReceiveStateEndMessage(Signal signal);
}
