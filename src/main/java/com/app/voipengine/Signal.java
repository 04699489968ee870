package com.app.voipengine;

/**
 * One call signal. On the wire it is a JSON object (see SignalManager), for example
 * {"type":"NOTIFY","sessionId":"s1","tokenId":"t2","caller":"u1","callee":"u2","callerName":"Ann",
 * "callType":"VIDEO","code":0,"timeoutSettings":{"pongTimeOut":15000}}. Fields a signal does not
 * need are left out.
 */
public class Signal {
    private String type;
    private String sessionId;
    private String tokenId;
    private String caller;
    private String callee;
    private String callerName;
    private String calleeName;
    /** A CallType name. */
    private String callType;
    private int code;
    private String reason;
    private TimeOutSettings timeoutSettings;

    /** For Gson. */
    private Signal() {
    }

    /**
     * A signal about the given call, carrying its session id, both user ids and the call type.
     */
    Signal(String type, VoIPSession session) {
        this.type = type;
        this.sessionId = session.getSessionId();
        this.caller = session.getCaller();
        this.callee = session.getCallee();
        this.callType = session.getCallType() != null ? session.getCallType().name() : null;
    }

    String getType() {
        return type;
    }

    void setNames(String callerName, String calleeName) {
        this.callerName = callerName;
        this.calleeName = calleeName;
    }

    void setEnd(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTokenId() {
        return tokenId;
    }

    /**
     * Null when the server sent none; the session then uses the defaults.
     */
    public TimeOutSettings getTimeoutSettings() {
        return timeoutSettings;
    }

    public String getCallType() {
        return callType;
    }

    public String getCaller() {
        return caller;
    }

    public String getCallee() {
        return callee;
    }

    public String getCallerName() {
        return callerName;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
