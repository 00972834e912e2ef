/*
 * Renders the network diagnostics tab with Compose. NetworkTab picks a spinner, an error message
 * or a scrollable list of sections, depending on the state of the Result it receives. The list
 * shows local interfaces, an SSH probe status, raw remote command output and two ping results, all
 * read from NetworkDiagData. The broker port check takes no new measurement: it scans the remote
 * ss output that is already shown above it. No state is kept here, so every recomposition redraws
 * from the data passed in.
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

import store.q05.diag.diag.NetworkDiagData
import store.q05.diag.diag.PingResult
import store.q05.diag.ui.components.DiagSection
import store.q05.diag.ui.components.KeyMultiLineValue
import store.q05.diag.ui.components.KeyValueRow
import store.q05.diag.util.Result

@Composable
fun NetworkTab(result: Result<NetworkDiagData>) {
    // Each Result case maps to one full-size view, so only one of spinner, error or content
    // appears at a time.
    when (result) {
        is Result.Loading -> LoadingView()
        is Result.Error -> ErrorView(result.throwable)
        is Result.Success -> ContentView(result.data)
    }
}

@Composable
private fun LoadingView() {
    Column(
        modifier = Modifier
            .fillMaxSize(),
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
        // If the throwable has no message, the string template inserts the text null.
        Text(
            text = "Ошибка: ${throwable.message}",
            color = MaterialTheme.colorScheme.error,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ContentView(data: NetworkDiagData) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each section is a separate lazy item, and spacedBy puts 8dp between neighbouring
        // sections.
        item {
            DiagSection("Local Android Interfaces") {
                // With an empty list a single status row is shown, so the section is never blank.
                if (data.localIps.isEmpty()) {
                    KeyValueRow("Status", "No IP addresses found")
                } else {
                    data.localIps.forEach { iface ->
                        KeyValueRow(iface.interfaceName, iface.ipAddresses.joinToString(", "))
                        KeyValueRow("  State", if (iface.isUp) "UP" else "DOWN")
                    }
                }
            }
        }

        item {
            DiagSection("SSH Probe (192.168.100.1:22)") {
                val sshProbe = data.sshProbe
                // The probe holds its own Result, so it can still be checking or can fail while
                // the tab itself has loaded.
                val statusStr = when (sshProbe) {
                    is Result.Success -> "Connected"
                    is Result.Error -> "Failed: ${sshProbe.throwable.message}"
                    is Result.Loading -> "Checking..."
                }
                KeyValueRow("Status", statusStr)
            }
        }

        item {
            DiagSection("Remote: IP Addresses (ip addr show)") {
                KeyMultiLineValue("ip addr show", data.remoteIpAddr)
            }
        }

        item {
            DiagSection("Remote: Listening TCP Ports (ss -tlnp)") {
                KeyMultiLineValue("ss -tlnp", data.remoteSsTlnp)
            }
        }

        item {
            DiagSection("Remote: DNS Resolution (/etc/resolv.conf)") {
                KeyMultiLineValue("cat /etc/resolv.conf", data.remoteResolv)
            }
        }

        item {
            DiagSection("Ping Gateway (192.168.100.1)") {
                PingResultView("ping -c 3 192.168.100.1", data.pingGw)
            }
        }

        item {
            DiagSection("Ping External (8.8.8.8)") {
                PingResultView("ping -c 3 8.8.8.8", data.pingExt)
            }
        }

        item {
            DiagSection("MQTT Broker Ports Check") {
                // Both ports are judged from the same ss text used in the section above, not by
                // opening a connection.
                KeyValueRow("Port 8883 (Main)", checkPortInSs(data.remoteSsTlnp, 8883))
                KeyValueRow("Port 8884 (BigData)", checkPortInSs(data.remoteSsTlnp, 8884))
            }
        }
    }
}

@Composable
private fun PingResultView(label: String, result: PingResult) {
    KeyValueRow("Command", label)
    // Average RTT is shown only when rttAvgMs is non-null. A failure shows only its reason and no
    // output.
    when (result) {
        is PingResult.Success -> {
            KeyValueRow("Status", "OK")
            result.rttAvgMs?.let { KeyValueRow("Avg RTT", "$it ms") }
            KeyMultiLineValue("Output", result.output)
        }
        is PingResult.Failure -> {
            KeyValueRow("Status", "FAILED")
            KeyValueRow("Reason", result.reason)
        }
        is PingResult.Loading -> {
            KeyValueRow("Status", "Checking...")
        }
    }
}

// Looks for a line of `ss` output that mentions ":<port> " and is in LISTEN state.
private fun checkPortInSs(ssOutput: String, port: Int): String {
    val lines = ssOutput.lines()
    for (line in lines) {
        if (line.contains(":$port ") && line.contains("LISTEN")) {
            return "LISTENING"
        }
    }
    // Empty output yields a single empty line, which matches nothing and ends here.
    return "Not listening"
}
