/*
 * Turns an EV_KEY value into a label; other values become value=N.
 */
package store.q05.diag.buttons

fun keyAction(value: Int): String = when (value) {
    0 -> "release"
    1 -> "press"
    2 -> "hold"
    else -> "value=$value"
}
