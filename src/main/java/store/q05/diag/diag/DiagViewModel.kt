/*
 * Holds the screen's state in one MutableStateFlow that every path changes through update, from
 * the main thread and IO threads alike. refresh runs the five tab fetches as child coroutines and
 * stamps lastUpdated after all of them; startCapture runs discovery and then the evdev stream,
 * routing key records into keyLog and ABS records into absChannels. Dev tool buttons go through
 * runDev, which runs a DevAction and maybe a fallback, logs both into devLog and applies a done
 * function to the state. The relay's connection count is mirrored into the state.
 */
package store.q05.diag.diag

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import store.q05.diag.buttons.ButtonCaptureService
import store.q05.diag.buttons.EvdevAbsCodes
import store.q05.diag.buttons.EvdevEventTypes
import store.q05.diag.buttons.EvdevKeyCodes
import store.q05.diag.buttons.InputDeviceInfo
import store.q05.diag.buttons.InputEvent
import store.q05.diag.buttons.KeyLogEntry
import store.q05.diag.buttons.keyAction
import store.q05.diag.dev.DevAction
import store.q05.diag.dev.DevToolsService

/**
 * Because this is private at top level, only code in this file can see it.
 */
private const val TAG = "Q05Diag"

/**
 * Keeps the screen state: every tab's data (loaded at start and on refresh), the button capture and
 * the dev tools, whose actions run off the main thread and are logged to devLog.
 */
