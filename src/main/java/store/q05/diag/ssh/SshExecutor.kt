package store.q05.diag.ssh

import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.InputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout
import net.schmizz.sshj.Config
import net.schmizz.sshj.DefaultConfig
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.direct.Session

/**
 * Single place to execute commands over SSH. Opens a fresh connection per
 * operation.
 */
@Singleton
class SshExecutor @Inject constructor(
    val config: SshConfig,
) {
    /** Run [command] and return stdout. Throws [SshException] on non-zero or timeout. */
    suspend fun exec(command: String): String {
        return try {
            withTimeout(config.commandTimeoutMs.toLong()) {
                // runInterruptible lets the timeout interrupt the blocking sshj calls on the IO
                // thread. A plain blocking call would ignore the cancellation.
                runInterruptible(Dispatchers.IO) { doExec(command) }
            }
        } catch (e: TimeoutCancellationException) {
            // This converts the timeout into SshException, so callers see a failed command rather
            // than a cancellation of their own coroutine.
            throw SshException("SSH exec timed out: $command", e)
        }
    }

    /**
     * Open and immediately close a connection to surface auth/network failures as
     * a [ConnectivityResult].
     */
    suspend fun checkConnectivity(): ConnectivityResult {
        val started = System.currentTimeMillis()
        Log.i(TAG, "SSH check -> ${config.host}:${config.port} user=${config.user}")
        return try {
            withTimeout(config.connectTimeoutMs.toLong()) {
                runInterruptible(Dispatchers.IO) {
                    // The empty use{} closes right away. Success means connect and password auth
                    // both completed.
                    openClient().use { }
                }
            }
            val dur = System.currentTimeMillis() - started
            Log.i(TAG, "SSH check OK in ${dur}ms")
            ConnectivityResult.Success(dur)
        } catch (e: TimeoutCancellationException) {
            Log.w(TAG, "SSH check timeout (${config.connectTimeoutMs}ms)", e)
            ConnectivityResult.Failure(
                "SSH connectivity check timed out after ${config.connectTimeoutMs}ms",
            )
        } catch (e: SshException) {
            Log.w(TAG, "SSH check SshException: ${e.message}", e)
            ConnectivityResult.Failure("SSH connectivity check failed: ${e.message}")
        } catch (e: Exception) {
            Log.w(TAG, "SSH check Exception: ${e.javaClass.name}: ${e.message}", e)
            ConnectivityResult.Failure("SSH connectivity check failed: ${e.message}")
        }
    }

    /**
     * Open a connection and start N commands as parallel channels (one
     * session each). Each [SshStream.poll] then drains whichever channels
     * have data. Caller MUST close the stream (or use `.use{}`).
     */
    fun openStream(commands: List<String>): SshStream {
        val client = openClient()
        return try {
            val channels = commands.map { cmd ->
                // Each command runs in its own session; output is read from the
                // returned Command's streams.
                val session = client.startSession()
                session.exec(cmd)
            }
            SshStream(client, commands, channels)
        } catch (e: Exception) {
            // No SshStream is returned here, so the caller cannot close this client. Sessions
            // already started close along with it.
            try { client.close() } catch (_: Exception) {}
            throw SshException("SSH stream failure: ${e.message}", e)
        }
    }

    /**
     * The order is required: the host key verifier must be added before connect, and auth can only
     * run on a connected client.
     */
    private fun openClient(): SSHClient {
        val client = SSHClient(supportedKexConfig())
        client.connectTimeout = config.connectTimeoutMs
        client.timeout = config.commandTimeoutMs
        client.addHostKeyVerifier(config.hostKeyVerifier)
        try {
            client.connect(config.host, config.port)
            client.authPassword(config.user, config.password)
        } catch (e: Exception) {
            // The caller gets no client to close, so a failed connect or auth closes it here.
            try { client.close() } catch (_: Exception) {}
            throw e
        }
        return client
    }

    /**
     * Build an sshj Config and prune key-exchange algorithms whose backing
     * provider isn't available on this runtime.
     */
    private fun supportedKexConfig(): Config {
        val cfg = DefaultConfig()
        val factories = cfg.keyExchangeFactories!!
        val supported = factories.filter { factory ->
            try {
                // Creating each factory probes whether its provider exists on this runtime. Any
                // failure drops that algorithm.
                factory.create()
                true
            } catch (e: Exception) {
                Log.w(TAG, "ssh kex: dropping ${factory.getName()} — ${e.message}")
                false
            }
        }
        // The factory list is only replaced when something was dropped.
        if (supported.size != factories.size) {
            cfg.setKeyExchangeFactories(supported)
            Log.i(TAG, "ssh kex: using ${supported.joinToString { it.getName() }}")
        }
        return cfg
    }

    private fun doExec(command: String): String {
        try {
            return openClient().use { client ->
                client.startSession().use { session: Session ->
                    session.exec(command).use { cmd: Session.Command ->
                        val out = readLimited(cmd.inputStream, config.outputMaxBytes)
                        // Stdout is read to EOF before stderr is read. Each stream keeps only its
                        // first outputMaxBytes.
                        val err = readLimited(cmd.errorStream, config.outputMaxBytes)
                        cmd.join()
                        val status = cmd.exitStatus
                        // A missing exit status also counts as failure.
                        if (status == null || status != 0) {
                            // Only the last 200 characters of stderr go into the message.
                            val tail = err.toString(Charsets.UTF_8).takeLast(200)
                            throw SshException("command exited with $status: $tail")
                        }
                        return String(out, Charsets.UTF_8)
                    }
                }
            }
        } catch (e: SshException) {
            // This rethrow stops an SshException from being wrapped a second time below.
            throw e
        } catch (e: Exception) {
            throw SshException("SSH exec failure: ${e.message}", e)
        }
    }

    private fun readLimited(stream: InputStream, limit: Int): ByteArray {
        // Capacity is min(limit, 8 KiB), so a large limit does not preallocate. For example, a 1
        // MiB limit starts at 8192 and a 100-byte limit starts at 100.
        val out = ByteArrayOutputStream(minOf(limit, 8 * 1024))
        val buf = ByteArray(4096)
        var total = 0
        while (total < limit) {
            // Never requests past the limit. For example, with limit 10000 and total 8192, this
            // reads at most 1808 bytes.
            val n = stream.read(buf, 0, minOf(buf.size, limit - total))
            if (n < 0) break
            out.write(buf, 0, n)
            total += n
        }
        // The rest is read and dropped, so the remote process never blocks on a full channel
        // window and can exit.
        while (stream.read(buf) >= 0) {}
        return out.toByteArray()
    }
}

private const val TAG = "Q05Diag"
