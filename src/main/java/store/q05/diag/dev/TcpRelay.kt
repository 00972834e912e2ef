/*
 * Forwards TCP connections. start opens the listener and an accept thread; each accepted socket
 * gets a pipe thread that connects to the target and copies both ways; stop closes the listener
 * and every piped socket. The open set and the connections count are shared across these threads,
 * while start and stop lock on the relay.
 */
package store.q05.diag.dev

import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import javax.inject.Inject
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Listens on a local port and pipes each connection to a target host and port. */
class TcpRelay @Inject constructor() {
    private var server: ServerSocket? = null
    private val open = Collections.synchronizedSet(mutableSetOf<Socket>())
    private val _connections = MutableStateFlow(0)

    /** Connections piped right now. */
    val connections: StateFlow<Int> = _connections

    @Synchronized
    fun start(localPort: Int, host: String, port: Int) {
        // A second start fails here; stop sets server back to null, so start works again after it.
        if (server != null) throw IOException("forward already running")
        // A port already in use throws here, leaving server null.
        val listener = ServerSocket(localPort)
        server = listener
        thread(isDaemon = true, name = "relay-accept") {
            while (true) {
                // accept throws once stop closes the listener, which ends this thread.
                val client = try { listener.accept() } catch (_: IOException) { break }
                thread(isDaemon = true, name = "relay") { pipe(client, host, port) }
            }
        }
    }

    /** Closes the listener and every open connection. */
    @Synchronized
    fun stop() {
        server?.close()
        server = null
        // The set is copied under its own lock, as iterating a synchronized set requires, and the
        // sockets are closed outside it.
        synchronized(open) { open.toList() }.forEach { it.close() }
    }

    private fun pipe(client: Socket, host: String, port: Int) {
        try {
            client.use {
                Socket(host, port).use { target ->
                    open += client
                    _connections.value = open.size
                    val back = thread(isDaemon = true, name = "relay-back") { copy(target, client) }
                    copy(client, target)
                    // Whichever direction ends first closes both sockets, so the other copy fails
                    // and ends too.
                    back.join()
                }
            }
        } catch (_: IOException) {
        } finally {
            // Also runs when the target connect fails, then only republishing the count.
            open -= client
            _connections.value = open.size
        }
    }

    /** Copies until one side ends, then closes both, so the other direction ends too. */
    private fun copy(from: Socket, to: Socket) {
        try {
            from.getInputStream().copyTo(to.getOutputStream())
        } catch (_: IOException) {
        }
        from.close()
        to.close()
    }
}
