/*
 * Holds folder diagnostic strings for tbox, varUpdate, data and system, each empty until set, plus
 * an SSH probe result that starts as Loading.
 */
package store.q05.diag.diag

import store.q05.diag.util.Result

data class FoldersDiagData(
    val tbox: String = "",
    val varUpdate: String = "",
    val data: String = "",
    val system: String = "",
    val sshProbe: Result<Unit> = Result.Loading
)
