/*
 * Room table of local projects, one row per unique localName. It stores scan data, the user's
 * enabled choice, the linked remote folder and the latest scan, sync and error state.
 */
package pt.pririvio.sync.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Um projecto local (nome + documentId persistido). */
@Entity(
    tableName = "projects",
    indices = [Index("localName", unique = true)]
)
data class ProjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val localName: String,
    val documentId: String,
    val enabled: Boolean,
    val presentLocally: Boolean = true,
    val lastModified: Long = 0L,
    val photoCount: Int = 0,
    val remoteFolderId: String? = null,
    val remoteName: String? = null,
    val lastScanAt: Long? = null,
    val lastSyncAt: Long? = null,
    val lastError: String? = null
)
