/*
 * Holds an input device's path, name and handlers text as plain strings.
 */
package store.q05.diag.buttons

data class InputDeviceInfo(
    val path: String,
    val name: String,
    val handlers: String,
)
