/*
 * Runs one shell command on adbd per connection. shell sends a connect message, checks the reply,
 * opens a shell stream with local id 1, collects every write message while acknowledging each, and
 * closes once adbd sends its close. AdbMessage frames messages both ways, and isPortOpen only
 * tests that a TCP connect succeeds within the timeout.
 */
package store.q05.diag.dev

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.inject.Inject

/** Talks to this device's own adbd over TCP with the ADB wire protocol. */
class AdbClient @Inject constructor() {
    var host = "127.0.0.1"
    var port = 5555
    var timeoutMs = 3_000

    fun isPortOpen(): Boolean = try {
        Socket().use { it.connect(InetSocketAddress(host, port), timeoutMs) }
        true
    } catch (_: IOException) {
        false
    }

    /**
     * Connects, opens a shell:[command] stream, reads its output until adbd closes it, and closes.
     * Throws IOException when adbd can't be reached or asks for authorisation.
     */
    fun shell(command: String): String = Socket().use { socket ->
        socket.connect(InetSocketAddress(host, port), timeoutMs)
        // A read stalled longer than timeoutMs throws a SocketTimeoutException, an IOException,
        // instead of blocking.
        socket.soTimeout = timeoutMs
        val input = socket.getInputStream()
        val out = socket.getOutputStream()
        // The banner must be NUL-terminated; MAX_DATA announces 262144 bytes as the largest
        // payload accepted.
        AdbMessage(A_CNXN, VERSION, MAX_DATA, "host::\u0000".toByteArray()).write(out)
        val hello = AdbMessage.read(input)
        if (hello.command == A_AUTH) throw IOException("adbd asks for authorisation: allow this host on the device")
        if (hello.command != A_CNXN) throw IOException("unexpected adb reply ${hello.command}")
        AdbMessage(A_OPEN, LOCAL_ID, 0, "shell:$command\u0000".toByteArray()).write(out)
        val output = ByteArrayOutputStream()
        var msg = AdbMessage.read(input)
        while (msg.command != A_CLSE) {
            // Messages other than writes, such as okay, are skipped; each write is acknowledged
            // with our id and adbd's stream id from its arg0.
            if (msg.command == A_WRTE) {
                output.write(msg.data)
                AdbMessage(A_OKAY, LOCAL_ID, msg.arg0).write(out)
            }
            msg = AdbMessage.read(input)
        }
        // The closing message echoes the stream id that adbd sent in its own close.
        AdbMessage(A_CLSE, LOCAL_ID, msg.arg0).write(out)
        String(output.toByteArray(), Charsets.UTF_8)
    }

    companion object {
        const val A_CNXN = 0x4e584e43
        const val A_AUTH = 0x48545541
        const val A_OPEN = 0x4e45504f
        const val A_OKAY = 0x59414b4f
        const val A_WRTE = 0x45545257
        const val A_CLSE = 0x45534c43
        const val VERSION = 0x01000000
        const val MAX_DATA = 256 * 1024
        private const val LOCAL_ID = 1
    }
}

/** One ADB message: a 24-byte little-endian header (command, two args, length, byte sum, magic) and its data. */
class AdbMessage(val command: Int, val arg0: Int, val arg1: Int, val data: ByteArray = ByteArray(0)) {
    fun write(out: OutputStream) {
        // The checksum is the sum of unsigned data bytes, e.g. "ok" gives 111 + 107 = 218, and the
        // last int is the command's bitwise complement.
        val header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(command).putInt(arg0).putInt(arg1).putInt(data.size)
            .putInt(data.sumOf { it.toInt() and 0xFF }).putInt(command.inv())
        out.write(header.array())
        out.write(data)
        out.flush()
    }

    companion object {
        fun read(input: InputStream): AdbMessage {
            val stream = DataInputStream(input)
            val header = ByteArray(24).also { stream.readFully(it) }
            val buf = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
            val command = buf.int
            val arg0 = buf.int
            val arg1 = buf.int
            // The fourth header int is the data length; the last eight header bytes are read but
            // not used.
            val data = ByteArray(buf.int).also { stream.readFully(it) }
            return AdbMessage(command, arg0, arg1, data)
        }
    }
}
