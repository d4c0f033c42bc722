/*
 * Draws the main project screen from caller-supplied state: a header with account, last-upload and
 * network lines, a toolbar, warning banners, the sync and field-mode buttons, then a lazy list of
 * project cards. It keeps no state of its own. Every user action goes out through a callback, and
 * the screen only changes when the caller passes new values. The banners share one WarningCard
 * container. Each project card takes its status line from SyncStatusText, which uses syncedText
 * only when nothing is failing or pending.
 */
package pt.pririvio.sync.ui.projects

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pt.pririvio.sync.R
import pt.pririvio.sync.data.ProjectEntity
import pt.pririvio.sync.data.ProjectStatus
import pt.pririvio.sync.ui.BrandTitle
import pt.pririvio.sync.ui.NetworkKind
import pt.pririvio.sync.ui.SyncState
import pt.pririvio.sync.ui.formatDateTime

@Composable
fun ProjectListScreen(
    projects: List<ProjectStatus>,
    folderUnavailable: Boolean,
    accountConnected: Boolean,
    activated: Boolean,
    onActivate: () -> Unit,
    onHelp: () -> Unit,
    syncState: SyncState,
    fieldModeRunning: Boolean,
    fieldIntervalSeconds: Int,
    latestUpload: Long?,
    networkKind: NetworkKind,
    onFieldModeToggle: () -> Unit,
    authMessage: String?,
    onRefresh: () -> Unit,
    onOpenSettings: () -> Unit,
    onChooseFolder: () -> Unit,
    onSyncNow: () -> Unit,
    onReconnect: () -> Unit,
    onOpenProject: (Long) -> Unit,
    onEnabledChange: (Long, Boolean) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        BrandTitle {
            Column {
                if (accountConnected) {
                    Text(
                        stringResource(R.string.account_connected),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.tertiary,
                    )
                }
                // A null latestUpload shows the "no upload" text; otherwise the timestamp is
                // formatted by formatDateTime.
                Text(
                    latestUpload?.let {
                        stringResource(R.string.global_last_upload, formatDateTime(it))
                    } ?: stringResource(R.string.global_no_upload),
                    style = MaterialTheme.typography.bodySmall,
                )
                // This when must cover every NetworkKind with no else branch, so adding a constant
                // to NetworkKind needs a new branch here.
                Text(
                    when (networkKind) {
                        NetworkKind.WIFI -> stringResource(R.string.network_wifi)
                        NetworkKind.MOBILE -> stringResource(R.string.network_mobile)
                        NetworkKind.NONE -> stringResource(R.string.network_none)
                    },
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            TextButton(onClick = onRefresh, content = ProjectListLabels.refreshLabel)
            TextButton(onClick = onHelp, content = ProjectListLabels.helpLabel)
            TextButton(onClick = onOpenSettings, content = ProjectListLabels.settingsLabel)
        }
        // The banners are independent checks and can stack, always in this order: activation,
        // account, folder.
        if (!activated) {
            ActivationBanner(onActivate)
        }
        if (!accountConnected) {
            // authMessage is passed through unchanged; a null value just hides the detail line
            // inside the banner.
            ReconnectBanner(authMessage, onReconnect)
        }
        if (folderUnavailable) {
            FolderUnavailableBanner(onChooseFolder)
        }
        // Sync is possible only when activated, connected, the folder is available and syncState
        // is IDLE. During WAITING or RUNNING the button is disabled while its label shows the
        // current phase.
        Button(
            onClick = onSyncNow,
            enabled = activated && accountConnected && !folderUnavailable && syncState == SyncState.IDLE,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                when (syncState) {
                    SyncState.IDLE -> stringResource(R.string.action_sync_now)
                    SyncState.WAITING -> stringResource(R.string.sync_waiting_network)
                    SyncState.RUNNING -> stringResource(R.string.sync_running)
                },
            )
        }
        if (fieldModeRunning) {
            Text(
                stringResource(R.string.field_mode_active, fieldIntervalSeconds),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // Since && binds tighter than ||, a running field mode can always be stopped, even after
        // the account disconnects. Starting it needs activation, a connected account and an
        // available folder. Unlike the sync button, syncState is not checked here.
        OutlinedButton(
            onClick = onFieldModeToggle,
            enabled = fieldModeRunning || activated && accountConnected && !folderUnavailable,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                if (fieldModeRunning) {
                    stringResource(R.string.action_stop_field_mode)
                } else {
                    stringResource(R.string.action_start_field_mode)
                },
            )
        }
        // When the folder is unavailable, its banner already explains the missing content, so the
        // empty-list text is suppressed.
        if (projects.isEmpty() && !folderUnavailable) {
            Text(stringResource(R.string.projects_empty))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are keyed by project id, so row state follows a project across reorders. Ids
            // must be unique within the list, because LazyColumn rejects duplicate keys.
            items(projects, key = { it.project.id }) { status ->
                ProjectRow(status, onOpenProject, onEnabledChange)
            }
        }
    }
}

@Composable
private fun ActivationBanner(onActivate: () -> Unit) {
    WarningCard {
        Text(stringResource(R.string.activation_banner))
        Button(onClick = onActivate, content = ProjectListLabels.activateLabel)
    }
}

@Composable
private fun ReconnectBanner(authMessage: String?, onReconnect: () -> Unit) {
    WarningCard {
        Text(stringResource(R.string.account_reconnect_needed))
        authMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Button(onClick = onReconnect, content = ProjectListLabels.signInLabel)
    }
}

@Composable
private fun FolderUnavailableBanner(onChooseFolder: () -> Unit) {
    WarningCard {
        Text(stringResource(R.string.folder_unavailable))
        Button(onClick = onChooseFolder, content = ProjectListLabels.chooseFolderLabel)
    }
}

/**
 * Common container for all three banners: primary-container colours, with the caller's content
 * stacked 8dp apart inside 16dp padding.
 */
@Composable
private fun WarningCard(content: @Composable () -> Unit) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        ),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            content()
        }
    }
}

