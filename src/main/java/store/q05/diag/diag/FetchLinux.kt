package store.q05.diag.diag

import android.util.Log
import kotlinx.coroutines.flow.update
import store.q05.diag.util.Result

/** Loads the Linux info, stores it in the UI state and returns it. */
suspend fun DiagViewModel.fetchLinux(): Result<LinuxDiagData> {
    val res = repository.getLinuxInfo()
    Log.i("Q05Diag", "linux result = ${res::class.simpleName}")
    // Stored whatever the variant, so a failed load also replaces the previous value.
    _uiState.update { it.copy(linux = res) }
    return res
}
