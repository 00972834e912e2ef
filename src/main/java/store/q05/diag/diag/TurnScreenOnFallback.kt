/*
 * Invoking it suspends on the view model's devTools.screenOnViaBacklight and returns the resulting
 * DevAction.
 */
package store.q05.diag.diag

import store.q05.diag.dev.DevAction

internal class TurnScreenOnFallback(private val viewModel: DiagViewModel) {
    suspend operator fun invoke(): DevAction = viewModel.devTools.screenOnViaBacklight()
}
