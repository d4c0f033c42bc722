/*
 * Stores one remote ID per string key in remote_ids. A put on an existing key overwrites that row,
 * and get returns null when the key is absent.
 */
package pt.pririvio.sync.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface RemoteIdDao {

    @Upsert
    suspend fun put(entity: RemoteIdEntity)

    @Query("SELECT remoteId FROM remote_ids WHERE `key` = :key")
    suspend fun get(key: String): String?

    @Query("DELETE FROM remote_ids WHERE `key` = :key")
    suspend fun remove(key: String)

    @Query("DELETE FROM remote_ids")
    suspend fun deleteAll()
}