class DiagViewModel @Inject constructor(
    internal val repository: DiagRepository,
    internal val capture: ButtonCaptureService,
    internal val devTools: DevToolsService,
) : ViewModel() {

    /**
     * update retries its function on contention, so writers on the IO dispatcher and on the main
     * thread don't lose each other's changes.
     */
    internal val _uiState = MutableStateFlow(DiagUiState())
    val uiState: StateFlow<DiagUiState> = _uiState.asStateFlow()

    private var captureJob: Job? = null

    init {
        // The first load starts as soon as the view model is made.
        refresh()
        viewModelScope.launch {
            // Collects until viewModelScope is cleared.
            devTools.relay.connections.collect { n -> _uiState.update { it.copy(relayConnections = n) } }
        }
    }

    /** Loads every tab side by side; lastUpdated is set once all of them have answered. */
    fun refresh() {
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            listOf(
                launch { fetchAndroid() },
                launch { fetchLinux() },
                launch { fetchNetwork() },
                launch { fetchFolders() },
                launch { fetchButtons() },
            ).joinAll()
            _uiState.update { it.copy(isLoading = false, lastUpdated = System.currentTimeMillis()) }
        }
    }

    /** Discovers the input devices and streams their key and ABS events until stopped. */
    fun startCapture() {
        // A running capture is cancelled first so only one stream feeds the log.
        captureJob?.cancel()
        _uiState.update { it.copy(captureRunning = true, captureStatus = "Подключение…") }
        captureJob = viewModelScope.launch {
            try {
                val devices = capture.discoverInputDevices()
                _uiState.update { it.copy(inputDevices = devices, captureStatus = "Перехват: ${devices.size} устр.") }
                // Returns once every channel has ended, which leads to the stream-closed status.
                capture.capture(devices, ::onEvdevEvent)
                _uiState.update { it.copy(captureStatus = "Поток закрыт") }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "capture failed", e)
                _uiState.update { it.copy(captureStatus = "Ошибка: ${e.message}") }
            } finally {
                // Runs on success, failure and cancellation alike.
                _uiState.update { it.copy(captureRunning = false) }
            }
        }
    }

    fun stopCapture() {
        captureJob?.cancel()
        captureJob = null
        _uiState.update { it.copy(captureRunning = false, captureStatus = "Перехват остановлен") }
    }

    fun clearKeyLog() = _uiState.update { it.copy(keyLog = emptyList()) }

    /** A key event that the activity received while focused, logged with source "app". */
    fun onAppKey(event: KeyEvent) {
        // Uses the evdev scale, 0 release, 1 press, 2 autorepeat, so both sources read alike in
        // the log and in keyAction.
        val value = when {
            event.action == KeyEvent.ACTION_UP -> 0
            event.repeatCount > 0 -> 2
            else -> 1
        }
        logKey(KeyLogEntry(
            System.currentTimeMillis(), "app", event.device?.name ?: "", "KeyEvent",
            event.keyCode, KeyEvent.keyCodeToString(event.keyCode), value, keyAction(value),
        ))
    }

    private fun onEvdevEvent(device: InputDeviceInfo, event: InputEvent) {
        when (event.type) {
            // Other event types, such as sync records, are dropped.
            EvdevEventTypes.EV_KEY -> logKey(KeyLogEntry(
                event.timestampMs, "evdev", device.path, EvdevEventTypes.name(event.type),
                event.code, EvdevKeyCodes.name(event.code), event.value, keyAction(event.value),
            ))
            // Adding a pair replaces the channel's earlier value, so two records of one code keep
            // only the later one.
            EvdevEventTypes.EV_ABS -> _uiState.update {
                it.copy(absChannels = it.absChannels + (EvdevAbsCodes.name(event.code) to event.value))
            }
        }
    }

    /** Newest first; a press while the screen is off wakes it. */
    private fun logKey(entry: KeyLogEntry) {
        // Prepending keeps the newest entry at index 0.
        _uiState.update { it.copy(keyLog = listOf(entry) + it.keyLog) }
        // Only a press wakes the screen, never a release or repeat; the check reads the state just
        // updated.
        if (entry.value == 1 && !_uiState.value.screenOn) {
            runDev({ WakeScreenIfNeededAction(this)() }, { WakeScreenIfNeededFallback(this)() }, ::screenOnAfter)
        }
    }

    fun openAdb(context: Context) = runDev({ openAdbAction(context) }) { state, ok, message ->
        state.copy(adbStatus = message, adbPortOpen = ok, adbPort = devTools.adb.port)
    }

    fun screenOff() = runDev({ turnScreenOffAction() }, { TurnScreenOffFallback(this)() }) { state, ok, _ ->
        if (ok) state.copy(screenOn = false) else state
    }

    fun screenOn() = runDev({ TurnScreenOnAction(this)() }, { TurnScreenOnFallback(this)() }, ::screenOnAfter)

    fun backlightInventory() = runDev({ backlightInventoryAction() })

    fun startLinuxForward() = runDev({ startLinuxForwardAction() }) { state, ok, _ ->
        if (ok) state.copy(forwardRunning = true) else state
    }

    fun stopLinuxForward() = runDev({ stopLinuxForwardAction() }) { state, ok, _ ->
        if (ok) state.copy(forwardRunning = false) else state
    }

    private fun screenOnAfter(state: DiagUiState, ok: Boolean, message: String) =
        if (ok) state.copy(screenOn = true) else state

    /**
     * Runs [action] on the IO dispatcher, and [fallback] only when it fails; each is logged with
     * its outcome. [done] then updates the state with the last one's outcome.
     */
    private fun runDev(
        action: suspend () -> DevAction,
        fallback: (suspend () -> DevAction)? = null,
        done: (DiagUiState, Boolean, String) -> DiagUiState = { state, _, _ -> state },
    ) = viewModelScope.launch(Dispatchers.IO) {
        // Building the action also runs on IO, inside this coroutine.
        var (ok, message) = runLogged(action())
        // E.g. if the action fails with "port 5555 closed" and the fallback succeeds, done gets
        // true and the fallback's message; without a fallback the first outcome stands.
        if (!ok && fallback != null) {
            val second = runLogged(fallback())
            ok = second.first
            message = second.second
        }
        // done defaults to leaving the state unchanged.
        _uiState.update { done(it, ok, message) }
    }

    private suspend fun runLogged(action: DevAction): Pair<Boolean, String> {
        devLog("${action.name}…")
        return try {
            val message = action.run()
            devLog("${action.name}: OK $message")
            true to message
        } catch (e: CancellationException) {
            // Rethrown so cancelling viewModelScope stops the step instead of logging it as
            // failed.
            throw e
        } catch (e: Exception) {
            // An exception without a message is reported by its class name.
            val message = e.message ?: e.javaClass.simpleName
            devLog("${action.name}: FAILED $message")
            false to message
        }
    }

    /**
     * Appended, so devLog reads oldest first, unlike keyLog.
     */
    private fun devLog(line: String) = _uiState.update { it.copy(devLog = it.devLog + line) }
}
