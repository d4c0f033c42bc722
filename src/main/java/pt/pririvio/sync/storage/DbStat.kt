/*
 * Size and modification time returned by DbSource.databaseStat.
 */
package pt.pririvio.sync.storage

data class DbStat(
    val size: Long,
    val lastModified: Long, // epoch millis
)
