/*
 * Invoking it calls devTools.screenOnViaBacklight, the same call TurnScreenOnFallback makes, and
 * returns its DevAction.
 */
package store.q05.diag.diag

import store.q05.diag.dev.DevAction

internal class WakeScreenIfNeededFallback(private val viewModel: DiagViewModel) {
    suspend operator fun invoke(): DevAction = viewModel.devTools.screenOnViaBacklight()
}
