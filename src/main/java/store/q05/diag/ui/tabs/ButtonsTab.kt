/*
 * Renders the buttons-and-pedals diagnostics tab as one lazy list built from a DiagUiState
 * snapshot, and sends user actions back to DiagViewModel. The capture buttons call startCapture,
 * stopCapture and clearKeyLog. Input devices, absolute-axis channels and the key log come from
 * uiState fields that the view model fills. Pedal and battery telemetry arrives as a Result nested
 * inside another Result: the outer state picks which items exist, and PedalsSection and
 * BatterySection each branch again on the inner one. Numeric telemetry goes through formatNumber,
 * and each null field in it is shown as a dash.
 */
package store.q05.diag.ui.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.q05.diag.buttons.KeyLogEntry
import store.q05.diag.buttons.PedalBatteryData
import store.q05.diag.diag.DiagUiState
import store.q05.diag.diag.DiagViewModel
import store.q05.diag.ui.components.DiagSection
import store.q05.diag.ui.components.KeyValueRow
import store.q05.diag.util.Result

@Composable
fun ButtonsTab(uiState: DiagUiState, viewModel: DiagViewModel) {
    // Each section is a separate lazy item, and the log adds one item per entry, so only rows on
    // screen are composed even when the log grows long.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            DiagSection(title = "Перехват кнопок (руль / салон)") {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Запуск/остановка перехвата и очистка лога
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // One button toggles capture. Both its action and its label read
                        // captureRunning, so they flip only after the view model publishes a new
                        // state.
                        Button(onClick = {
                            if (uiState.captureRunning) viewModel.stopCapture() else viewModel.startCapture()
                        }) {
                            Text(if (uiState.captureRunning) "Остановить" else "Запустить перехват", fontSize = 13.sp)
                        }
                        OutlinedButton(onClick = { viewModel.clearKeyLog() }) {
                            Text("Очистить")
                        }
                    }
                    // An empty status string means nothing has been reported yet, so a fixed
                    // placeholder replaces it.
                    KeyValueRow(
                        key = "Статус",
                        value = uiState.captureStatus.ifEmpty { "Перехват не запущен" },
                    )
                    KeyValueRow(key = "Событий в логе", value = "${uiState.keyLog.size}")
                    KeyValueRow(
                        key = "Источники",
                        value = "evdev — /dev/input через SSH (root); app — KeyEvent, пока приложение в фокусе",
                    )
                }
            }
        }

        // Все обнаруженные input-устройства head-unit
        item {
            DiagSection(title = "Input-устройства head-unit") {
                // An empty device list gets a single hint row instead of a blank section.
                if (uiState.inputDevices.isEmpty()) {
                    KeyValueRow(key = "Найдено", value = "0 — запустите перехват или проверьте SSH")
                } else {
                    // Each device row is keyed by its path. A blank name or handler string is
                    // replaced by a placeholder so neither side of the separator is empty.
                    uiState.inputDevices.forEach { device ->
                        KeyValueRow(
                            key = device.path,
                            value = "${device.name.ifEmpty { "(без имени)" }} | ${device.handlers.ifEmpty { "-" }}",
                        )
                    }
                }
            }
        }

        item {
            DiagSection(title = "Лог нажатий") {
                // This section only shows a placeholder when the log is empty. The entries
                // themselves are appended as separate items further down the list.
                if (uiState.keyLog.isEmpty()) {
                    KeyValueRow(
                        key = "Лог пуст",
                        value = "Нажмите кнопку на руле или в салоне — код появится здесь",
                    )
                }
            }
        }

        // Активные ABS-каналы evdev
        item {
            DiagSection(title = "Педали (живые каналы evdev)") {
                if (uiState.absChannels.isEmpty()) {
                    KeyValueRow(
                        key = "ABS-события не получены",
                        value = "если педали идут через /dev/input, их значения появятся здесь после запуска перехвата",
                    )
                } else {
                    // Channels are sorted by key so the rows keep a fixed order whatever the map's
                    // iteration order is between updates.
                    uiState.absChannels.entries
                        .sortedBy { it.key }
                        .forEach { (channel, value) ->
                            KeyValueRow(key = channel, value = value.toString())
                        }
                }
            }
        }
        // Adds one lazy item per log entry, placed after the pedal-channel section, in the same
        // order as uiState.keyLog.
        items(uiState.keyLog) { entry ->
            KeyLogRow(entry)
        }

        // Телеметрия педалей и батареи
        when (val buttons = uiState.buttons) {
            is Result.Success -> {
                // On success both sections receive the same inner telemetry Result, which can
                // still be Loading or Error on its own.
                item { PedalsSection(telemetry = buttons.data.telemetry) }
                item { BatterySection(telemetry = buttons.data.telemetry) }
            }
            is Result.Error -> {
                // If the outer read fails, a single combined section stands in for both the pedal
                // and battery sections, with fallback text when the exception has no message.
                item {
                    DiagSection(title = "Педали и батарея") {
                        KeyValueRow(
                            key = "Ошибка",
                            value = buttons.throwable.message ?: "нет данных",
                        )
                    }
                }
            }
            is Result.Loading -> {
                item {
                    DiagSection(title = "Педали и батарея") {
                        KeyValueRow(key = "Статус", value = "чтение…")
                    }
                }
            }
        }
    }
}

