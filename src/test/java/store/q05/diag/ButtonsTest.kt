/*
 * Checks the Buttons tab and EvdevReader against what LinuxSide writes. The tests cover the device
 * listing and parsed telemetry, and a capture that logs key and ABS events, then stops and is
 * cleared. They also cover keys the activity itself receives, a missing log with an unreachable
 * server, and records split across reads.
 */
package store.q05.diag

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import store.q05.diag.buttons.EvdevReader
import store.q05.diag.stubs.LinuxSide
import store.q05.diag.util.Result

class ButtonsTest : AppRun() {
    @Test
    fun tabListsDevicesAndTelemetry() {
        launch()
        click("Buttons")
        assertTrue(shows("${side.root}/dev/input/event0"))
        assertTrue(shows("wheel-keys | kbd event0"))
        assertTrue(shows("pedal-adc | event1"))
        // 12.25 is the later of the log's two accPedal values, so the shown value follows the last
        // line holding the key.
        assertTrue(shows("12.25"))
        // -7000 is totalVoltage 350 times totalCurrent -20.
        assertTrue(shows("-7000 (V×I"))
        val telemetry = ((state.buttons as Result.Success).data.telemetry as Result.Success).data
        // accel= has an empty value in the log and parses to null.
        assertEquals(null, telemetry.accel)
        assertEquals(350.0, telemetry.totalVoltage)
        assertEquals(3, telemetry.shiftPosition)
        assertEquals("240", telemetry.raw["remainedPowerMile"])
    }

    @Test
    fun captureLogsKeysAndAbsThenStopsAndClears() {
        launch()
        click("Buttons")
        click("Запустить перехват")
        // event0 yields one press and one release, and event1 yields ABS_X and ABS_Z; the EV_SYN
        // records add no entries.
        awaitState { it.keyLog.size == 2 && it.absChannels.size == 2 }
        assertTrue(shows("Остановить"))
        assertTrue(shows("VOLUME_UP  (code=115, value=1)  press  [EV_KEY]"))
        assertTrue(shows("VOLUME_UP  (code=115, value=0)  release  [EV_KEY]"))
        assertEquals(mapOf("ABS_X" to 512, "ABS_Z" to 37), state.absChannels)
        assertEquals(setOf("evdev"), state.keyLog.map { it.source }.toSet())
        assertEquals("${side.root}/dev/input/event0", state.keyLog[0].device)

        click("Остановить")
        awaitState { !it.captureRunning }
        assertTrue(shows("Запустить перехват"))
        click("Очистить")
        assertTrue(state.keyLog.isEmpty())
        assertTrue(shows("Лог пуст"))
    }

    @Test
    fun appKeysAreLogged() {
        launch()
        click("Buttons")
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))
        compose.waitForIdle()
        // The newest entry comes first, so the release is at index 0; code 24 is Android's
        // KEYCODE_VOLUME_UP.
        assertEquals(listOf("release", "press"), state.keyLog.map { it.action })
        assertEquals("app", state.keyLog[0].source)
        assertTrue(shows("(code=24, value=1)  press  [KeyEvent]"))
    }

    @Test
    fun missingLogAndUnreachableSide() {
        launch { telemetryLog = "${side.root}/log/missing.log" }
        click("Buttons")
        assertTrue(((state.buttons as Result.Success).data.telemetry as Result.Error).throwable.message!!.contains("missing.log"))
        assertTrue(shows("Нет данных"))

        side.close()
        click("Запустить перехват")
        awaitState { !it.captureRunning }
        // The status is passed as the message, so a failure shows what it said.
        assertTrue(state.captureStatus, state.captureStatus.startsWith("Ошибка:"))
    }

    @Test
    fun recordsSplitAcrossReads() {
        val bytes = LinuxSide.record(24, 1, 115, 1) + LinuxSide.record(24, 1, 115, 0)
        val reader = EvdevReader()
        // 20 bytes are less than one record. Bytes 20 to 39 complete the 24-byte press and leave
        // 16 over, which the last 8 bytes turn into the release.
        assertEquals(0, reader.feed(bytes.copyOfRange(0, 20)).size)
        assertEquals(listOf(1), reader.feed(bytes.copyOfRange(20, 40)).map { it.value })
        assertEquals(listOf(0), reader.feed(bytes.copyOfRange(40, 48)).map { it.value })
        assertEquals(24, reader.detectedRecordSize)
    }
}
