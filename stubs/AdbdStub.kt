/*
 * Stand-in for the device's own adbd: speaks enough of the ADB wire protocol on 127.0.0.1 for
 * AdbClient (CNXN, or AUTH when [askAuth]; OPEN of a shell: service, answered with OKAY and CLSE).
 * It runs nothing: it records each shell command it gets in [commands].
 */
package store.q05.diag.stubs

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import store.q05.diag.dev.AdbClient
import store.q05.diag.dev.AdbMessage

class AdbdStub : AutoCloseable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort
    val commands = CopyOnWriteArrayList<String>()
    var askAuth = false

    init {
        thread(isDaemon = true, name = "adbd-stub") {
            while (true) {
                val socket = try { server.accept() } catch (_: IOException) { break }
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    private fun serve(socket: Socket) = socket.use {
        val input = it.getInputStream()
        val out = it.getOutputStream()
        try {
            while (true) {
                val msg = AdbMessage.read(input)
                // Any other message, such as the client's reply to AUTH or its OKAY, is ignored,
                // so with askAuth the handshake never completes; real adbd checks the signed token
                // and answers CNXN once it accepts the key.
                when (msg.command) {
                    AdbClient.A_CNXN -> if (askAuth) {
                        AdbMessage(AdbClient.A_AUTH, 1, 0, ByteArray(20)).write(out)
                    } else {
                        AdbMessage(AdbClient.A_CNXN, AdbClient.VERSION, AdbClient.MAX_DATA, "device::\u0000".toByteArray()).write(out)
                    }
                    AdbClient.A_OPEN -> {
                        commands += String(msg.data).trimEnd('\u0000').removePrefix("shell:")
                        AdbMessage(AdbClient.A_OKAY, STREAM_ID, msg.arg0).write(out)
                        AdbMessage(AdbClient.A_CLSE, STREAM_ID, msg.arg0).write(out)
                    }
                }
            }
        } catch (_: IOException) {
        }
    }

    override fun close() = server.close()

    private companion object {
        const val STREAM_ID = 7
    }
}
