/*
 * Turns a VoIPSession into an outgoing Signal, serializes it with Gson and passes the JSON text to
 * the VoIPSignalListener. Incoming text goes the other way: it is parsed into a Signal and handed,
 * by its type, to the SignalReceiver given with that call. The receiver is not stored, but the
 * listener is, and it must be set before sending. Otherwise the signal is only logged and is lost,
 * because nothing is queued.
 */
package com.app.voipengine;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Writes and reads the call signals. Each signal is one JSON object (see Signal) whose "type" is
 * one of the constants below. The app sends MAKE_CALL, NOTIFY_RECEIVED, PICKUP, CANCEL, DECLINE,
 * END, RECONNECT, PUBLISH_STREAM and PING; the server sends CONNECT, NOTIFY, RINGING,
 * STREAM_READY, PONG and STATE_END.
 */
public class SignalManager {
    /**
     * These strings are the literal "type" values written into the JSON. The outgoing ones are
     * never matched by parseMessage.
     */
    private static final String MAKE_CALL = "MAKE_CALL";
    private static final String NOTIFY_RECEIVED = "NOTIFY_RECEIVED";
    private static final String PICKUP = "PICKUP";
    private static final String CANCEL = "CANCEL";
    private static final String DECLINE = "DECLINE";
    private static final String END = "END";
    private static final String RECONNECT = "RECONNECT";
    private static final String PUBLISH_STREAM = "PUBLISH_STREAM";
    private static final String PING = "PING";

    /**
     * Only these six types reach a SignalReceiver method. Any other value, including the outgoing
     * types above, falls to the default branch.
     */
    private static final String CONNECT = "CONNECT";
    private static final String NOTIFY = "NOTIFY";
    private static final String RINGING = "RINGING";
    private static final String STREAM_READY = "STREAM_READY";
    private static final String PONG = "PONG";
    private static final String STATE_END = "STATE_END";

    /**
     * One Gson instance is shared by every send and parse. By default Gson omits null fields, so
     * the unused name fields are left out. The int code is always written, as 0 unless setEnd set
     * it.
     */
    private final Gson gson = new Gson();
    private VoIPSignalListener voIPSignalListener;

    public void setVoIPSignalListener(VoIPSignalListener voIPSignalListener) {
        this.voIPSignalListener = voIPSignalListener;
    }

    /**
     * The only signal that carries the names; the server passes the caller's on to the callee.
     */
    public void sendMakeCallMessage(VoIPSession session) {
        Signal signal = new Signal(MAKE_CALL, session);
        // Only this signal carries the names. Every other signal leaves them null, so they are
        // absent from its JSON.
        signal.setNames(session.getCallerName(), session.getCalleeName());
        send(signal);
    }

    public void sendNotifyReceivedMessage(VoIPSession session) {
        send(new Signal(NOTIFY_RECEIVED, session));
    }

    public void sendPickupMessage(VoIPSession session) {
        send(new Signal(PICKUP, session));
    }

    public void sendCancelCallMessage(VoIPSession session) {
        send(new Signal(CANCEL, session));
    }

    public void sendDeclineCallMessage(VoIPSession session) {
        send(new Signal(DECLINE, session));
    }

    public void sendEndCallMessage(VoIPSession session, int code, String reason) {
        Signal signal = new Signal(END, session);
        // Only END sets code and reason. Other outgoing signals send code 0 and no reason.
        signal.setEnd(code, reason);
        send(signal);
    }

    public void sendReconnectMessage(VoIPSession session) {
        send(new Signal(RECONNECT, session));
    }

    public void sendPublishStreamMessage(VoIPSession session) {
        send(new Signal(PUBLISH_STREAM, session));
    }

    public void sendPingMessage(VoIPSession session) {
        send(new Signal(PING, session));
    }

    /**
     * Text that is not a signal, and signal types the app does not receive, are logged and
     * dropped.
     */
    public void parseMessage(String message, SignalReceiver signalReceiver) {
        Signal signal;
        try {
            // Malformed text throws a JsonSyntaxException, a subclass of JsonParseException, and
            // is caught here. Gson returns null for empty input, which the check below catches.
            // Fields the Signal class lacks are ignored.
            signal = gson.fromJson(message, Signal.class);
        } catch (JsonParseException e) {
            VoIPLog.e("Signal is not JSON");
            return;
        }
        if (signal == null || signal.getType() == null) {
            VoIPLog.e("Signal without type");
            return;
        }
        // String matching is exact and case-sensitive, so a signal of type "notify" is logged as
        // unknown.
        switch (signal.getType()) {
            case CONNECT:
                signalReceiver.onReceiveConnectMessage(signal);
                break;
            case NOTIFY:
                signalReceiver.onReceiveNotifyMessage(signal);
                break;
            case RINGING:
                signalReceiver.onReceiveRingingMessage(signal);
                break;
            case STREAM_READY:
                signalReceiver.onReceiveStreamReadyMessage(signal);
                break;
            case PONG:
                signalReceiver.onReceivePongMessage(signal);
                break;
            case STATE_END:
                signalReceiver.onReceiveStateEndMessage(signal);
                break;
            default:
                VoIPLog.e("Unknown signal " + signal.getType());
        }
    }

    private void send(Signal signal) {
        if (voIPSignalListener != null) {
            voIPSignalListener.onSendSignal(gson.toJson(signal));
        } else {
            VoIPLog.e("No signal listener");
        }
    }
}
