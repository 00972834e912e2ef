/*
 * The start example (README): launches the real MainActivity under Robolectric, the Android host
 * here, with the stand-ins running (the Linux side's SSH server, adbd, getprop on PATH), waits for
 * the first load, then steps through the tabs and prints what each one shows.
 * Run: mvn -B -q test -Dtest=StartExample
 */
package store.q05.diag

import android.os.Environment
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import store.q05.diag.diag.DiagUiState
import store.q05.diag.ssh.SshConfig
import store.q05.diag.stubs.AdbdStub
import store.q05.diag.stubs.LinuxSide

/** Starts the stand-ins, points the app's settings at them and launches MainActivity. */
@RunWith(RobolectricTestRunner::class)
abstract class AppRun {
    /**
     * An empty compose rule is used because ActivityScenario launches the activity; the rule only
     * finds nodes in its composition and waits for it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: DiagApplication get() = ApplicationProvider.getApplicationContext()
    val side = LinuxSide(File("target/linux-side"))
    val adbd = AdbdStub()
    /**
     * Set by launch through onActivity; reading it before launch throws.
     */
    lateinit var activity: MainActivity
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Read afresh on each access, so awaitState's loop sees every new value.
     */
    val state: DiagUiState get() = activity.viewModel.uiState.value

    /** Launches the app, its settings pointed at the stand-ins and then [configure]d, and waits for its first load. */
    fun launch(configure: SshConfig.() -> Unit = {}) {
        side.pointAt(app.sshConfig.get())
        app.sshConfig.get().configure()
        // Robolectric's StatFs knows no sizes: give the folders the app reads this machine's disk.
        val disk = File(".")
        for (dir in listOf(Environment.getDataDirectory(), Environment.getDownloadCacheDirectory(), File("/system"))) {
            // Sizes are given as counts of 4096-byte blocks, e.g. 500 GB free is about 122 million
            // blocks.
            ShadowStatFs.registerStats(dir, (disk.totalSpace / 4096).toInt(), (disk.freeSpace / 4096).toInt(), (disk.usableSpace / 4096).toInt())
        }
        // onActivity runs its block before returning, so activity is set for the next line.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        activity.viewModel.devTools.adb.port = adbd.port
        // lastUpdated leaves zero only once every tab's first fetch has finished.
        awaitState { it.lastUpdated > 0 }
    }

    /** Runs the main looper until [condition] holds for the view model's state. */
    fun awaitState(condition: (DiagUiState) -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition(state)) {
            check(System.currentTimeMillis() < end) { "timed out; state: $state" }
            Thread.sleep(10)
            // Robolectric's main looper runs posted work only when idled, so the view model's
            // main-thread updates land here between sleeps.
            shadowOf(Looper.getMainLooper()).idle()
        }
        compose.waitForIdle()
    }

    fun click(text: String) {
        // The text must match exactly one node, else performClick fails.
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    /** Whether some node on the screen shows [text]. */
    fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Every text that the screen shows now, one line per node. */
    fun screenText(): String {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            // A node's Text is a list of strings, joined with spaces into one line.
            node.config.getOrNull(SemanticsProperties.Text)?.let { texts -> lines += texts.joinToString(" ") }
            node.children.forEach(::walk)
        }
        // The unmerged tree gives each child's text its own line instead of merging it into the
        // parent.
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return lines.joinToString("\n")
    }

    @After
    fun stop() {
        scenario?.close()
        adbd.close()
        side.close()
    }
}

class StartExample : AppRun() {
    @Test
    fun start() {
        launch()
        // Each tab title is clicked, then the whole screen is printed.
        for (title in listOf("Android", "Linux", "Network", "Folders", "Buttons", "Dev tools")) {
            click(title)
            println("\n===== $title =====\n${screenText()}")
        }
    }
}
