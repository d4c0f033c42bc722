/*
 * Shows a dialog that reports what a just-picked folder holds, using the three states of
 * FolderCheck.projectCount: null means the folder could not be read, zero means it is empty, and a
 * positive value gives a pluralised project count. The confirm button appears only when the count
 * is known. Its label switches to the "anyway" variant for an empty folder. The dismiss button
 * always offers picking another folder, while tapping outside the dialog calls onDismiss instead.
 */
package pt.pririvio.sync.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pt.pririvio.sync.R

/**
 * Confirmation shown after a folder is picked. A `null` projectCount means the folder
 * could not be read, in which case no confirm button is offered.
 */
@Composable
fun FolderCheckDialog(
    check: FolderCheck,
    showInitialNote: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onChooseAnother: () -> Unit,
) {
    // Read once into a local so the null and zero checks below and the Int passed to
    // pluralStringResource all use the same smart-cast value.
    val projectCount = check.projectCount
    // The initial note and the plain "use folder" label only apply when projects were found.
    val hasProjects = projectCount != null && projectCount > 0
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(stringResource(R.string.folder_check_title))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Null is tested first and zero next, so the else branch only ever sees a positive
                // count. For example, 3 picks the plural form for 3 and also fills the format
                // argument with 3.
                when {
                    projectCount == null ->
                        Text(stringResource(R.string.folder_check_unreadable))
                    projectCount == 0 ->
                        Text(stringResource(R.string.folder_check_empty))
                    else -> Text(
                        pluralStringResource(
                            R.plurals.folder_check_found,
                            projectCount,
                            projectCount,
                        )
                    )
                }
                if (hasProjects && showInitialNote) {
                    Text(stringResource(R.string.folder_check_initial_note))
                }
            }
        },
        confirmButton = {
            if (projectCount != null) {
                // Reached for an empty folder too, so zero can still be confirmed; hasProjects
                // only changes the label.
                TextButton(onClick = onConfirm) {
                    Text(
                        stringResource(
                            if (hasProjects) R.string.action_use_folder
                            else R.string.action_use_folder_anyway
                        )
                    )
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = onChooseAnother,
                content = { Text(stringResource(R.string.action_not_sure_pick_another)) },
            )
        },
    )
}
