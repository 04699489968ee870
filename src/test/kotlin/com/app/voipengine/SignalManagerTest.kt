package com.app.voipengine

import android.app.Application
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignalManagerTest {

    private class Recorder : SignalReceiver {
        val received = mutableListOf<Pair<String, Signal>>()
        override fun onReceiveConnectMessage(signal: Signal) { received += "CONNECT" to signal }
        override fun onReceiveNotifyMessage(signal: Signal) { received += "NOTIFY" to signal }
        override fun onReceiveRingingMessage(signal: Signal) { received += "RINGING" to signal }
        override fun onReceiveStreamReadyMessage(signal: Signal) { received += "STREAM_READY" to signal }
        override fun onReceivePongMessage(signal: Signal) { received += "PONG" to signal }
        override fun onReceiveStateEndMessage(signal: Signal) { received += "STATE_END" to signal }
    }

    @Test
    fun eachServerSignalReachesItsReceiverWithItsFields() {
        val recorder = Recorder()
        val manager = SignalManager()
        manager.parseMessage("""{"type":"CONNECT","sessionId":"s1","tokenId":"t1","timeoutSettings":{"pongTimeOut":9000}}""", recorder)
        manager.parseMessage("""{"type":"NOTIFY","sessionId":"s1","tokenId":"t2","caller":"1","callee":"2","callerName":"Ann","callType":"VIDEO"}""", recorder)
        manager.parseMessage("""{"type":"RINGING","sessionId":"s1"}""", recorder)
        manager.parseMessage("""{"type":"STREAM_READY","sessionId":"s1"}""", recorder)
        manager.parseMessage("""{"type":"PONG","sessionId":"s1"}""", recorder)
        manager.parseMessage("""{"type":"STATE_END","sessionId":"s1","code":4,"reason":"CALLEE_DECLINE"}""", recorder)

        assertEquals(listOf("CONNECT", "NOTIFY", "RINGING", "STREAM_READY", "PONG", "STATE_END"), recorder.received.map { it.first })
        val connect = recorder.received[0].second
        assertEquals("t1", connect.tokenId)
        // A time-out the server leaves out keeps its default.
        assertEquals(9000L, connect.timeoutSettings.pongTimeOut)
        assertEquals(TimeOutSettings().makeCallTimeOut, connect.timeoutSettings.makeCallTimeOut)
        val notify = recorder.received[1].second
        assertEquals(CallType.VIDEO, CallType.valueOf(notify.callType))
        assertEquals("Ann", notify.callerName)
        assertEquals("1", notify.caller)
        val end = recorder.received[5].second
        assertEquals(4, end.code)
        assertEquals("CALLEE_DECLINE", end.reason)
    }

    @Test
    fun textThatIsNoServerSignalIsDropped() {
        val recorder = Recorder()
        val manager = SignalManager()
        manager.parseMessage("not json", recorder)
        manager.parseMessage("""{"sessionId":"s1"}""", recorder)
        manager.parseMessage("""{"type":"PING","sessionId":"s1"}""", recorder)
        assertTrue(recorder.received.isEmpty())
    }

    @Test
    fun outgoingSignalsNameTheCallAndItsSides() {
        val sent = mutableListOf<String>()
        val manager = SignalManager()
        manager.setVoIPSignalListener { sent += it }
        val session = VoIPSession("1", "2", "Ann", "Bob", CallType.VOICE, AudioOutputManager(RuntimeEnvironment.getApplication()))

        manager.sendMakeCallMessage(session)
        session.sessionId = "s1"
        manager.sendEndCallMessage(session, 5, "APP_PING_PONG_TIMEOUT")

        val makeCall = JsonParser.parseString(sent[0]).asJsonObject
        assertEquals("MAKE_CALL", makeCall["type"].asString)
        assertEquals("1", makeCall["caller"].asString)
        assertEquals("2", makeCall["callee"].asString)
        assertEquals("Ann", makeCall["callerName"].asString)
        assertEquals("VOICE", makeCall["callType"].asString)
        // Before the server's CONNECT the call has no session id.
        assertNull(makeCall["sessionId"])
        val end = JsonParser.parseString(sent[1]).asJsonObject
        assertEquals("END", end["type"].asString)
        assertEquals("s1", end["sessionId"].asString)
        assertEquals(5, end["code"].asInt)
        assertEquals("APP_PING_PONG_TIMEOUT", end["reason"].asString)
    }
}
