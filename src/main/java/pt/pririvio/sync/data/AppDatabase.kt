/*
 * Room database at schema version 2 holding projects, per-file states, remote ID mappings and
 * logs; version 1 databases are upgraded by an automatic migration, and each accessor returns that
 * table's DAO.
 */
package pt.pririvio.sync.data

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        ProjectEntity::class,
        FileStateEntity::class,
        RemoteIdEntity::class,
        LogEntity::class,
    ],
    version = 2,
    autoMigrations = [AutoMigration(from = 1, to = 2)],
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun projects(): ProjectDao
    abstract fun fileStates(): FileStateDao
    abstract fun remoteIds(): RemoteIdDao
    abstract fun logs(): LogDao
}
