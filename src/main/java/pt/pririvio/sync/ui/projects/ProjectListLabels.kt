/*
 * Holds six fixed composable labels, each drawing a Text with one localized action string inside a
 * RowScope content slot. Because they live in fields of a single object, each lambda is created
 * once and the same instance is reused on every recomposition.
 */
package pt.pririvio.sync.ui.projects

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pt.pririvio.sync.R

internal object ProjectListLabels {
    /**
     * Each label reads its text through stringResource during composition, so it follows the
     * current locale and configuration.
     */
    internal val refreshLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_refresh)) }

    internal val settingsLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_settings)) }

    internal val signInLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_sign_in)) }

    internal val helpLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_help)) }

    internal val activateLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_activate)) }

    internal val chooseFolderLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_choose_folder)) }
}
