package com.zx.smartring

import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Starts stubs/smartring_server.py once on a free port and points smartring.api.base at it.
 */
object StandInServer {
    /**
     * Lines arrive in order. Each poll consumes one line, so a line read once is gone for later
     * calls.
     */
    private val output = LinkedBlockingQueue<String>()

    private val base: String by lazy {
        // Passes port 0; the real address comes back in the first output line.
        val process = ProcessBuilder("python3", File("stubs/smartring_server.py").absolutePath, "0")
            .redirectErrorStream(true)
            .start()
        // Destroys the process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // A daemon thread, so the reader does not keep the JVM alive.
        Thread {
            process.inputStream.bufferedReader().forEachLine { output.put(it) }
        }.apply { isDaemon = true }.start()
        // The text after "listening on " becomes the base. If that phrase is missing, the whole
        // line is used.
        val first = output.poll(20, TimeUnit.SECONDS) ?: error("the stand-in did not start")
        first.substringAfter("listening on ")
    }

    fun use() {
        // The first call blocks for up to 20 seconds while the server starts.
        System.setProperty("smartring.api.base", base)
    }

    /**
     * The code the stand-in printed in place of mailing it.
     */
    fun emailCode(purpose: String, email: String): String {
        // Lines that do not match are skipped and lost to later calls. The loop fails after 10
        // seconds with no new line.
        while (true) {
            val line = output.poll(10, TimeUnit.SECONDS) ?: error("no $purpose code for $email")
            if (line.startsWith("email code $purpose $email ")) return line.substringAfterLast(' ')
        }
    }
}
