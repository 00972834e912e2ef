/*
 * Holds uname, df, mount, uptime and meminfo output text, each empty by default, with an SSH probe
 * result that starts as Loading.
 */
package store.q05.diag.diag

import store.q05.diag.util.Result

data class LinuxDiagData(
    val uname: String = "",
    val df: String = "",
    val mount: String = "",
    val uptime: String = "",
    val meminfo: String = "",
    val sshProbe: Result<Unit> = Result.Loading
)
