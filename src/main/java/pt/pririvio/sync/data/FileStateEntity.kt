/*
 * One tracked file within a project, keyed by projectId plus relPath; the four trailing fields may
 * be null and default to null.
 */
package pt.pririvio.sync.data

import androidx.room.Entity

@Entity(tableName = "file_states", primaryKeys = ["projectId", "relPath"])
data class FileStateEntity(
    val projectId: Long,
    val relPath: String,
    val size: Long,
    val lastModified: Long,
    val status: FileStatus,
    val sha256: String? = null,
    val remoteFileId: String? = null,
    val lastUploadedAt: Long? = null,
    val lastError: String? = null,
)
