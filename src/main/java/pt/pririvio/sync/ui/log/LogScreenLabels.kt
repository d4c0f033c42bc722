/*
 * Holds two composable lambdas, each created once in this object, that show localized button
 * labels for the log screen; both take a RowScope receiver to fill row-based content slots.
 */
package pt.pririvio.sync.ui.log

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pt.pririvio.sync.R

// Shared button labels used by the log screen.
internal object LogScreenLabels {
    /**
     * Shows the back action's label.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_back))
    }

    /**
     * Shows the export action's label in the same way.
     */
    internal val exportLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_export))
    }
}
