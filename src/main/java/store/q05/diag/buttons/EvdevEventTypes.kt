/*
 * Holds numeric evdev event type constants and turns a type number into its readable name.
 */
package store.q05.diag.buttons

/** Типы событий evdev (linux/input-event-codes.h). */
object EvdevEventTypes {
    const val EV_SYN = 0x00
    const val EV_KEY = 0x01
    const val EV_REL = 0x02
    const val EV_ABS = 0x03
    const val EV_MSC = 0x04
    const val EV_SW = 0x05

    /**
     * Unknown types keep the decimal number, so type 21 yields EV_21.
     */
    fun name(type: Int): String = when (type) {
        EV_SYN -> "EV_SYN"
        EV_KEY -> "EV_KEY"
        EV_REL -> "EV_REL"
        EV_ABS -> "EV_ABS"
        EV_MSC -> "EV_MSC"
        EV_SW -> "EV_SW"
        else -> "EV_$type"
    }
}
