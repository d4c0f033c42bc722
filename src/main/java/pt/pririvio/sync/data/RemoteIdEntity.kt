package pt.pririvio.sync.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** ID remoto conhecido de um item, indexado por chave. */
@Entity(tableName = "remote_ids")
data class RemoteIdEntity(
    @PrimaryKey val key: String,
    val remoteId: String,
)
