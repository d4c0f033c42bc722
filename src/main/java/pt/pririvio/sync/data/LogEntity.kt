/*
 * Room row for the logs table; the id is generated on insert and projectId may be null.
 */
package pt.pririvio.sync.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "logs")
data class LogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long,
    val level: String,
    val projectId: Long? = null,
    val message: String
)
