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

internal object `ComposableSingletons$ProjectListScreenKt` {
    /**
     * Each label reads its text through stringResource during composition, so it follows the
     * current locale and configuration.
     */
    internal val `lambda$748883902`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_refresh)) }

    internal val `lambda$-1854501754`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_settings)) }

    internal val `lambda$-2006667388`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_sign_in)) }

    internal val `lambda$-1050086489`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_help)) }

    internal val `lambda$1132796436`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_activate)) }

    internal val `lambda$984598182`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_choose_folder)) }
}
