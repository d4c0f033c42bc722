/*
 * Supplies fixed row content for dialog buttons, showing the localized install and not-now labels.
 */
package pt.pririvio.sync

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The label is looked up at composition time, so it follows the active language.
 */
internal val installLabel: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.action_install)) }

internal val notNowLabel: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.action_not_now)) }
