/*
 * Holds one immutable snapshot of diagnostic state: five sections each wrapped in a Result, plus
 * input-capture, ADB, relay and log fields.
 */
package store.q05.diag.diag

import store.q05.diag.buttons.ButtonsSnapshot
import store.q05.diag.buttons.InputDeviceInfo
import store.q05.diag.buttons.KeyLogEntry
import store.q05.diag.util.Result

/**
 * A default instance has every Result section at Result.Loading and every list or map empty;
 * screenOn is the only Boolean defaulting to true. As a data class, changes are made by copy()
 * with the changed fields.
 */
data class DiagUiState(
    val android: Result<AndroidDiagData> = Result.Loading,
    val linux: Result<LinuxDiagData> = Result.Loading,
    val network: Result<NetworkDiagData> = Result.Loading,
    val folders: Result<FoldersDiagData> = Result.Loading,
    val buttons: Result<ButtonsSnapshot> = Result.Loading,
    val inputDevices: List<InputDeviceInfo> = emptyList(),
    val keyLog: List<KeyLogEntry> = emptyList(),
    val captureRunning: Boolean = false,
    val captureStatus: String = "",
    val absChannels: Map<String, Int> = emptyMap(),
    val adbStatus: String = "",
    val adbPortOpen: Boolean = false,
    val adbPort: Int = 0,
    val screenOn: Boolean = true,
    val forwardRunning: Boolean = false,
    val relayConnections: Int = 0,
    val devLog: List<String> = emptyList(),
    val isLoading: Boolean = false,
    val lastUpdated: Long = 0L
)
