/*
 * Describes one network interface by its name, its address strings and whether it is up.
 */
package store.q05.diag.diag

data class LocalIpInfo(
    val interfaceName: String,
    val ipAddresses: List<String>,
    val isUp: Boolean
)
