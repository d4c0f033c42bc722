/*
 * Hosts the app's Compose UI around one AppViewModel, which outlives activity recreation; the
 * update check runs only on a fresh launch, while refresh runs on every resume.
 */
package pt.pririvio.sync

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import pt.pririvio.sync.i18n.LanguageStore
import pt.pririvio.sync.ui.AppViewModel
import pt.pririvio.sync.ui.theme.PririVioTheme

class MainActivity : ComponentActivity() {

    private val viewModel: AppViewModel by viewModels()

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so every resource lookup in the activity uses the context
        // LanguageStore returns.
        super.attachBaseContext(LanguageStore.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved bundle means the activity is being recreated, for example after rotation, so the
        // update check isn't repeated.
        if (savedInstanceState == null) viewModel.checkForUpdatesIfDue()
        setContent {
            PririVioTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    AppRoot(viewModel)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so refresh runs on first launch too.
        viewModel.refresh()
    }
}
