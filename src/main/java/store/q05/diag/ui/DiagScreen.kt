/*
 * Builds the single diagnostic screen from the view model's state flow. At the top is a header row
 * with the device check's verdict, a spinner while loading, the last update time and a Refresh
 * button; below it are a scrollable tab row and the chosen tab's content. Android, Linux, Network
 * and Folders get only their own slice of the state. Buttons and Dev tools get the whole state and
 * the view model, so they can start actions. collectAsState makes each new state redraw the header
 * and the tab on show.
 */
package store.q05.diag.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import store.q05.diag.device.DeviceSupport
import store.q05.diag.diag.DiagViewModel
import store.q05.diag.ui.tabs.AndroidTab
import store.q05.diag.ui.tabs.ButtonsTab
import store.q05.diag.ui.tabs.DevToolsTab
import store.q05.diag.ui.tabs.FoldersTab
import store.q05.diag.ui.tabs.LinuxTab
import store.q05.diag.ui.tabs.NetworkTab

/**
 * A title's index is the tab number that the when below matches, so any reordering or insertion
 * here must be mirrored there.
 */
private val TABS = listOf("Android", "Linux", "Network", "Folders", "Buttons", "Dev tools")

/** The device check's answer, the refresh control and the tabs. */
@Composable
fun DiagScreen(viewModel: DiagViewModel, support: DeviceSupport) {
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation; it
    // starts at 0, Android.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Surface(modifier = Modifier.fillMaxSize()) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = when (support) {
                        is DeviceSupport.Supported -> if (support.isEmulator) "Emulator: supported" else "Q05: supported"
                        DeviceSupport.Unsupported -> "Device not supported"
                    },
                    modifier = Modifier.weight(1f),
                )
                if (uiState.isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp))
                // A lastUpdated of 0 means nothing has loaded yet; any other value is read as
                // epoch milliseconds and shown in local time, e.g. Updated 14:03:09.
                Text(
                    if (uiState.lastUpdated == 0L) "Not updated yet"
                    else "Updated " + SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(uiState.lastUpdated)),
                )
                // Disabled while a load runs, so this button cannot start a second refresh on top
                // of it.
                OutlinedButton(onClick = { viewModel.refresh() }, enabled = !uiState.isLoading) { Text("Refresh") }
            }
            ScrollableTabRow(selectedTabIndex = tab) {
                TABS.forEachIndexed { index, title ->
                    Tab(selected = tab == index, onClick = { tab = index }, text = { Text(title) })
                }
            }
            // Index 5, and anything past it, falls to Dev tools.
            when (tab) {
                0 -> AndroidTab(uiState.android)
                1 -> LinuxTab(uiState.linux)
                2 -> NetworkTab(uiState.network)
                3 -> FoldersTab(uiState.folders)
                4 -> ButtonsTab(uiState, viewModel)
                else -> DevToolsTab(uiState, viewModel)
            }
        }
    }
}
