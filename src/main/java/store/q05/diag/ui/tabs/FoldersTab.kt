/*
 * Shows the folder diagnostics tab from a Result wrapper. Loading shows a centered spinner, an
 * error shows the throwable's message in the theme's error color, and success shows a scrolling
 * list of sections. That list starts with the SSH probe status and then four directory listings,
 * each shown as a multi-line value. FoldersTab is the only public entry point, and it picks one of
 * the three private views on each recomposition.
 */
package store.q05.diag.ui.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import store.q05.diag.diag.FoldersDiagData
import store.q05.diag.ui.components.DiagSection
import store.q05.diag.ui.components.KeyMultiLineValue
import store.q05.diag.ui.components.KeyValueRow
import store.q05.diag.util.Result

@Composable
fun FoldersTab(result: Result<FoldersDiagData>) {
    // Each Result subtype maps to exactly one view, and only Success passes its data on to
    // ContentView.
    when (result) {
        is Result.Loading -> LoadingView()
        is Result.Error -> ErrorView(result.throwable)
        is Result.Success -> ContentView(result.data)
    }
}

@Composable
private fun LoadingView() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun ErrorView(e: Throwable) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Ошибка: ${e.message}",
            color = MaterialTheme.colorScheme.error,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ContentView(data: FoldersDiagData) {
    // Every section is its own lazy item, so sections are composed as they scroll into view. The
    // list has 8dp between items plus 8dp of padding at the top and bottom.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // SSH Probe Status
        item {
            // sshProbe is a Result of its own, separate from the outer one. The outer result can
            // be Success while the probe still shows Failed or Checking.
            DiagSection(title = "SSH Probe") {
                // A null exception message shows as "Failed: null".
                // The `when` has no else branch, so a new Result subtype must get its own label
                // here.
                KeyValueRow(
                    key = "Status",
                    value = when (data.sshProbe) {
                        is Result.Success -> "Connected"
                        is Result.Error -> "Failed: ${data.sshProbe.throwable.message}"
                        is Result.Loading -> "Checking..."
                    }
                )
            }
        }

        // /tbox
        item {
            DiagSection(title = "/tbox (TBox Config & Modules)") {
                // The key is only the command text used as a label. Nothing runs here; the
                // composable only shows the string already held in data.tbox.
                KeyMultiLineValue(key = "ls -la /tbox", value = data.tbox)
            }
        }

        // /var/update
        item {
            DiagSection(title = "/var/update (OTA Updates)") {
                KeyMultiLineValue(key = "ls -la /var/update", value = data.varUpdate)
            }
        }

        // /data
        item {
            DiagSection(title = "/data (Android Data Partition)") {
                KeyMultiLineValue(key = "ls -la /data", value = data.data)
            }
        }

        // /system
        item {
            DiagSection(title = "/system (Android System Partition)") {
                // The order of the item blocks sets the order on screen, so the /system section
                // always appears last.
                KeyMultiLineValue(key = "ls -la /system", value = data.system)
            }
        }
    }
}
