/*
 * Forwards a project's file list to a collector, so a null id still yields one empty list rather
 * than nothing.
 */
package pt.pririvio.sync.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import pt.pririvio.sync.data.FileStateEntity

/** Emits the file list for [projectId], or an empty list when there's none. */
internal suspend fun AppViewModel.emitFilesFlow(
    collector: FlowCollector<List<FileStateEntity>>,
    projectId: Long?,
) {
    // Like emitProjectFlow, this returns only when the chosen flow completes.
    collector.emitAll(
        if (projectId == null) {
            flowOf<List<FileStateEntity>>(emptyList())
        } else {
            app.projects.observeFiles(projectId)
        },
    )
}
