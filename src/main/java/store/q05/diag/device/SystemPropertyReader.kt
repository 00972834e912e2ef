/*
 * Key-to-string property lookup, injected into both detection and diagnostics.
 */
package store.q05.diag.device

interface SystemPropertyReader {
    fun get(key: String): String
}
