/*
 * Invoking it calls devTools.screenOn, the same call TurnScreenOnAction makes, and returns its
 * DevAction.
 */
package store.q05.diag.diag

import store.q05.diag.dev.DevAction

internal class WakeScreenIfNeededAction(private val viewModel: DiagViewModel) {
    suspend operator fun invoke(): DevAction = viewModel.devTools.screenOn()
}
