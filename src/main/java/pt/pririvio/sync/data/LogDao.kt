/*
 * Room DAO for the logs table: inserts entries, reads them newest first (once or as a Flow), and
 * deletes entries whose timestamp is strictly before the cutoff.
 */
package pt.pririvio.sync.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LogDao {
    @Insert
    suspend fun insert(entry: LogEntity)

    @Query("SELECT * FROM logs ORDER BY timestamp DESC")
    fun observeRecent(): Flow<List<LogEntity>>

    @Query("SELECT * FROM logs ORDER BY timestamp DESC")
    suspend fun getAll(): List<LogEntity>

    @Query("DELETE FROM logs WHERE timestamp < :before")
    suspend fun deleteOlderThan(before: Long)
}
