package store.q05.diag.buttons

import store.q05.diag.util.Result

/** Снимок состояния: устройства ввода, телеметрия педали и проверка SSH. */
data class ButtonsSnapshot(
    val devices: List<InputDeviceInfo>,
    val telemetry: Result<PedalBatteryData> = Result.Loading,
    val sshProbe: Result<Unit> = Result.Loading,
)
