/*
 * Shows the diagnostic screen. onCreate runs the device check once per creation and passes its
 * answer, with the view model, to the composable screen, while every key the activity dispatches
 * goes first to the view model's key log.
 */
package store.q05.diag

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import store.q05.diag.diag.DiagViewModel
import store.q05.diag.ui.DiagScreen

/** The one screen: the tabs of DiagViewModel's state, with the device check's answer on top. */
class MainActivity : ComponentActivity() {
    /**
     * viewModels keeps one instance per ViewModelStore, so the application's factory runs only
     * when the store has none, not on every recreation.
     */
    val viewModel: DiagViewModel by viewModels {
        viewModelFactory { initializer { (application as DiagApplication).viewModelFactory.get() } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val support = (application as DiagApplication).deviceDetector.get().detect()
        setContent {
            MaterialTheme { DiagScreen(viewModel, support) }
        }
    }

    /** Keys reach the log while the app is focused, and are then handled as usual. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        viewModel.onAppKey(event)
        return super.dispatchKeyEvent(event)
    }
}
