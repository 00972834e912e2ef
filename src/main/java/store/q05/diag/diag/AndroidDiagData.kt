/*
 * Snapshot of Android-side diagnostics built by the repository's Android query.
 */
package store.q05.diag.diag

data class AndroidDiagData(
    val props: Map<String, String>,
    val buildInfo: BuildInfo,
    val packageCount: Int,
    val storageInfo: StorageInfo
)
