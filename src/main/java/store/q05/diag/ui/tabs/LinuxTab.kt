/*
 * Renders a Linux diagnostics tab from a single Result wrapper. LinuxTab picks one of three
 * private views by the Result state: a centered spinner while loading, a centered error message on
 * failure, or a scrolling list once data arrives. The list holds one section for an SSH probe
 * status, which is itself a nested Result, and five sections that each pass one command-output
 * field of LinuxDiagData to KeyMultiLineValue. Nothing is remembered here, so each recomposition
 * redraws from the given result alone.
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
import store.q05.diag.diag.LinuxDiagData
import store.q05.diag.ui.components.DiagSection
import store.q05.diag.ui.components.KeyMultiLineValue
import store.q05.diag.ui.components.KeyValueRow
import store.q05.diag.util.Result

@Composable
fun LinuxTab(result: Result<LinuxDiagData>) {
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
private fun ErrorView(throwable: Throwable) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Ошибка: ${throwable.message}",
            color = MaterialTheme.colorScheme.error,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ContentView(data: LinuxDiagData) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            DiagSection("SSH Probe") {
                // This when is used as an expression with no else branch, so it must cover every
                // Result subtype; an Error becomes "Failed: " followed by its throwable's message.
                val status = when (data.sshProbe) {
                    is Result.Success -> "Connected"
                    is Result.Error -> "Failed: ${data.sshProbe.throwable.message}"
                    is Result.Loading -> "Checking..."
                }
                KeyValueRow(key = "Status", value = status)
            }
        }

        item {
            DiagSection("Uname") {
                // The first argument is the command text shown as the key, and the matching
                // LinuxDiagData field is passed through unchanged as the value.
                KeyMultiLineValue("uname -a", data.uname)
            }
        }

        item {
            DiagSection("Disk Usage (df -h)") {
                KeyMultiLineValue("df -h", data.df)
            }
        }

        item {
            DiagSection("Mount Points") {
                KeyMultiLineValue("mount", data.mount)
            }
        }

        item {
            DiagSection("Uptime") {
                KeyMultiLineValue("uptime", data.uptime)
            }
        }

        item {
            DiagSection("Memory Info (/proc/meminfo)") {
                KeyMultiLineValue("cat /proc/meminfo", data.meminfo)
            }
        }
    }
}
