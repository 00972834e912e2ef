/*
 * Four suspending diagnostic queries, each wrapping its data or its failure in the app's Result
 * type.
 */
package store.q05.diag.diag

import store.q05.diag.util.Result

interface DiagRepository {
    suspend fun getAndroidInfo(): Result<AndroidDiagData>
    suspend fun getLinuxInfo(): Result<LinuxDiagData>
    suspend fun getFoldersInfo(): Result<FoldersDiagData>
    suspend fun getNetworkInfo(): Result<NetworkDiagData>
}
