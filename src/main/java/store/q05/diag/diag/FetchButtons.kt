package store.q05.diag.diag

import android.util.Log
import kotlinx.coroutines.flow.update
import store.q05.diag.buttons.ButtonsSnapshot
import store.q05.diag.buttons.InputDeviceInfo
import store.q05.diag.util.Result

/**
 * Discovers the input devices and reads the pedal battery, stores both in the UI state
 * and returns the device list.
 */
suspend fun DiagViewModel.fetchButtons(): List<InputDeviceInfo> {
    val inputDevices = capture.discoverInputDevices()
    val telemetry = capture.readPedalBattery()
    // buttons is always set to Success here; this function has no failure branch of its own.
    _uiState.update {
        it.copy(
            inputDevices = inputDevices,
            buttons = Result.Success(ButtonsSnapshot(devices = inputDevices, telemetry = telemetry)),
        )
    }
    Log.i("Q05Diag", "buttons result: ${inputDevices.size} input devices")
    // Only the device list is returned; the battery readings reach the UI state alone.
    return inputDevices
}
