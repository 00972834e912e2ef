package store.q05.diag.diag

import android.util.Log
import kotlinx.coroutines.flow.update
import store.q05.diag.util.Result

/** Loads the Android info, stores it in the UI state and returns it. */
suspend fun DiagViewModel.fetchAndroid(): Result<AndroidDiagData> {
    val res = repository.getAndroidInfo()
    Log.i("Q05Diag", "android result = ${res::class.simpleName}")
    // Stored whatever the variant, so a failed load also replaces the previous value.
    _uiState.update { it.copy(android = res) }
    return res
}
