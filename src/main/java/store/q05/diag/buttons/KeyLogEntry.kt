/*
 * Immutable record of one logged key event, with its timestamp, code, value and action.
 */
package store.q05.diag.buttons

data class KeyLogEntry(
    val timestampMs: Long,
    val source: String,
    val device: String,
    val eventTypeName: String,
    val code: Int,
    val codeName: String,
    val value: Int,
    val action: String
)
