/*
 * Implements FileStateDao over a RoomDatabase, keeping one row per (projectId, relPath) in the
 * file_states table. Writes go through a single upsert adapter, which runs the INSERT and, when a
 * primary-key conflict occurs, falls back to the UPDATE keyed on the same two columns. Reads map
 * each row back to a FileStateEntity, turning the status text into a FileStatus through the
 * private converters at the bottom. The observe methods return Flows that re-run their query
 * whenever file_states changes. The two bulk UPDATE methods move a project's rows back to PENDING
 * but leave REMOVED_LOCAL rows alone.
 */
package pt.pririvio.sync.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ConvertSecondaryConstructorToPrimary", "NAME_SHADOWING", "RedundantExplicitType", "RedundantVisibilityModifier", "LocalVariableName", "RedundantWith", "RedundantSemicolon", "SqlResolve", "FunctionName", "unused", "KotlinRedundantDiagnosticSuppress")
public class FileStateDao_Impl(
  __db: RoomDatabase,
) : FileStateDao {
  /**
   * Every method runs its SQL against this database, by passing it to performSuspending or
   * createFlow, which supply the connection.
   */
  private val __db: RoomDatabase

  /**
   * Pairs the INSERT adapter with the UPDATE adapter, so a single call either creates a row or
   * overwrites the one that has the same key.
   */
  private val __upsertAdapterOfFileStateEntity: EntityUpsertAdapter<FileStateEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfFileStateEntity = EntityUpsertAdapter<FileStateEntity>(object : EntityInsertAdapter<FileStateEntity>() {
      // The column order here defines bind positions 1 to 9 in bind below, so the two must change
      // together.
      protected override fun createQuery(): String = "INSERT INTO `file_states` (`projectId`,`relPath`,`size`,`lastModified`,`status`,`sha256`,`remoteFileId`,`lastUploadedAt`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FileStateEntity) {
        statement.bindLong(1, entity.projectId)
        statement.bindText(2, entity.relPath)
        statement.bindLong(3, entity.size)
        statement.bindLong(4, entity.lastModified)
        // Status is stored as the constant's name, so SYNCED becomes "SYNCED"; the raw SQL in
        // countPending and the bulk updates compares against these same literals.
        statement.bindText(5, __FileStatus_enumToString(entity.status))
        val _tmpSha256: String? = entity.sha256
        // Each nullable field binds an explicit SQL NULL at its position, so the row stores NULL
        // rather than any value left from an earlier binding.
        if (_tmpSha256 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpSha256)
        }
        val _tmpRemoteFileId: String? = entity.remoteFileId
        if (_tmpRemoteFileId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRemoteFileId)
        }
        val _tmpLastUploadedAt: Long? = entity.lastUploadedAt
        if (_tmpLastUploadedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastUploadedAt)
        }
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLastError)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<FileStateEntity>() {
      // Rewrites all nine columns, including the two key columns, for the row whose key matches
      // the entity; positions 10 and 11 hold the WHERE key.
      protected override fun createQuery(): String = "UPDATE `file_states` SET `projectId` = ?,`relPath` = ?,`size` = ?,`lastModified` = ?,`status` = ?,`sha256` = ?,`remoteFileId` = ?,`lastUploadedAt` = ?,`lastError` = ? WHERE `projectId` = ? AND `relPath` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FileStateEntity) {
        statement.bindLong(1, entity.projectId)
        statement.bindText(2, entity.relPath)
        statement.bindLong(3, entity.size)
        statement.bindLong(4, entity.lastModified)
        statement.bindText(5, __FileStatus_enumToString(entity.status))
        val _tmpSha256: String? = entity.sha256
        if (_tmpSha256 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpSha256)
        }
        val _tmpRemoteFileId: String? = entity.remoteFileId
        if (_tmpRemoteFileId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRemoteFileId)
        }
        val _tmpLastUploadedAt: Long? = entity.lastUploadedAt
        if (_tmpLastUploadedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastUploadedAt)
        }
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLastError)
        }
        // The WHERE key repeats the values bound at positions 1 and 2, so an update never moves a
        // row to a different key.
        statement.bindLong(10, entity.projectId)
        statement.bindText(11, entity.relPath)
      }
    })
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction, so the adapter's insert attempt and
   * its update fallback happen together.
   */
  public override suspend fun upsert(state: FileStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFileStateEntity.upsert(_connection, state)
  }

  /**
   * The whole list shares one transaction, and the adapter inserts or updates each element in
   * turn; an exception partway through stops the block before the remaining elements are written.
   */
  public override suspend fun upsertAll(states: List<FileStateEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFileStateEntity.upsert(_connection, states)
  }

  /**
   * Emits the project's rows sorted by relPath, then emits again after each change to file_states,
   * including changes to other projects; a project with no rows emits an empty list.
   */
  public override fun observeForProject(projectId: Long): Flow<List<FileStateEntity>> {
    val _sql: String = "SELECT * FROM file_states WHERE projectId = ? ORDER BY relPath"
    return createFlow(__db, false, arrayOf("file_states")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, projectId)
        // Columns are looked up by name once before the loop, so the mapping does not depend on
        // the column order that SELECT * returns.
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfRelPath: Int = getColumnIndexOrThrow(_stmt, "relPath")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfRemoteFileId: Int = getColumnIndexOrThrow(_stmt, "remoteFileId")
        val _columnIndexOfLastUploadedAt: Int = getColumnIndexOrThrow(_stmt, "lastUploadedAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _result: MutableList<FileStateEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: FileStateEntity
          val _tmpProjectId: Long
          _tmpProjectId = _stmt.getLong(_columnIndexOfProjectId)
          val _tmpRelPath: String
          _tmpRelPath = _stmt.getText(_columnIndexOfRelPath)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpLastModified: Long
          _tmpLastModified = _stmt.getLong(_columnIndexOfLastModified)
          val _tmpStatus: FileStatus
          // Status text that matches no FileStatus name throws IllegalArgumentException, and that
          // failure aborts the whole query rather than skipping the row.
          _tmpStatus = __FileStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpSha256: String?
          if (_stmt.isNull(_columnIndexOfSha256)) {
            _tmpSha256 = null
          } else {
            _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          }
          val _tmpRemoteFileId: String?
          if (_stmt.isNull(_columnIndexOfRemoteFileId)) {
            _tmpRemoteFileId = null
          } else {
            _tmpRemoteFileId = _stmt.getText(_columnIndexOfRemoteFileId)
          }
          val _tmpLastUploadedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadedAt)) {
            _tmpLastUploadedAt = null
          } else {
            _tmpLastUploadedAt = _stmt.getLong(_columnIndexOfLastUploadedAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          _item =
              FileStateEntity(_tmpProjectId,_tmpRelPath,_tmpSize,_tmpLastModified,_tmpStatus,_tmpSha256,_tmpRemoteFileId,_tmpLastUploadedAt,_tmpLastError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as observeForProject, but it runs once on a read-only connection, and the
   * query has no ORDER BY, so callers must not rely on row order.
   */
  public override suspend fun getForProject(projectId: Long): List<FileStateEntity> {
    val _sql: String = "SELECT * FROM file_states WHERE projectId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, projectId)
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfRelPath: Int = getColumnIndexOrThrow(_stmt, "relPath")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfRemoteFileId: Int = getColumnIndexOrThrow(_stmt, "remoteFileId")
        val _columnIndexOfLastUploadedAt: Int = getColumnIndexOrThrow(_stmt, "lastUploadedAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _result: MutableList<FileStateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileStateEntity
          val _tmpProjectId: Long
          _tmpProjectId = _stmt.getLong(_columnIndexOfProjectId)
          val _tmpRelPath: String
          _tmpRelPath = _stmt.getText(_columnIndexOfRelPath)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpLastModified: Long
          _tmpLastModified = _stmt.getLong(_columnIndexOfLastModified)
          val _tmpStatus: FileStatus
          _tmpStatus = __FileStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpSha256: String?
          if (_stmt.isNull(_columnIndexOfSha256)) {
            _tmpSha256 = null
          } else {
            _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          }
          val _tmpRemoteFileId: String?
          if (_stmt.isNull(_columnIndexOfRemoteFileId)) {
            _tmpRemoteFileId = null
          } else {
            _tmpRemoteFileId = _stmt.getText(_columnIndexOfRemoteFileId)
          }
          val _tmpLastUploadedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadedAt)) {
            _tmpLastUploadedAt = null
          } else {
            _tmpLastUploadedAt = _stmt.getLong(_columnIndexOfLastUploadedAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          _item =
              FileStateEntity(_tmpProjectId,_tmpRelPath,_tmpSize,_tmpLastModified,_tmpStatus,_tmpSha256,_tmpRemoteFileId,_tmpLastUploadedAt,_tmpLastError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts PENDING rows only for projects that are both enabled and presentLocally; for example,
   * three pending rows where one belongs to a disabled project give 2.
   */
  public override suspend fun countPending(): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM file_states f JOIN projects p ON p.id = f.projectId
        |        WHERE f.status = 'PENDING' AND p.enabled = 1 AND p.presentLocally = 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, so the 0 branch only guards the case where step() finds
        // none; the long count is narrowed to Int.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * MAX skips NULL values, so the result is the newest lastUploadedAt across all projects, or null
   * when the table is empty or no row has ever been uploaded.
   */
  public override suspend fun latestUpload(): Long? {
    val _sql: String = "SELECT MAX(lastUploadedAt) FROM file_states"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives the same value as latestUpload, re-emitted after every change to file_states.
   */
  public override fun observeLatestUpload(): Flow<Long?> {
    val _sql: String = "SELECT MAX(lastUploadedAt) FROM file_states"
    return createFlow(__db, false, arrayOf("file_states")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * For the project, sets every row except REMOVED_LOCAL to PENDING and clears sha256 and
   * remoteFileId; lastUploadedAt and lastError keep their values.
   */
  public override suspend fun forgetRemoteFiles(projectId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_states SET status = 'PENDING', sha256 = NULL, remoteFileId = NULL WHERE projectId = ? AND status != 'REMOVED_LOCAL'"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, projectId)
      // A single step() executes the UPDATE; the number of changed rows is not returned.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Like forgetRemoteFiles, except that remoteFileId is kept and only the status and the stored
   * hash are reset.
   */
  public override suspend fun markProjectForResend(projectId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE file_states SET status = 'PENDING', sha256 = NULL WHERE projectId = ? AND status != 'REMOVED_LOCAL'"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, projectId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Because this when expression must cover every FileStatus constant, adding a constant forces a
   * change here; stringToEnum instead relies on its else branch and would throw at runtime for the
   * new name.
   */
  private fun __FileStatus_enumToString(_value: FileStatus): String = when (_value) {
    FileStatus.PENDING -> "PENDING"
    FileStatus.SYNCED -> "SYNCED"
    FileStatus.ERROR -> "ERROR"
    FileStatus.REMOVED_LOCAL -> "REMOVED_LOCAL"
  }

  /**
   * Only exact, case-sensitive names are accepted: "pending" or "" throws
   * IllegalArgumentException.
   */
  private fun __FileStatus_stringToEnum(_value: String): FileStatus = when (_value) {
    "PENDING" -> FileStatus.PENDING
    "SYNCED" -> FileStatus.SYNCED
    "ERROR" -> FileStatus.ERROR
    "REMOVED_LOCAL" -> FileStatus.REMOVED_LOCAL
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * No type converters are needed, because the only non-primitive column, status, is converted
     * by the two private helpers above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
