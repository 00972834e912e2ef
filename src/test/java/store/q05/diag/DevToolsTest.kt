/*
 * Drives the Dev tools tab against the adbd stub held in adbd and the SSH server in side. The
 * tests cover opening ADB and turning the screen off, then waking it with a key. They also cover
 * falling back to the backlight files when adbd is closed or asks for authorisation. The last test
 * runs a forward from a local port to the SSH server and counts its connections.
 */
package store.q05.diag

import android.view.KeyEvent
import java.net.ConnectException
import java.net.ServerSocket
import java.net.Socket
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.transport.verification.PromiscuousVerifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import store.q05.diag.stubs.LinuxSide

class DevToolsTest : AppRun() {
    /**
     * Reads both backlights' brightness files, panel0 first, trimmed of the newline.
     */
    private fun brightness() = listOf("panel0", "panel1").map { side.file("sys/class/backlight/$it/brightness").readText().trim() }

    private fun pressKey() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
    }

    @Test
    fun adbOpensAndTurnsTheScreenOffAndAKeyWakesIt() {
        launch()
        click("Dev tools")
        click("Open ADB")
        awaitState { it.adbPortOpen }
        assertEquals(adbd.port, state.adbPort)
        assertTrue(shows("port ${adbd.port} open"))

        click("Screen off")
        awaitState { !it.screenOn }
        // echo ok is the command sent while opening ADB; screen off then goes through adbd alone,
        // so the backlights keep their starting 120 and 60.
        assertEquals(listOf("echo ok", "input keyevent KEYCODE_SLEEP"), adbd.commands)
        assertEquals(listOf("120", "60"), brightness())
        assertTrue(shows("Screen off: OK"))

        pressKey()
        awaitState { it.screenOn }
        assertEquals("input keyevent KEYCODE_WAKEUP", adbd.commands.last())
        // A key while the screen is already on sends nothing more, so three commands remain.
        pressKey()
        compose.waitForIdle()
        assertEquals(3, adbd.commands.size)
    }

    @Test
    fun withoutAdbdTheScreenFallsBackToTheBacklights() {
        adbd.close()
        launch()
        click("Dev tools")
        click("Open ADB")
        awaitState { it.adbStatus.isNotEmpty() }
        assertFalse(state.adbPortOpen)
        assertTrue(shows("port ${adbd.port} closed"))

        click("Screen off")
        awaitState { !it.screenOn }
        // Without adbd, screen off writes 0 to every backlight, and screen on restores each to its
        // max_brightness, 255 and 100, not the earlier 120 and 60.
        assertEquals(listOf("0", "0"), brightness())
        click("Screen on")
        awaitState { it.screenOn }
        assertEquals(listOf("255", "100"), brightness())
        assertTrue(state.devLog.any { it.startsWith("Screen on: FAILED") })

        click("Backlights")
        awaitState { it.devLog.last().startsWith("Backlight inventory: OK") }
        assertTrue(shows("panel0 brightness=255 max_brightness=255"))
        assertTrue(shows("panel1 brightness=100 max_brightness=100"))
    }

    @Test
    fun authorisationIsReportedAndTheKeyFallsBack() {
        adbd.askAuth = true
        launch()
        click("Dev tools")
        click("Open ADB")
        awaitState { it.adbStatus.isNotEmpty() }
        assertTrue(state.adbStatus, state.adbStatus.contains("asks for authorisation"))
        click("Screen off")
        awaitState { !it.screenOn }
        assertEquals(listOf("0", "0"), brightness())
    }

    @Test
    fun forwardPipesSshAndCountsConnections() {
        launch()
        // Binding port 0 and closing at once gives a port that was free a moment ago, for the
        // forward to listen on.
        val port = ServerSocket(0).use { it.localPort }
        activity.viewModel.devTools.forwardPort = port
        click("Dev tools")
        click("Start forward")
        awaitState { it.forwardRunning }
        SSHClient().use { ssh ->
            ssh.addHostKeyVerifier(PromiscuousVerifier())
            ssh.connect("127.0.0.1", port)
            ssh.authPassword(LinuxSide.USER, LinuxSide.PASSWORD)
            // The connection counts while the client is open and drops back to 0 once use closes
            // it.
            awaitState { it.relayConnections == 1 }
            assertTrue(shows("Connections"))
            val out = ssh.startSession().use { it.exec("echo through").inputStream.readBytes() }
            assertEquals("through\n", String(out))
        }
        awaitState { it.relayConnections == 0 }
        click("Stop forward")
        awaitState { !it.forwardRunning }
        // After stop nothing listens on the port, so connecting is refused.
        assertThrows(ConnectException::class.java) { Socket("127.0.0.1", port).close() }
    }
}
