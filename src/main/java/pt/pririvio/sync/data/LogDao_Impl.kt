/*
 * Implements LogDao on a Room database: inserts through an insert adapter, reads the logs table
 * newest first once or as a Flow that runs again whenever logs changes, and deletes old rows.
 * Each statement is prepared on the connection passed to the block and is closed in a finally
 * clause.
 */
package pt.pririvio.sync.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LogDao_Impl(
  __db: RoomDatabase,
) : LogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLogEntity: EntityInsertAdapter<LogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLogEntity = object : EntityInsertAdapter<LogEntity>() {
      // nullif(?, 0) lets SQLite choose the id of a new entry built with id 0.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `logs` (`id`,`timestamp`,`level`,`projectId`,`message`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LogEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.timestamp)
        statement.bindText(3, entity.level)
        val _tmpProjectId: Long? = entity.projectId
        if (_tmpProjectId == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpProjectId)
        }
        statement.bindText(5, entity.message)
      }
    }
  }

  public override suspend fun insert(entry: LogEntity): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfLogEntity.insert(_connection, entry)
  }

  public override fun observeRecent(): Flow<List<LogEntity>> {
    val _sql: String = "SELECT * FROM logs ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("logs")) { _connection ->
      readAll(_connection.prepare(_sql))
    }
  }

  public override suspend fun getAll(): List<LogEntity> {
    val _sql: String = "SELECT * FROM logs ORDER BY timestamp DESC"
    return performSuspending(__db, true, false) { _connection ->
      readAll(_connection.prepare(_sql))
    }
  }

  public override suspend fun deleteOlderThan(before: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM logs WHERE timestamp < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, before)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /** Maps every row of [_stmt] to a LogEntity and closes the statement. */
  private fun readAll(_stmt: SQLiteStatement): List<LogEntity> {
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
      val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
      val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
      val _result: MutableList<LogEntity> = mutableListOf()
      while (_stmt.step()) {
        val _tmpProjectId: Long?
        if (_stmt.isNull(_columnIndexOfProjectId)) {
          _tmpProjectId = null
        } else {
          _tmpProjectId = _stmt.getLong(_columnIndexOfProjectId)
        }
        _result.add(LogEntity(_stmt.getLong(_columnIndexOfId), _stmt.getLong(_columnIndexOfTimestamp),
            _stmt.getText(_columnIndexOfLevel), _tmpProjectId, _stmt.getText(_columnIndexOfMessage)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
