package store.q05.diag.diag

import android.util.Log
import kotlinx.coroutines.flow.update
import store.q05.diag.util.Result

/** Loads the network info, stores it in the UI state and returns it. */
suspend fun DiagViewModel.fetchNetwork(): Result<NetworkDiagData> {
    val res = repository.getNetworkInfo()
    Log.i("Q05Diag", "network result = ${res::class.simpleName}")
    // Stored whatever the variant, so a failed load also replaces the previous value.
    _uiState.update { it.copy(network = res) }
    return res
}
