package store.q05.diag.buttons

/** Одно событие evdev, декодированное из байтового потока. */
data class InputEvent(
    val timestampMs: Long,
    val type: Int,
    val code: Int,
    val value: Int,
)
