/*
 * Forwards a project's detail to a collector, and uses a one-value null flow when the id is null.
 */
package pt.pririvio.sync.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import pt.pririvio.sync.data.ProjectEntity

/** Emits the detail for [projectId], or a single null when there's none. */
internal suspend fun AppViewModel.emitProjectFlow(
    collector: FlowCollector<ProjectEntity?>,
    projectId: Long?,
) {
    // emitAll suspends until the chosen flow completes, which for a null id happens after one
    // emission.
    collector.emitAll(
        if (projectId == null) {
            flowOf<ProjectEntity?>(null)
        } else {
            app.projects.observeProject(projectId)
        },
    )
}