@Composable
private fun KeyLogRow(entry: KeyLogEntry) {
    // A new formatter is created each time the row composes. The time is rendered in the default
    // time zone with milliseconds, for example 14:03:07.042, so presses close together can be told
    // apart.
    val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Date(entry.timestampMs))
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        // The first line is a muted header with time, source and device. The second is a bold
        // monospace line with the code name, raw code, value, action and event type.
        Text(
            text = "$time  ${entry.source}  ${entry.device}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
        Text(
            text = "${entry.codeName}  (code=${entry.code}, value=${entry.value})  ${entry.action}  [${entry.eventTypeName}]",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
    }
}

@Composable
private fun PedalsSection(telemetry: Result<PedalBatteryData>) {
    DiagSection(title = "Педали") {
        when (telemetry) {
            is Result.Success -> {
                val data = telemetry.data
                // Each nullable reading falls back to a dash. The shift position is printed with
                // toString rather than formatNumber.
                KeyValueRow(key = "Газ (accPedal)", value = data.accPedal?.formatNumber() ?: "—")
                KeyValueRow(key = "Тормоз (brakePedal)", value = data.brakePedal?.formatNumber() ?: "—")
                KeyValueRow(key = "Ускорение (accel)", value = data.accel?.formatNumber() ?: "—")
                KeyValueRow(key = "Позиция передачи", value = data.shiftPosition?.toString() ?: "—")
            }
            is Result.Error -> {
                // This fallback differs from the outer one: a missing message here reads as the
                // log being unavailable.
                KeyValueRow(key = "Нет данных", value = telemetry.throwable.message ?: "лог недоступен")
            }
            is Result.Loading -> {
                KeyValueRow(key = "Статус", value = "чтение…")
            }
        }
    }
}

@Composable
private fun BatterySection(telemetry: Result<PedalBatteryData>) {
    DiagSection(title = "Батарея и расход") {
        when (telemetry) {
            is Result.Success -> {
                val data = telemetry.data
                // Charge and remaining range get unit suffixes appended to their plain toString
                // output and are not rounded by formatNumber.
                KeyValueRow(key = "SOC (заряд)", value = data.soc?.let { "$it %" } ?: "—")
                KeyValueRow(key = "Остаток хода", value = data.remainedPowerMile?.let { "$it км" } ?: "—")
                KeyValueRow(key = "Батарея (V)", value = data.batteryVoltage?.formatNumber() ?: "—")
                KeyValueRow(key = "Напряжение (raw)", value = data.totalVoltage?.formatNumber() ?: "—")
                KeyValueRow(key = "Ток (raw)", value = data.totalCurrent?.formatNumber() ?: "—")
                KeyValueRow(
                    key = "Мощность (оценка)",
                    value = data.estimatedPowerWatts?.let { "${it.formatNumber()} (V×I, масштаб не верифицирован)" } ?: "—",
                )
                KeyValueRow(
                    key = "Средний расход",
                    value = data.averageEnergyConsumption?.formatNumber() ?: "—",
                )
                // The source log is passed through as-is, with no dash fallback.
                KeyValueRow(key = "Источник", value = data.sourceLog)
            }
            is Result.Error -> {
                KeyValueRow(key = "Нет данных", value = telemetry.throwable.message ?: "лог недоступен")
            }
            is Result.Loading -> {
                KeyValueRow(key = "Статус", value = "чтение…")
            }
        }
    }
}

// Округление до двух знаков; целые значения выводятся без дробной части
private fun Double.formatNumber(): String {
    // Multiplying by 100, rounding to the nearest Long and dividing back keeps two decimals:
    // 3.14159 becomes 314.159, rounds to 314, then becomes 3.14.
    val rounded = Math.round(this * 100) / 100.0
    // A whole result drops its .0, so 42.0 prints as 42, while 2.5 stays 2.5.
    return if (rounded == Math.floor(rounded)) rounded.toInt().toString() else rounded.toString()
}
