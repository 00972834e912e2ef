/*
 * Gives DiagViewModel callers the DevAction that devTools.stopLinuxForward() builds, returned as
 * is.
 */
package store.q05.diag.diag

import store.q05.diag.dev.DevAction

fun DiagViewModel.stopLinuxForwardAction(): DevAction = devTools.stopLinuxForward()
