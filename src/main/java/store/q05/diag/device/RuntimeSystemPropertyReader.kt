/*
 * Reads a property by running getprop, waiting for the process to exit and returning its trimmed
 * output; any exception is printed and yields an empty string.
 */
package store.q05.diag.device

class RuntimeSystemPropertyReader : SystemPropertyReader {

    override fun get(key: String): String {
        return try {
            Runtime.getRuntime()
                .exec("getprop $key")
                .run {
                    waitFor()
                    inputStream.bufferedReader().use { it.readText().trim() }
                }
        } catch (e: Exception) {
            System.err.println("getprop $key failed: ${e.message}")
            ""
        }
    }
}
