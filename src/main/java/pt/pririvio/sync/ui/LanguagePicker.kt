/*
 * Shows a titled radio list with one row per AppLanguage entry and marks the entry equal to
 * current. Taps are reported through onLanguage. The picker keeps no state, so the marked row only
 * moves when the caller passes a new current value.
 */
package pt.pririvio.sync.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import pt.pririvio.sync.R
import pt.pririvio.sync.i18n.AppLanguage

/** Language selection — one tappable row per [AppLanguage]. */
@Composable
fun LanguagePicker(
    current: AppLanguage,
    onLanguage: (AppLanguage) -> Unit,
) {
    // selectableGroup marks the rows as one radio group for accessibility services, so each
    // selectable row is announced as one choice among them.
    Column(modifier = Modifier.selectableGroup()) {
        Text(
            stringResource(R.string.language_title),
            style = MaterialTheme.typography.bodyLarge,
        )
        // Rows follow the declaration order of AppLanguage entries. Tapping the row that is
        // already selected does nothing, so onLanguage fires only on an actual change.
        AppLanguage.entries.forEach { language ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = language == current,
                        onClick = { if (language != current) onLanguage(language) },
                        role = Role.RadioButton,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = language == current,
                    // The row owns the click; the button just mirrors state.
                    onClick = null,
                )
                // The label's padding sets the row height and so the size of the row's touch
                // target.
                Text(
                    language.label,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                )
            }
        }
    }
}