@Composable
private fun ProjectRow(
    status: ProjectStatus,
    onOpenProject: (Long) -> Unit,
    onEnabledChange: (Long, Boolean) -> Unit,
) {
    val project = status.project
    // The whole card is the click target for opening a project. The Switch inside handles its own
    // touches.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenProject(project.id) },
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text column take the remaining width, which keeps the switch
            // column pinned to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(project.localName, style = MaterialTheme.typography.titleMedium)
                // photoCount is passed twice: once to pick the plural form, and once as the number
                // shown in the text.
                Text(
                    pluralStringResource(R.plurals.project_photos, project.photoCount, project.photoCount),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(modifiedText(project.lastModified), style = MaterialTheme.typography.bodySmall)
                SyncStatusText(status)
            }
            Spacer(Modifier.width(12.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    stringResource(R.string.project_sync),
                    style = MaterialTheme.typography.labelSmall,
                )
                // checked mirrors project.enabled directly. The switch only appears flipped after
                // the caller delivers an updated entity in response to onEnabledChange.
                Switch(
                    checked = project.enabled,
                    onCheckedChange = { onEnabledChange(project.id, it) },
                )
            }
        }
    }
}

@Composable
private fun SyncStatusText(status: ProjectStatus) {
    val project = status.project
    // The first matching case wins: stored lastError, then errorCount, then pendingCount, then the
    // synced text. For example, lastError null, errorCount 0 and pendingCount 3 gives the pending
    // plural with 3.
    val text = when {
        project.lastError != null -> stringResource(R.string.error_generic, project.lastError)
        status.errorCount > 0 -> pluralStringResource(R.plurals.status_errors, status.errorCount, status.errorCount)
        status.pendingCount > 0 -> pluralStringResource(R.plurals.status_pending, status.pendingCount, status.pendingCount)
        else -> syncedText(project)
    }
    // The colour follows the same split. The error colour covers both error sources. Tertiary
    // means nothing is pending and at least one sync is recorded. Anything else, such as pending
    // items or never synced, uses onSurfaceVariant.
    val isError = project.lastError != null || status.errorCount > 0
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = when {
            isError -> MaterialTheme.colorScheme.error
            status.pendingCount <= 0 && project.lastSyncAt != null -> MaterialTheme.colorScheme.tertiary
            else -> MaterialTheme.colorScheme.onSurfaceVariant
        },
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun syncedText(project: ProjectEntity): String {
    // A null lastSyncAt returns the "never synced" text before any arithmetic.
    val last = project.lastSyncAt ?: return stringResource(R.string.status_never_synced)
    // Elapsed time is truncated to whole minutes; for example, 150,000 ms gives 2. A negative
    // difference, from a sync time ahead of the clock, also falls into the under-one-minute case.
    // The value is only recomputed when this composable recomposes.
    val minutes = ((System.currentTimeMillis() - last) / 60_000L).toInt()
    return when {
        minutes < 1 -> stringResource(R.string.status_synced_now)
        // From 1 to 59 minutes a relative plural is shown. From 60 onward the absolute formatted
        // time of the last sync is used instead.
        minutes < 60 -> pluralStringResource(R.plurals.status_synced_minutes, minutes, minutes)
        else -> stringResource(R.string.status_synced_at, formatDateTime(last))
    }
}

@Composable
private fun modifiedText(lastModified: Long): String =
    if (lastModified > 0L) {
        stringResource(R.string.project_modified, formatDateTime(lastModified))
    } else {
        stringResource(R.string.project_modified_unknown)
    }
