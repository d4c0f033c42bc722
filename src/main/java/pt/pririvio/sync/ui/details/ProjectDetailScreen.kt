/*
 * Renders the detail screen for one project: a back button, the project name, optional buttons to
 * open its remote folder and to resend all files, and a scrolling list with one card per file. The
 * screen keeps no state of its own. It draws whatever project and file list the caller passes in
 * and reports clicks through the callbacks. Each card shows the file's relative path and a status
 * line built from its status, last error and last upload time.
 */
package pt.pririvio.sync.ui.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pt.pririvio.sync.R
import pt.pririvio.sync.data.FileStateEntity
import pt.pririvio.sync.data.FileStatus
import pt.pririvio.sync.data.ProjectEntity
import pt.pririvio.sync.destination.GoogleDriveDestination
import pt.pririvio.sync.ui.formatDateTime

@Composable
fun ProjectDetailScreen(
  project: ProjectEntity?,
  files: List<FileStateEntity>,
  onBack: () -> Unit,
  onOpenUrl: (String) -> Unit,
  onResendAll: (Long) -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxSize().padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    TextButton(onClick = onBack) { Text(stringResource(R.string.detail_back)) }
    Text(
      text = project?.localName.orEmpty(),
      style = MaterialTheme.typography.headlineSmall,
    )
    // The open-folder button appears only when the project exists and has a remote folder id.
    project?.remoteFolderId?.let { folderId ->
      OutlinedButton(
        onClick = { onOpenUrl(GoogleDriveDestination.folderUrl(folderId)) },
      ) { Text(stringResource(R.string.detail_open_folder)) }
    }
    // Resend-all needs a non-null, enabled project with at least one file, and hands the project
    // id back to the caller.
    if (project != null && project.enabled && files.isNotEmpty()) {
      OutlinedButton(onClick = { onResendAll(project.id) }) {
        Text(stringResource(R.string.detail_resend_all))
      }
    }
    if (files.isEmpty()) {
      Text(stringResource(R.string.detail_no_files))
    }
    LazyColumn(
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      // The relative path is the item key, so paths must be unique in the list, because LazyColumn
      // rejects duplicate keys.
      items(files, key = { it.relPath }) { file -> FileRow(file) }
    }
  }
}

@Composable
private fun FileRow(file: FileStateEntity) {
  Card(modifier = Modifier.fillMaxWidth()) {
    Column(modifier = Modifier.padding(12.dp)) {
      Text(
        text = file.relPath,
        style = MaterialTheme.typography.titleSmall,
      )
      Text(
        text = statusText(file),
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

@Composable
private fun statusText(file: FileStateEntity): String {
  // Read once into a local so the null check and the formatting below see the same value.
  val lastUploadedAt = file.lastUploadedAt
  // Branches are checked in order. For example, a SYNCED file with no upload time falls through to
  // the last branch, which shows its lastError if there is one and otherwise the pending text.
  return when {
    // A null lastError becomes an empty string in the formatted message.
    file.status == FileStatus.ERROR ->
      stringResource(R.string.file_status_error, file.lastError ?: "")
    file.status == FileStatus.REMOVED_LOCAL ->
      stringResource(R.string.file_status_removed)
    file.status == FileStatus.SYNCED && lastUploadedAt != null ->
      stringResource(R.string.file_status_synced, formatDateTime(lastUploadedAt))
    else -> file.lastError ?: stringResource(R.string.file_status_pending)
  }
}
