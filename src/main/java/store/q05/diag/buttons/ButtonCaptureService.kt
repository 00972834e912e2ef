/*
 * Reads the Linux side through the shared SSH executor. discoverInputDevices parses the kernel's
 * input device list into event paths, and capture opens one read command per path, feeds each
 * channel's bytes to that device's parser and calls back per record on the IO dispatcher.
 * readPedalBattery parses the last 500 log lines on its own. The two reads turn failures into an
 * empty list or Result.Error.
 */
package store.q05.diag.buttons

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import store.q05.diag.ssh.SshExecutor
import store.q05.diag.util.Result

/**
 * Wheel and cabin buttons of the Linux side over SSH: its input devices, the pedal and battery
 * telemetry log, and the live evdev capture.
 */
@Singleton
class ButtonCaptureService @Inject constructor(
    private val sshExecutor: SshExecutor,
) {
    /**
     * Fetched from the executor on every use, never copied here.
     */
    private val config get() = sshExecutor.config

    /**
     * Devices of /proc/bus/input/devices that have an eventN handler, with their path in the input
     * folder. A failed read gives an empty list; the tab then asks to check SSH.
     */
    suspend fun discoverInputDevices(): List<InputDeviceInfo> = try {
        // Blocks split at blank lines; e.g. N: Name="keys" with H: Handlers=kbd event2 gives path
        // inputDir/event2 and name "keys", while a block without an H line or an eventN handler is
        // dropped.
        sshExecutor.exec(config.cmdInputDevices).split(BLOCKS).mapNotNull { block ->
            val handlers = HANDLERS.find(block)?.groupValues?.get(1)?.trim() ?: return@mapNotNull null
            val event = EVENT.find(handlers)?.value ?: return@mapNotNull null
            InputDeviceInfo("${config.inputDir}/$event", NAME.find(block)?.groupValues?.get(1) ?: "", handlers)
        }
    } catch (e: Exception) {
        Log.w(TAG, "input devices: ${e.message}")
        emptyList()
    }

    /**
     * The last value of each key=value (or key: value) pair in the telemetry log; keys named like a
     * PedalBatteryData field fill it, all of them go to raw. An unreadable log gives Result.Error.
     */
    suspend fun readPedalBattery(): Result<PedalBatteryData> = try {
        val log = config.telemetryLog
        // associate keeps the last value of a repeated key, so the newest log line wins.
        val raw = PAIR.findAll(sshExecutor.exec("tail -n 500 '$log'"))
            .associate { it.groupValues[1] to it.groupValues[2] }
        fun double(key: String) = raw[key]?.toDoubleOrNull()
        // Goes through double so "87.0" gives 87; any fraction is dropped.
        fun int(key: String) = double(key)?.toInt()
        Result.Success(PedalBatteryData(
            accPedal = double("accPedal"),
            brakePedal = double("brakePedal"),
            accel = double("accel"),
            shiftPosition = int("shiftPosition"),
            soc = int("soc"),
            batteryVoltage = double("batteryVoltage"),
            totalVoltage = double("totalVoltage"),
            totalCurrent = double("totalCurrent"),
            averageEnergyConsumption = double("averageEnergyConsumption"),
            remainedPowerMile = int("remainedPowerMile"),
            sourceLog = log,
            capturedAtMs = System.currentTimeMillis(),
            raw = raw,
        ))
    } catch (e: Exception) {
        Result.Error(e)
    }

    /**
     * Streams the evdev records of [devices], one SSH channel and one EvdevReader each, to [onEvent]
     * until every channel has ended or the caller is cancelled; the stream is closed either way.
     */
    suspend fun capture(devices: List<InputDeviceInfo>, onEvent: (InputDeviceInfo, InputEvent) -> Unit) =
        withContext(Dispatchers.IO) {
            sshExecutor.openStream(devices.map { config.cmdReadInput.format(it.path) }).use { stream ->
                val readers = devices.map { EvdevReader() }
                while (stream.isOpen) {
                    for ((index, bytes) in stream.poll()) {
                        readers[index].feed(bytes).forEach { onEvent(devices[index], it) }
                    }
                    // Besides pacing the polls, delay is where cancelling the caller ends the
                    // loop.
                    delay(POLL_MS)
                }
            }
        }

    private companion object {
        const val TAG = "Q05Diag"
        const val POLL_MS = 20L
        val BLOCKS = Regex("\\n\\s*\\n")
        val NAME = Regex("^N: Name=\"(.*)\"", RegexOption.MULTILINE)
        val HANDLERS = Regex("^H: Handlers=(.*)$", RegexOption.MULTILINE)
        val EVENT = Regex("\\bevent\\d+\\b")
        /**
         * The lookahead keeps an empty value from swallowing the next key: "a= b=3, soc: 87" gives
         * a to "", b to "3" and soc to "87"; a value ends at whitespace, a comma or a semicolon.
         */
        val PAIR = Regex("\\b([A-Za-z_]\\w*)\\s*[=:][ \\t]*(?![A-Za-z_]\\w*\\s*[=:])([^\\s,;]*)")
    }
}
