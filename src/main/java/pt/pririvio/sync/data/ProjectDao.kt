/*
 * Room queries over the projects table. They cover a live list flagged with pending removals,
 * observation of a single project, a bulk write and single-column updates of the enabled flag, the
 * remote link, the error and the sync time.
 */
package pt.pririvio.sync.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ProjectDao {

    /**
     * hasPendingRemoval is true when any sync_items row of the project has removableAt set.
     * Present projects sort first (true before false under DESC), then by name ignoring case.
     */
    @Query(
        """
        SELECT p.*, EXISTS(
            SELECT 1 FROM sync_items i
            WHERE i.projectId = p.id AND i.removableAt IS NOT NULL
        ) AS hasPendingRemoval
        FROM projects p
        ORDER BY p.presentLocally DESC, p.localName COLLATE NOCASE ASC
        """
    )
    fun observeVisible(): Flow<List<ProjectStatus>>

    @Query("SELECT * FROM projects WHERE id = :id")
    fun observeProject(id: Long): Flow<ProjectEntity?>

    @Query("SELECT * FROM projects")
    suspend fun getAll(): List<ProjectEntity>

    /**
     * Only rows that are both enabled and found by the latest scan.
     */
    @Query("SELECT * FROM projects WHERE enabled = 1 AND presentLocally = 1")
    suspend fun getSyncable(): List<ProjectEntity>

    /**
     * REPLACE deletes any row that clashes on the id or the unique localName before inserting. A
     * row with id 0 gets a new generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(projects: List<ProjectEntity>)

    @Query("UPDATE projects SET enabled = :enabled WHERE id = :id")
    suspend fun setEnabled(id: Long, enabled: Boolean)

    @Query("UPDATE projects SET remoteFolderId = :folderId, remoteName = :name WHERE id = :id")
    suspend fun setRemote(id: Long, folderId: String, name: String)

    /**
     * Passing null clears the stored error.
     */
    @Query("UPDATE projects SET lastError = :error WHERE id = :id")
    suspend fun setError(id: Long, error: String?)

    @Query("UPDATE projects SET lastSyncAt = :at WHERE id = :id")
    suspend fun markSynced(id: Long, at: Long)
}
