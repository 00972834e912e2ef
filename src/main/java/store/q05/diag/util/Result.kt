/*
 * Generic over the payload; Loading and Error extend Result<Nothing>, so they fit any Result<T>.
 */
package store.q05.diag.util

/** Outcome of one diagnostic load: still loading, its data, or what went wrong. */
sealed class Result<out T> {
    object Loading : Result<Nothing>()
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val throwable: Throwable) : Result<Nothing>()
}
