/*
 * Bundles one network diagnostics snapshot; by default its ping and SSH probe results start in a
 * loading state, before any outcome is known.
 */
package store.q05.diag.diag

import store.q05.diag.util.Result

data class NetworkDiagData(
    val localIps: List<LocalIpInfo> = emptyList(),
    val remoteIpAddr: String = "",
    val remoteSsTlnp: String = "",
    val remoteResolv: String = "",
    val pingGw: PingResult = PingResult.Loading,
    val pingExt: PingResult = PingResult.Loading,
    val sshProbe: Result<Unit> = Result.Loading
)
