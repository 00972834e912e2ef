/*
 * Holds total and free sizes for data, system and cache storage, defaulting to zero.
 */
package store.q05.diag.diag

data class StorageInfo(
    val dataTotal: Long = 0L,
    val dataFree: Long = 0L,
    val systemTotal: Long = 0L,
    val systemFree: Long = 0L,
    val cacheTotal: Long = 0L,
    val cacheFree: Long = 0L
)
