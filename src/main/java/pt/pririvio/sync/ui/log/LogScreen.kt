/*
 * Turns log records into plain text for export and shows them on a screen with back and export
 * actions. formatLog builds one line per entry using a time formatter supplied by the caller.
 * LogScreen shows the same entries with raw timestamps and passes button clicks to the caller's
 * callbacks. Neither function keeps state: the caller supplies the entries, the optional status
 * message and the callbacks.
 */
package pt.pririvio.sync.ui.log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pt.pririvio.sync.R
import pt.pririvio.sync.data.LogEntity

/**
 * Every line, including the last, ends with a newline, so two entries give "a\nb\n". An empty list
 * gives an empty string rather than a lone newline.
 */
fun formatLog(
    entries: List<LogEntity>,
    formatTime: (Long) -> String,
): String = entries.joinToString(separator = "\n", postfix = if (entries.isEmpty()) "" else "\n") { entry ->
    val project = entry.projectId?.let { " [projeto $it]" } ?: ""
    "${formatTime(entry.timestamp)} ${entry.level}$project ${entry.message}"
}

@Composable
fun LogScreen(
    entries: List<LogEntity>,
    message: String?,
    onBack: () -> Unit,
    onExport: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            TextButton(onClick = onBack, content = LogScreenLabels.backLabel)
            // The weighted spacer takes the free width, pushing the export button to the right
            // edge.
            Spacer(modifier = Modifier.weight(1f))
            // Export is disabled while the list is empty, so this button never calls onExport with
            // no entries.
            OutlinedButton(onClick = onExport, enabled = entries.isNotEmpty(), content = LogScreenLabels.exportLabel)
        }
        Text(stringResource(R.string.log_title), style = MaterialTheme.typography.headlineSmall)
        message?.let {
            Text(it, style = MaterialTheme.typography.bodySmall)
        }
        if (entries.isEmpty()) {
            Text(stringResource(R.string.log_empty))
        }
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are keyed by id, so ids must be unique within the list.
            items(entries, key = { it.id }) { item ->
                Text(
                    "${item.timestamp} [${item.level}]${item.projectId?.let { " p$it" } ?: ""} ${item.message}",
                )
            }
        }
    }
}
