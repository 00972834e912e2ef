/*
 * Runs the whole app against the SSH server held in side and checks both what the tabs show and
 * what state holds. One test walks the tabs and refresh. The others stop the server, give a wrong
 * password, swap in commands that probe ping parsing, port detection, failing commands and output
 * truncation, and feed device properties to the supported-device check.
 */
package store.q05.diag

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import store.q05.diag.device.DeviceDetector
import store.q05.diag.device.DeviceSupport
import store.q05.diag.device.SystemPropertyReader
import store.q05.diag.diag.LinuxDiagData
import store.q05.diag.diag.PingResult
import store.q05.diag.util.Result

class AppTest : AppRun() {
    /**
     * The test environment must set GETPROP_FILE; if it is absent, File is given null and the test
     * class fails on construction.
     */
    private val props = File(System.getenv("GETPROP_FILE"))

    @After
    fun dropProps() {
        // Deleted after every test, so properties that deviceCheckRules writes do not reach the
        // next test.
        props.delete()
    }

    @Test
    fun tabsShowTheStandInsAndRefreshUpdates() {
        launch()
        assertTrue(shows("Q05: supported"))
        assertTrue(shows("B216 Head Unit"))
        assertTrue(shows("robolectric"))
        val android = (state.android as Result.Success).data
        assertTrue(android.packageCount >= 1 && android.storageInfo.dataTotal > 0)

        click("Linux")
        assertTrue(shows("Connected"))
        assertTrue(shows("MemTotal"))
        click("Network")
        assertTrue(shows("rtt min/avg/max"))
        assertTrue(shows("Port 8884 (BigData)"))
        val network = (state.network as Result.Success).data
        assertTrue((network.pingGw as PingResult.Success).rttAvgMs!! >= 0.0)
        assertTrue((network.pingExt as PingResult.Success).rttAvgMs!! >= 0.0)
        click("Folders")
        assertTrue(shows("tbox.conf"))
        assertTrue(shows("build.prop"))

        val first = state.lastUpdated
        compose.onNodeWithText("Refresh").performClick()
        // awaitState waits until refresh has both moved lastUpdated forward and finished loading,
        // rather than checking at once.
        awaitState { it.lastUpdated > first && !it.isLoading }
    }

    @Test
    fun sshDownFailsTheProbesAndAndroidStillShows() {
        // The server is stopped before launch, so every SSH load fails while the Android tab,
        // which needs no SSH, still fills.
        side.close()
        launch()
        assertTrue(shows("B216 Head Unit"))
        val linux = (state.linux as Result.Success).data
        assertTrue((linux.sshProbe as Result.Error).throwable.message!!.isNotEmpty())
        assertEquals(LinuxDiagData(sshProbe = linux.sshProbe), linux)
        for (title in listOf("Linux", "Network", "Folders")) {
            click(title)
            assertTrue(shows("Failed: SSH connectivity check failed"))
        }
    }

    @Test
    fun wrongPasswordFailsTheProbesAndLeavesNoConnectionOpen() {
        // The block sets SshConfig fields before the app starts; here only the password differs.
        launch { password = "wrong" }
        val linux = (state.linux as Result.Success).data
        assertTrue((linux.sshProbe as Result.Error).throwable.message!!.isNotEmpty())
        // Each refused client is closed, so the server sees all of its connections end.
        val end = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s, since the server may still count a session a short while after the
        // client has closed it.
        while (side.sessions > 0 && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(0, side.sessions)
    }

    @Test
    fun pingsPortsAndFailingCommands() {
        launch {
            cmdPingGw = "echo 'rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms'"
            cmdPingExt = "echo no summary"
            // Only 8883 listens; 88840 merely begins with 8884, so the screen must still show a
            // port as not listening.
            cmdSsTlnp = "printf 'LISTEN 0 128 0.0.0.0:8883 0.0.0.0:*\\nLISTEN 0 128 0.0.0.0:88840 0.0.0.0:*\\n'"
            cmdLsData = "ls /no/such/folder"
            // Far more output than the limit and the channel window: the first outputMaxBytes are kept.
            cmdUname = "head -c 3000000 /dev/zero | tr '\\0' u"
        }
        assertEquals(app.sshConfig.get().outputMaxBytes, (state.linux as Result.Success).data.uname.length)
        val network = (state.network as Result.Success).data
        // In the summary 1.2/3.4/5.6/0.7 the second figure, 3.4, is the average; output with no
        // summary still counts as success, with a null average.
        assertEquals(3.4, (network.pingGw as PingResult.Success).rttAvgMs)
        assertNull((network.pingExt as PingResult.Success).rttAvgMs)
        click("Network")
        assertTrue(shows("LISTENING"))
        assertTrue(shows("Not listening"))
        click("Folders")
        assertTrue(shows("Ошибка: command exited with 2"))
    }

    @Test
    fun deviceCheckRules() {
        props.writeText("ro.product.model=Pixel 9\nro.build.characteristics=default\n")
        launch()
        assertTrue(shows("Device not supported"))

        // The emulator check comes first, whatever the model says.
        fun detect(vararg p: Pair<String, String>) = DeviceDetector(object : SystemPropertyReader {
            override fun get(key: String) = p.toMap()[key] ?: ""
        }).detect()
        assertEquals(DeviceSupport.Supported(isEmulator = true), detect("ro.kernel.qemu" to "1", "ro.product.model" to "B216"))
        assertEquals(DeviceSupport.Supported(isEmulator = false), detect("ro.product.vendor.model" to "x-b216"))
        // By these cases ro.product.vendor.model counts too, lower-case x-b216 passes, and B21
        // alone fails.
        assertEquals(DeviceSupport.Unsupported, detect("ro.product.model" to "B21"))
    }
}
