/*
 * Detection outcome: supported, flagged as emulator or not, or unsupported.
 */
package store.q05.diag.device

sealed interface DeviceSupport {
    data class Supported(val isEmulator: Boolean) : DeviceSupport
    object Unsupported : DeviceSupport
}
