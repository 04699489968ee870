/*
 * Makes the servers of stubs.server.StandInServer reachable before a test uses them. start returns
 * at once if the first port accepts a connection. Otherwise it launches a child JVM on this test's
 * class path and polls every 100 ms until all three ports accept. It throws if the child exits
 * first or a minute passes.
 */
package com.alvevel

import java.io.File
import java.io.IOException
import java.net.Socket

/**
 * Starts the stand-in servers of stubs/server (stubs.server.StandInServer) in a separate JVM,
 * unless they already listen, and waits until their ports answer. The process ends with this JVM.
 */
object StandIn {
    private val HOST = System.getProperty("standin.host", "127.0.0.1")
    private val PORTS = intArrayOf(9119, 9117, 9111)
    private const val START_TIMEOUT_MS = 60_000L

    private var process: Process? = null

    @Synchronized
    fun start() {
        // Only the first port is probed here, so a server already listening there counts as
        // running.
        if (listening(PORTS[0])) return
        val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val java = File(System.getProperty("java.home"), "bin/java").path
        val started = ProcessBuilder(java, "-Dstandin.host=$HOST", "-Dstandin.parent=${ProcessHandle.current().pid()}", "-cp", classPath, "stubs.server.StandInServer")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.INHERIT)
            .start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val deadline = System.currentTimeMillis() + START_TIMEOUT_MS
        while (!PORTS.all { listening(it) }) {
            // The message is built only when the check fails, that is once the child is no longer
            // alive, so exitValue does not throw.
            check(started.isAlive) { "the stand-in servers ended with code ${started.exitValue()}" }
            check(System.currentTimeMillis() < deadline) { "the stand-in servers did not answer in time" }
            Thread.sleep(100)
        }
    }

    private fun listening(port: Int): Boolean = try {
        Socket(HOST, port).use { true }
    } catch (e: IOException) {
        false
    }
}
