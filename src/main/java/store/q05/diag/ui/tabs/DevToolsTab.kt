/*
 * Renders the Dev tools tab as one lazy list: ADB, Screen, Linux forward and Log cards, then the
 * dev log lines. The buttons only call DiagViewModel actions. Everything shown, such as ADB
 * status, screen state, forward state and connection count, is read back from DiagUiState, so the
 * tab changes only when those actions update the state.
 */
package store.q05.diag.ui.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import store.q05.diag.diag.DiagUiState
import store.q05.diag.diag.DiagViewModel
import store.q05.diag.ui.components.DiagSection
import store.q05.diag.ui.components.KeyValueRow

@Composable
fun DevToolsTab(uiState: DiagUiState, viewModel: DiagViewModel) {
    // The application context outlives this activity, so whatever openAdb keeps of it cannot hold
    // the activity.
    val context = LocalContext.current.applicationContext
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            DiagSection(title = "ADB") {
                ActionRow {
                    Button(onClick = { viewModel.openAdb(context) }) { Text("Open ADB") }
                }
                // An empty status shows as a dash.
                KeyValueRow(key = "Status", value = uiState.adbStatus.ifEmpty { "—" })
                KeyValueRow(key = "Port", value = "${uiState.adbPort}")
                KeyValueRow(key = "Port open", value = if (uiState.adbPortOpen) "yes" else "no")
            }
        }

        item {
            DiagSection(title = "Screen") {
                ActionRow {
                    OutlinedButton(onClick = { viewModel.screenOff() }) { Text("Screen off") }
                    OutlinedButton(onClick = { viewModel.screenOn() }) { Text("Screen on") }
                    OutlinedButton(onClick = { viewModel.backlightInventory() }) { Text("Backlights") }
                }
                KeyValueRow(key = "Screen", value = if (uiState.screenOn) "on" else "off")
            }
        }

        item {
            DiagSection(title = "Linux forward") {
                ActionRow {
                    // Like the capture button, one button starts and stops the forward.
                    Button(onClick = {
                        if (uiState.forwardRunning) viewModel.stopLinuxForward() else viewModel.startLinuxForward()
                    }) {
                        Text(if (uiState.forwardRunning) "Stop forward" else "Start forward")
                    }
                }
                KeyValueRow(key = "Running", value = if (uiState.forwardRunning) "yes" else "no")
                KeyValueRow(key = "Connections", value = "${uiState.relayConnections}")
            }
        }

        item {
            DiagSection(title = "Log") {
                // The card says empty only when there are no lines. The lines are separate list
                // items after it, so a long log is composed lazily as it scrolls instead of all at
                // once inside one card.
                if (uiState.devLog.isEmpty()) KeyValueRow(key = "Log", value = "empty")
            }
        }
        // No key is given, so items are tracked by position, which suits plain strings that may
        // repeat.
        items(uiState.devLog) { line ->
            Text(
                text = line,
                modifier = Modifier.padding(horizontal = 16.dp),
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Lays a section's buttons in one row with 8 dp gaps and the same 16 dp inset as the rows under
 * it.
 */
@Composable
private fun ActionRow(content: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}
