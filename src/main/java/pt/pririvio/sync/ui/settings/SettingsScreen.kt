/*
 * The settings page: one scrolling column of what its parameters carry, each control calling its
 * callback and nothing else. Labels are the shared instances in SettingsLabels.
 * Sign-out asks for confirmation first; the Drive root name is typed here and saved with "save".
 */
package pt.pririvio.sync.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import pt.pririvio.sync.R
import pt.pririvio.sync.data.Settings
import pt.pririvio.sync.i18n.AppLanguage
import pt.pririvio.sync.licensing.Licensing
import pt.pririvio.sync.ui.LanguagePicker
import pt.pririvio.sync.ui.formatLongDate
import pt.pririvio.sync.ui.ScrollPage
import pt.pririvio.sync.ui.settings.SettingsLabels as Labels

/** Intervalos do modo de campo que se podem escolher, em segundos. */
private val FIELD_INTERVALS = listOf(30, 60, 120, 300)

/**
 * Draws every setting from the values passed in, and hands each change to its callback without
 * saving anything itself. It keeps only two pieces of local state: whether the sign-out
 * confirmation is open, and the root name being typed. Switches, interval chips, the battery and
 * folder rows, the root name field, the account, the language, the licence, and the help, log and
 * update actions are stacked in one scrolling column. The confirmation dialog is drawn after that
 * column, and only while its flag is set.
 */
@Suppress("LongParameterList", "LongMethod")
@Composable
fun SettingsScreen(
    settings: Settings,
    licensed: Boolean,
    graceActive: Boolean,
    onOpenLicensing: () -> Unit,
    onOpenHelp: () -> Unit,
    language: AppLanguage,
    onSetLanguage: (AppLanguage) -> Unit,
    batteryExempt: Boolean,
    selectedFolderName: String?,
    appVersion: String,
    updateMessage: String?,
    onBack: () -> Unit,
    onSetUseMobileData: (Boolean) -> Unit,
    onSetPhotosOnlyOnWifi: (Boolean) -> Unit,
    onSetAutoSyncNew: (Boolean) -> Unit,
    onSetFieldInterval: (Int) -> Unit,
    onRequestBatteryExemption: () -> Unit,
    onConnectAccount: () -> Unit,
    onSignOut: () -> Unit,
    onPickFolder: () -> Unit,
    onSetRootName: (String) -> Unit,
    onOpenLog: () -> Unit,
    onCheckForUpdates: () -> Unit,
) {
    // rememberSaveable keeps the open dialog across a rotation or other configuration change, so
    // the confirmation is not silently dropped.
    var confirmSignOut by rememberSaveable { mutableStateOf(false) }
    // The typed name starts again from the stored one whenever that changes.
    var rootName by rememberSaveable(settings.driveRootName) { mutableStateOf(settings.driveRootName) }
    ScrollPage {
        TextButton(onClick = onBack, content = Labels.backLabel)
        Text(stringResource(R.string.settings_title), style = MaterialTheme.typography.headlineSmall)

        SwitchRow(stringResource(R.string.settings_mobile_data), settings.useMobileData, onSetUseMobileData)
        SwitchRow(stringResource(R.string.settings_photos_wifi), settings.photosOnlyOnWifi, onSetPhotosOnlyOnWifi)
        SwitchRow(stringResource(R.string.settings_auto_sync_new), settings.autoSyncNewProjects, onSetAutoSyncNew)

        Text(stringResource(R.string.settings_field_interval))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected only when the stored interval equals its value. For example, 120
            // selects the third chip. A stored value outside the list leaves no chip selected.
            FIELD_INTERVALS.forEach { seconds ->
                FilterChip(
                    selected = settings.fieldIntervalSeconds == seconds,
                    onClick = { onSetFieldInterval(seconds) },
                    label = { Text(stringResource(R.string.settings_seconds, seconds)) },
                )
            }
        }

        // The wording follows the exemption flag that was passed in. This screen never checks the
        // system itself.
        Text(
            stringResource(
                if (batteryExempt) R.string.settings_battery_exempt else R.string.settings_battery_not_exempt,
            ),
        )
        // The request button is hidden once the app is exempt, because there is nothing left to
        // ask for.
        if (!batteryExempt) {
            OutlinedButton(onClick = onRequestBatteryExemption, content = Labels.batteryExemptLabel)
        }

        // A null folder name shows the no-folder text instead of an empty folder label.
        Text(
            selectedFolderName?.let { stringResource(R.string.settings_folder, it) }
                ?: stringResource(R.string.settings_no_folder),
        )
        OutlinedButton(onClick = onPickFolder, content = Labels.changeFolderLabel)

        OutlinedTextField(
            value = rootName,
            onValueChange = { rootName = it },
            label = { Text(stringResource(R.string.settings_root_name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Sends the field's current text exactly as typed, with no trimming here. Until this is
        // pressed, edits stay only in the local state.
        Button(onClick = { onSetRootName(rootName) }, content = Labels.saveLabel)

        // A connected account offers sign-out, which only opens the confirmation. Without an
        // account, the connect button calls its callback directly.
        if (settings.accountConnected) {
            // A connected account with a null name is shown with an empty string rather than
            // failing.
            Text(stringResource(R.string.settings_account, settings.accountName.orEmpty()))
            OutlinedButton(onClick = { confirmSignOut = true }, content = Labels.signOutLabel)
        } else {
            Button(onClick = onConnectAccount, content = Labels.signInLabel)
        }

        LanguagePicker(language, onSetLanguage)

        // The grace text appears only for an unlicensed app whose grace is active. The activate
        // button appears whenever the app is unlicensed.
        if (licensed) {
            Text(stringResource(R.string.settings_licence_activated))
        } else {
            if (graceActive) {
                // The end of the grace period comes from Licensing.GRACE_END, formatted as a long
                // date.
                Text(stringResource(R.string.settings_licence_grace, formatLongDate(Licensing.GRACE_END)))
            }
            Button(onClick = onOpenLicensing, content = Labels.activateLabel)
        }

        Row {
            TextButton(onClick = onOpenHelp, content = Labels.helpLabel)
            TextButton(onClick = onOpenLog, content = Labels.openLogLabel)
        }
        OutlinedButton(onClick = onCheckForUpdates, content = Labels.checkUpdatesLabel)
        // A status line appears only while an update check has left a message.
        updateMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Text(stringResource(R.string.settings_version, appVersion), style = MaterialTheme.typography.bodySmall)
    }

    // Dismissing, cancelling and confirming all clear the flag. Confirm clears it before calling
    // onSignOut, so the dialog closes whatever the callback then does.
    if (confirmSignOut) {
        AlertDialog(
            onDismissRequest = { confirmSignOut = false },
            title = Labels.signOutTitle,
            text = Labels.signOutBody,
            confirmButton = {
                TextButton(onClick = { confirmSignOut = false; onSignOut() }, content = Labels.confirmSignOutLabel)
            },
            dismissButton = {
                TextButton(onClick = { confirmSignOut = false }, content = Labels.cancelLabel)
            },
        )
    }
}

/** A labelled switch; the whole row toggles it. */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // toggleable makes the whole row one click target with the switch role, so a tap anywhere on
    // it calls onChange with the flipped value.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, onValueChange = onChange, role = Role.Switch),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f))
        // A null onCheckedChange leaves the switch for display only, so a tap on it is handled
        // once, by the row.
        Switch(checked = checked, onCheckedChange = null)
    }
}
