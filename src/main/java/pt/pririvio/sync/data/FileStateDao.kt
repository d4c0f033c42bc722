/*
 * Reads and writes per-file upload state, one row per project and relative path. Project rows can
 * be read once or watched as a Flow that re-emits on table changes. Bulk updates put files back to
 * PENDING, and the summary queries span all projects.
 */
package pt.pririvio.sync.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FileStateDao {
    @Query("SELECT * FROM file_states WHERE projectId = :projectId")
    suspend fun getForProject(projectId: Long): List<FileStateEntity>

    @Query("SELECT * FROM file_states WHERE projectId = :projectId")
    fun observeForProject(projectId: Long): Flow<List<FileStateEntity>>

    /**
     * REPLACE overwrites the whole row with the same key, so callers must carry over any hash or
     * remote ID they want kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(state: FileStateEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(states: List<FileStateEntity>)

    /**
     * Every file of the project becomes PENDING whatever its status, including FAILED.
     */
    @Query("UPDATE file_states SET remoteFileId = NULL, status = 'PENDING' WHERE projectId = :projectId")
    suspend fun forgetRemoteFiles(projectId: Long)

    /**
     * Only UPLOADED rows change, and their remoteFileId is kept.
     */
    @Query("UPDATE file_states SET status = 'PENDING' WHERE projectId = :projectId AND status = 'UPLOADED'")
    suspend fun markProjectForResend(projectId: Long)

    @Query("SELECT COUNT(*) FROM file_states WHERE status = 'PENDING' OR status = 'FAILED'")
    suspend fun countPending(): Int

    /**
     * MAX skips NULLs, so this is null when no row has an upload time.
     */
    @Query("SELECT MAX(lastUploadedAt) FROM file_states")
    fun observeLatestUpload(): Flow<Long?>

    @Query("SELECT MAX(lastUploadedAt) FROM file_states")
    suspend fun latestUpload(): Long?
}
