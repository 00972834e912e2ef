/*
 * Sealed with two cases, so a when over it needs no else branch.
 */
package store.q05.diag.ssh

/** Answer of SshExecutor.checkConnectivity: connected in [ms], or why not. */
sealed class ConnectivityResult {
    data class Success(val ms: Long) : ConnectivityResult()
    data class Failure(val reason: String) : ConnectivityResult()
}
