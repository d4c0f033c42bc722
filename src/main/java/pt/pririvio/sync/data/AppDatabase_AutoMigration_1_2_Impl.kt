/*
 * Upgrades a version 1 database to version 2 by adding the file_states, remote_ids and logs
 * tables; projects is not touched, so it must already exist from version 1.
 */
package pt.pririvio.sync.data

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class AppDatabase_AutoMigration_1_2_Impl : Migration {
    public constructor() : super(1, 2)

    public override fun migrate(connection: SQLiteConnection) {
        // IF NOT EXISTS keeps this step from failing when a table is already present, and the
        // composite key allows one row per relative path within each project.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `file_states` (`projectId` INTEGER NOT NULL, `relPath` TEXT NOT NULL, `size` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, `status` TEXT NOT NULL, `sha256` TEXT, `remoteFileId` TEXT, `lastUploadedAt` INTEGER, `lastError` TEXT, PRIMARY KEY(`projectId`, `relPath`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `remote_ids` (`key` TEXT NOT NULL, `remoteId` TEXT NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `level` TEXT NOT NULL, `projectId` INTEGER, `message` TEXT NOT NULL)")
    }
}
