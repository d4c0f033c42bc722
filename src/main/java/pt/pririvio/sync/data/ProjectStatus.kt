package pt.pririvio.sync.data

import androidx.room.Embedded

/** A visible project row enriched with its sync counts. */
data class ProjectStatus(
    @Embedded val project: ProjectEntity,
    val pendingCount: Int,
    val errorCount: Int,
)
