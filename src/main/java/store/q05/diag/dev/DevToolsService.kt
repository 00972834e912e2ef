/*
 * Makes dev tool steps as DevAction objects: building one does nothing, and the view model runs it
 * later off the main thread. ADB steps use the shared AdbClient, backlight steps run one shell
 * loop on the Linux side over SSH, and the forward steps drive the shared TcpRelay with the SSH
 * host and port.
 */
package store.q05.diag.dev

import android.content.Context
import android.provider.Settings
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import store.q05.diag.ssh.SshExecutor

/**
 * Dev tools of the head unit: ADB on this device, the screen through ADB or the Linux side's
 * backlights, and a TCP forward to the Linux side's SSH port. Each call gives a DevAction to run.
 */
@Singleton
class DevToolsService @Inject constructor(
    val adb: AdbClient,
    val relay: TcpRelay,
    private val ssh: SshExecutor,
) {
    /** Local port of the Linux forward. */
    var forwardPort = 2222

    /** Turns ADB on where this app may, then reports whether adbd's TCP port answers. */
    fun openAdb(context: Context) = DevAction("Open ADB") {
        // Writing this global setting needs a system permission; without it the SecurityException
        // is ignored and only the port check decides.
        try {
            Settings.Global.putInt(context.contentResolver, Settings.Global.ADB_ENABLED, 1)
        } catch (_: SecurityException) {
        }
        if (!adb.isPortOpen()) throw IOException("port ${adb.port} closed")
        // A shell failure, such as refused authorisation, still counts as success, with its
        // message reported instead.
        val shell = try { adb.shell("echo ok").trim() } catch (e: IOException) { e.message }
        "port ${adb.port} open, shell: $shell"
    }

    fun screenOff() = adbKey("Screen off", "KEYCODE_SLEEP")

    fun screenOn() = adbKey("Screen on", "KEYCODE_WAKEUP")

    fun screenOffViaBacklight() = DevAction("Screen off via backlight") {
        // The escaped dollars reach the shell, which expands $b for each backlight entry.
        ssh.exec(eachBacklight("echo 0 > \"\$b/brightness\""))
        "brightness 0"
    }

    fun screenOnViaBacklight() = DevAction("Screen on via backlight") {
        ssh.exec(eachBacklight("cat \"\$b/max_brightness\" > \"\$b/brightness\""))
        "brightness max"
    }

    fun backlightInventory() = DevAction("Backlight inventory") {
        ssh.exec(eachBacklight("echo \"\$b brightness=\$(cat \"\$b/brightness\") max_brightness=\$(cat \"\$b/max_brightness\")\"")).trim()
    }

    fun startLinuxForward() = DevAction("Start Linux forward") {
        // Throws when a forward already runs or the port is taken, which fails the action.
        relay.start(forwardPort, ssh.config.host, ssh.config.port)
        "port $forwardPort -> ${ssh.config.host}:${ssh.config.port}"
    }

    fun stopLinuxForward() = DevAction("Stop Linux forward") {
        relay.stop()
        "port $forwardPort closed"
    }

    private fun adbKey(name: String, key: String) = DevAction(name) {
        adb.shell("input keyevent $key")
        "$key sent over adb"
    }

    private fun eachBacklight(body: String) = "for b in ${ssh.config.backlightDir}/*; do $body; done"
}
