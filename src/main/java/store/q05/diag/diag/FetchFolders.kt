package store.q05.diag.diag

import android.util.Log
import kotlinx.coroutines.flow.update
import store.q05.diag.util.Result

/** Loads the folders info, stores it in the UI state and returns it. */
suspend fun DiagViewModel.fetchFolders(): Result<FoldersDiagData> {
    val res = repository.getFoldersInfo()
    Log.i("Q05Diag", "folders result = ${res::class.simpleName}")
    // Stored whatever the variant, so a failed load also replaces the previous value.
    _uiState.update { it.copy(folders = res) }
    return res
}
