/*
 * Looks up readable names for a few ABS axis codes.
 */
package store.q05.diag.buttons

/** Читаемые имена ABS-осей. */
object EvdevAbsCodes {
    private val names = mapOf(
        0x00 to "ABS_X",
        0x01 to "ABS_Y",
        0x02 to "ABS_Z",
        0x03 to "ABS_RX",
        0x04 to "ABS_RY",
        0x05 to "ABS_RZ",
        0x18 to "ABS_PRESSURE",
    )

    /**
     * Unlisted codes fall back to a decimal form, so 0x10 gives "abs 16".
     */
    fun name(code: Int): String = names[code] ?: "abs $code"
}
