/*
 * Represents a ping as still loading, succeeded with output, or failed with a reason.
 */
package store.q05.diag.diag

sealed class PingResult {
    object Loading : PingResult()
    data class Success(val output: String, val rttAvgMs: Double? = null) : PingResult()
    data class Failure(val reason: String) : PingResult()
}
