package store.q05.diag.ssh

import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.direct.Session

/**
 * A live SSH connection carrying N parallel command sessions. [close]
 * closes every channel and then the underlying SSHClient.
 *
 * NOT thread-safe. Callers must serialise concurrent access.
 */
class SshStream(
    private val client: SSHClient,
    private val commands: List<String>,
    private val channels: List<Session.Command>,
) : AutoCloseable {

    /**
     * Drains whichever open channels have data waiting. Returns a pair of
     * (commandIndex, bytesRead) for every channel that had unread data;
     * channels without data are left out.
     */
    fun poll(): List<Pair<Int, ByteArray>> = buildList {
        for (idx in channels.indices) {
            val ch = channels[idx]
            if (!ch.isOpen) continue
            // available() keeps poll non-blocking. Channels without buffered data are skipped.
            val avail = ch.inputStream.available()
            if (avail > 0) {
                // At most 8 KiB is read per channel per poll. The rest comes on later polls.
                val buf = ByteArray(avail.coerceAtMost(8 * 1024))
                val n = ch.inputStream.read(buf, 0, buf.size)
                // copyOf(n) trims the buffer when read returns fewer bytes.
                if (n > 0) add(idx to buf.copyOf(n))
            }
        }
    }

    val isOpen: Boolean
        get() = client.isConnected && channels.any { it.isOpen }

    fun commandAt(index: Int): String = commands[index]

    override fun close() {
        // Channels close before the client. Each failure is swallowed so the rest still close.
        for (ch in channels) try { ch.close() } catch (_: Exception) {}
        try { client.close() } catch (_: Exception) {}
    }
}
