/*
 * Passes the caller's Context to devTools.openAdb() and returns the DevAction it builds.
 */
package store.q05.diag.diag

import android.content.Context
import store.q05.diag.dev.DevAction

fun DiagViewModel.openAdbAction(context: Context): DevAction = devTools.openAdb(context)
