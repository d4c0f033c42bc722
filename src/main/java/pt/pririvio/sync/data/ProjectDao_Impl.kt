/*
 * Implements ProjectDao on a Room database by mapping ProjectEntity rows of the `projects` table
 * to and from SQLite statements. Writes run inside write transactions through performSuspending,
 * either as a whole-entity upsert or as single-purpose UPDATE statements. Reads either run once
 * (getAll, getSyncable) or return Flows built by createFlow, which run the query again whenever
 * one of the named tables changes. Every read uses the same column mapping: booleans are stored as
 * 0/1 integers, and nullable columns are tested with isNull before they are read. Each statement
 * is prepared on the connection passed to the block and is closed in a finally clause.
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

@Suppress("UNCHECKED_CAST", "ConvertToStringTemplate", "LocalVariableName")
public class ProjectDao_Impl(
  private val __db: RoomDatabase,
) : ProjectDao {
  /**
   * Pairs an insert adapter with an update adapter. EntityUpsertAdapter tries the INSERT first. If
   * the insert fails on a primary-key or unique conflict, it runs the UPDATE with the same entity,
   * so re-saving a known project overwrites its row instead of adding another one.
   */
  private val __upsertAdapterOfProjectEntity: EntityUpsertAdapter<ProjectEntity> =
      EntityUpsertAdapter<ProjectEntity>(object : EntityInsertAdapter<ProjectEntity>() {
    // nullif(?, 0) turns an id of 0 into NULL, so a fresh entity built with id 0 gets a key chosen
    // by SQLite. Any other id is inserted as given. If that id already exists, the insert hits the
    // conflict that sends the upsert to the update path.
    protected override fun createQuery(): String =
        "INSERT INTO `projects` (`id`,`localName`,`documentId`,`enabled`,`presentLocally`,`lastModified`,`photoCount`,`remoteFolderId`,`remoteName`,`lastScanAt`,`lastSyncAt`,`lastError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    // Positions 1 to 12 must follow the column order in createQuery exactly. If a column is added
    // or reordered, both this method and the update binder have to change with it.
    protected override fun bind(statement: SQLiteStatement, entity: ProjectEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.localName)
      statement.bindText(3, entity.documentId)
      // Booleans are written as 1 or 0. The readers below treat any nonzero value as true.
      val _tmp: Int = if (entity.enabled) 1 else 0
      statement.bindLong(4, _tmp.toLong())
      val _tmp_1: Int = if (entity.presentLocally) 1 else 0
      statement.bindLong(5, _tmp_1.toLong())
      statement.bindLong(6, entity.lastModified)
      statement.bindLong(7, entity.photoCount.toLong())
      // The nullable property is copied into a local so the null check smart-casts it for
      // bindText. A null value is stored as SQL NULL rather than as an empty string.
      val _tmpRemoteFolderId: String? = entity.remoteFolderId
      if (_tmpRemoteFolderId == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpRemoteFolderId)
      }
      val _tmpRemoteName: String? = entity.remoteName
      if (_tmpRemoteName == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpRemoteName)
      }
      val _tmpLastScanAt: Long? = entity.lastScanAt
      if (_tmpLastScanAt == null) {
        statement.bindNull(10)
      } else {
        statement.bindLong(10, _tmpLastScanAt)
      }
      val _tmpLastSyncAt: Long? = entity.lastSyncAt
      if (_tmpLastSyncAt == null) {
        statement.bindNull(11)
      } else {
        statement.bindLong(11, _tmpLastSyncAt)
      }
      val _tmpLastError: String? = entity.lastError
      if (_tmpLastError == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpLastError)
      }
    }
  }, object : EntityDeleteOrUpdateAdapter<ProjectEntity>() {
    // Rewrites every column of the row whose id matches. The id column is set to the same value it
    // is matched on, so the key never changes.
    protected override fun createQuery(): String =
        "UPDATE `projects` SET `id` = ?,`localName` = ?,`documentId` = ?,`enabled` = ?,`presentLocally` = ?,`lastModified` = ?,`photoCount` = ?,`remoteFolderId` = ?,`remoteName` = ?,`lastScanAt` = ?,`lastSyncAt` = ?,`lastError` = ? WHERE `id` = ?"

    // Binds the same twelve values in the same order as the insert binder, and then binds one
    // extra parameter for the WHERE clause.
    protected override fun bind(statement: SQLiteStatement, entity: ProjectEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.localName)
      statement.bindText(3, entity.documentId)
      val _tmp: Int = if (entity.enabled) 1 else 0
      statement.bindLong(4, _tmp.toLong())
      val _tmp_1: Int = if (entity.presentLocally) 1 else 0
      statement.bindLong(5, _tmp_1.toLong())
      statement.bindLong(6, entity.lastModified)
      statement.bindLong(7, entity.photoCount.toLong())
      val _tmpRemoteFolderId: String? = entity.remoteFolderId
      if (_tmpRemoteFolderId == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpRemoteFolderId)
      }
      val _tmpRemoteName: String? = entity.remoteName
      if (_tmpRemoteName == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpRemoteName)
      }
      val _tmpLastScanAt: Long? = entity.lastScanAt
      if (_tmpLastScanAt == null) {
        statement.bindNull(10)
      } else {
        statement.bindLong(10, _tmpLastScanAt)
      }
      val _tmpLastSyncAt: Long? = entity.lastSyncAt
      if (_tmpLastSyncAt == null) {
        statement.bindNull(11)
      } else {
        statement.bindLong(11, _tmpLastSyncAt)
      }
      val _tmpLastError: String? = entity.lastError
      if (_tmpLastError == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpLastError)
      }
      // Parameter 13 is the WHERE key. It reuses entity.id, which is also bound at position 1, so
      // the update targets the row it rewrites.
      statement.bindLong(13, entity.id)
    }
  })

  /**
   * Runs as a writable transaction (read-only false, in-transaction true), so the whole list is
   * saved together. If one entity throws, the batch is rolled back. An empty list writes nothing.
   */
  public override suspend fun upsertAll(projects: List<ProjectEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProjectEntity.upsert(_connection, projects)
  }

  /**
   * Lists locally present projects with two counts per project, taken from correlated subqueries
   * over file_states. Example: a project with three PENDING files and one ERROR file yields
   * pendingCount 3 and errorCount 1. A project with no file rows yields 0 and 0, because COUNT
   * never returns NULL. Rows are ordered newest lastModified first, and equal timestamps are
   * ordered by localName ascending.
   */
  public override fun observeVisible(): Flow<List<ProjectStatus>> {
    val _sql: String = """
        |
        |        SELECT p.*,
        |            (SELECT COUNT(*) FROM file_states f WHERE f.projectId = p.id AND f.status = 'PENDING') AS pendingCount,
        |            (SELECT COUNT(*) FROM file_states f WHERE f.projectId = p.id AND f.status = 'ERROR') AS errorCount
        |        FROM projects p
        |        WHERE p.presentLocally = 1
        |        ORDER BY p.lastModified DESC, p.localName
        |        
        """.trimMargin()
    // Both file_states and projects are named here so the Flow emits again when a file status
    // changes as well as when a project changes. Without file_states, the counts would go stale.
    return createFlow(__db, false, arrayOf("file_states", "projects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once, before stepping. A name that is missing from the
        // result set throws here, not halfway through a row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLocalName: Int = getColumnIndexOrThrow(_stmt, "localName")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfPresentLocally: Int = getColumnIndexOrThrow(_stmt, "presentLocally")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfPhotoCount: Int = getColumnIndexOrThrow(_stmt, "photoCount")
        val _columnIndexOfRemoteFolderId: Int = getColumnIndexOrThrow(_stmt, "remoteFolderId")
        val _columnIndexOfRemoteName: Int = getColumnIndexOrThrow(_stmt, "remoteName")
        val _columnIndexOfLastScanAt: Int = getColumnIndexOrThrow(_stmt, "lastScanAt")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        // These two names must match the AS aliases in the SQL text. They are not columns of the
        // projects table.
        val _columnIndexOfPendingCount: Int = getColumnIndexOrThrow(_stmt, "pendingCount")
        val _columnIndexOfErrorCount: Int = getColumnIndexOrThrow(_stmt, "errorCount")
        val _result: MutableList<ProjectStatus> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProjectStatus
          val _tmpPendingCount: Int
          // COUNT is read as a Long and then narrowed to Int for ProjectStatus.
          _tmpPendingCount = _stmt.getLong(_columnIndexOfPendingCount).toInt()
          val _tmpErrorCount: Int
          _tmpErrorCount = _stmt.getLong(_columnIndexOfErrorCount).toInt()
          val _tmpProject: ProjectEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLocalName: String
          _tmpLocalName = _stmt.getText(_columnIndexOfLocalName)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          // The integer column is read back as a Boolean: 0 becomes false and any other value
          // becomes true.
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpPresentLocally: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPresentLocally).toInt()
          _tmpPresentLocally = _tmp_1 != 0
          val _tmpLastModified: Long
          _tmpLastModified = _stmt.getLong(_columnIndexOfLastModified)
          val _tmpPhotoCount: Int
          _tmpPhotoCount = _stmt.getLong(_columnIndexOfPhotoCount).toInt()
          val _tmpRemoteFolderId: String?
          if (_stmt.isNull(_columnIndexOfRemoteFolderId)) {
            _tmpRemoteFolderId = null
          } else {
            _tmpRemoteFolderId = _stmt.getText(_columnIndexOfRemoteFolderId)
          }
          val _tmpRemoteName: String?
          if (_stmt.isNull(_columnIndexOfRemoteName)) {
            _tmpRemoteName = null
          } else {
            _tmpRemoteName = _stmt.getText(_columnIndexOfRemoteName)
          }
          val _tmpLastScanAt: Long?
          if (_stmt.isNull(_columnIndexOfLastScanAt)) {
            _tmpLastScanAt = null
          } else {
            _tmpLastScanAt = _stmt.getLong(_columnIndexOfLastScanAt)
          }
          val _tmpLastSyncAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSyncAt)) {
            _tmpLastSyncAt = null
          } else {
            _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          // The arguments are positional, so their order must match the ProjectEntity constructor
          // parameter by parameter.
          _tmpProject = ProjectEntity(_tmpId,_tmpLocalName,_tmpDocumentId,_tmpEnabled,_tmpPresentLocally,_tmpLastModified,_tmpPhotoCount,_tmpRemoteFolderId,_tmpRemoteName,_tmpLastScanAt,_tmpLastSyncAt,_tmpLastError)
          // Each result row yields the full project plus its two derived counts.
          _item = ProjectStatus(_tmpProject,_tmpPendingCount,_tmpErrorCount)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when a column lookup or mapping step throws, so it does not
        // stay open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the project with the given id, or null when no row matches. Because the Flow watches
   * projects, deleting the row later makes the Flow emit null.
   */
  public override fun observeProject(id: Long): Flow<ProjectEntity?> {
    val _sql: String = "SELECT * FROM projects WHERE id = ?"
    return createFlow(__db, false, arrayOf("projects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite bind indices are one-based, so the single id parameter goes to index 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLocalName: Int = getColumnIndexOrThrow(_stmt, "localName")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfPresentLocally: Int = getColumnIndexOrThrow(_stmt, "presentLocally")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfPhotoCount: Int = getColumnIndexOrThrow(_stmt, "photoCount")
        val _columnIndexOfRemoteFolderId: Int = getColumnIndexOrThrow(_stmt, "remoteFolderId")
        val _columnIndexOfRemoteName: Int = getColumnIndexOrThrow(_stmt, "remoteName")
        val _columnIndexOfLastScanAt: Int = getColumnIndexOrThrow(_stmt, "lastScanAt")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        // Only the first row is read, through a single step. Because the query filters on id, at
        // most one row is expected.
        val _result: ProjectEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLocalName: String
          _tmpLocalName = _stmt.getText(_columnIndexOfLocalName)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpPresentLocally: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPresentLocally).toInt()
          _tmpPresentLocally = _tmp_1 != 0
          val _tmpLastModified: Long
          _tmpLastModified = _stmt.getLong(_columnIndexOfLastModified)
          val _tmpPhotoCount: Int
          _tmpPhotoCount = _stmt.getLong(_columnIndexOfPhotoCount).toInt()
          val _tmpRemoteFolderId: String?
          if (_stmt.isNull(_columnIndexOfRemoteFolderId)) {
            _tmpRemoteFolderId = null
          } else {
            _tmpRemoteFolderId = _stmt.getText(_columnIndexOfRemoteFolderId)
          }
          val _tmpRemoteName: String?
          if (_stmt.isNull(_columnIndexOfRemoteName)) {
            _tmpRemoteName = null
          } else {
            _tmpRemoteName = _stmt.getText(_columnIndexOfRemoteName)
          }
          val _tmpLastScanAt: Long?
          if (_stmt.isNull(_columnIndexOfLastScanAt)) {
            _tmpLastScanAt = null
          } else {
            _tmpLastScanAt = _stmt.getLong(_columnIndexOfLastScanAt)
          }
          val _tmpLastSyncAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSyncAt)) {
            _tmpLastSyncAt = null
          } else {
            _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          _result = ProjectEntity(_tmpId,_tmpLocalName,_tmpDocumentId,_tmpEnabled,_tmpPresentLocally,_tmpLastModified,_tmpPhotoCount,_tmpRemoteFolderId,_tmpRemoteName,_tmpLastScanAt,_tmpLastSyncAt,_tmpLastError)
        } else {
          // An empty result is reported as null rather than as an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read that is read-only and runs outside a transaction. The query has no WHERE or
   * ORDER BY, so every project comes back in whatever order SQLite returns them, including
   * disabled and locally absent ones.
   */
  public override suspend fun getAll(): List<ProjectEntity> {
    val _sql: String = "SELECT * FROM projects"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLocalName: Int = getColumnIndexOrThrow(_stmt, "localName")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfPresentLocally: Int = getColumnIndexOrThrow(_stmt, "presentLocally")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfPhotoCount: Int = getColumnIndexOrThrow(_stmt, "photoCount")
        val _columnIndexOfRemoteFolderId: Int = getColumnIndexOrThrow(_stmt, "remoteFolderId")
        val _columnIndexOfRemoteName: Int = getColumnIndexOrThrow(_stmt, "remoteName")
        val _columnIndexOfLastScanAt: Int = getColumnIndexOrThrow(_stmt, "lastScanAt")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _result: MutableList<ProjectEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProjectEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLocalName: String
          _tmpLocalName = _stmt.getText(_columnIndexOfLocalName)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpPresentLocally: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPresentLocally).toInt()
          _tmpPresentLocally = _tmp_1 != 0
          val _tmpLastModified: Long
          _tmpLastModified = _stmt.getLong(_columnIndexOfLastModified)
          val _tmpPhotoCount: Int
          _tmpPhotoCount = _stmt.getLong(_columnIndexOfPhotoCount).toInt()
          val _tmpRemoteFolderId: String?
          if (_stmt.isNull(_columnIndexOfRemoteFolderId)) {
            _tmpRemoteFolderId = null
          } else {
            _tmpRemoteFolderId = _stmt.getText(_columnIndexOfRemoteFolderId)
          }
          val _tmpRemoteName: String?
          if (_stmt.isNull(_columnIndexOfRemoteName)) {
            _tmpRemoteName = null
          } else {
            _tmpRemoteName = _stmt.getText(_columnIndexOfRemoteName)
          }
          val _tmpLastScanAt: Long?
          if (_stmt.isNull(_columnIndexOfLastScanAt)) {
            _tmpLastScanAt = null
          } else {
            _tmpLastScanAt = _stmt.getLong(_columnIndexOfLastScanAt)
          }
          val _tmpLastSyncAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSyncAt)) {
            _tmpLastSyncAt = null
          } else {
            _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          _item = ProjectEntity(_tmpId,_tmpLocalName,_tmpDocumentId,_tmpEnabled,_tmpPresentLocally,_tmpLastModified,_tmpPhotoCount,_tmpRemoteFolderId,_tmpRemoteName,_tmpLastScanAt,_tmpLastSyncAt,_tmpLastError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only projects that are both enabled and present locally, newest lastModified first.
   * The order of projects with equal timestamps is not fixed, because there is no second sort key.
   */
  public override suspend fun getSyncable(): List<ProjectEntity> {
    val _sql: String = "SELECT * FROM projects WHERE enabled = 1 AND presentLocally = 1 ORDER BY lastModified DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLocalName: Int = getColumnIndexOrThrow(_stmt, "localName")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfPresentLocally: Int = getColumnIndexOrThrow(_stmt, "presentLocally")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfPhotoCount: Int = getColumnIndexOrThrow(_stmt, "photoCount")
        val _columnIndexOfRemoteFolderId: Int = getColumnIndexOrThrow(_stmt, "remoteFolderId")
        val _columnIndexOfRemoteName: Int = getColumnIndexOrThrow(_stmt, "remoteName")
        val _columnIndexOfLastScanAt: Int = getColumnIndexOrThrow(_stmt, "lastScanAt")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _result: MutableList<ProjectEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProjectEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLocalName: String
          _tmpLocalName = _stmt.getText(_columnIndexOfLocalName)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpPresentLocally: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPresentLocally).toInt()
          _tmpPresentLocally = _tmp_1 != 0
          val _tmpLastModified: Long
          _tmpLastModified = _stmt.getLong(_columnIndexOfLastModified)
          val _tmpPhotoCount: Int
          _tmpPhotoCount = _stmt.getLong(_columnIndexOfPhotoCount).toInt()
          val _tmpRemoteFolderId: String?
          if (_stmt.isNull(_columnIndexOfRemoteFolderId)) {
            _tmpRemoteFolderId = null
          } else {
            _tmpRemoteFolderId = _stmt.getText(_columnIndexOfRemoteFolderId)
          }
          val _tmpRemoteName: String?
          if (_stmt.isNull(_columnIndexOfRemoteName)) {
            _tmpRemoteName = null
          } else {
            _tmpRemoteName = _stmt.getText(_columnIndexOfRemoteName)
          }
          val _tmpLastScanAt: Long?
          if (_stmt.isNull(_columnIndexOfLastScanAt)) {
            _tmpLastScanAt = null
          } else {
            _tmpLastScanAt = _stmt.getLong(_columnIndexOfLastScanAt)
          }
          val _tmpLastSyncAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSyncAt)) {
            _tmpLastSyncAt = null
          } else {
            _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          _item = ProjectEntity(_tmpId,_tmpLocalName,_tmpDocumentId,_tmpEnabled,_tmpPresentLocally,_tmpLastModified,_tmpPhotoCount,_tmpRemoteFolderId,_tmpRemoteName,_tmpLastScanAt,_tmpLastSyncAt,_tmpLastError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the enabled column of one row and leaves every other column as it is. If no row
   * has that id, nothing changes and no error is raised.
   */
  public override suspend fun setEnabled(id: Long, enabled: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE projects SET enabled = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The Boolean is bound as 1 or 0, the same encoding the upsert binder uses, so the enabled =
      // 1 filters match.
      val _tmp: Int = if (enabled) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // A single step executes the UPDATE. The number of affected rows is not checked.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets both remote fields in one statement, so the folder id and its name are always stored as a
   * pair. Both parameters are non-null, so this method cannot clear them back to NULL.
   */
  public override suspend fun setRemote(
    id: Long,
    folderId: String,
    name: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE projects SET remoteFolderId = ?, remoteName = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, folderId)
      _argIndex = 2
      _stmt.bindText(_argIndex, name)
      _argIndex = 3
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Records the sync time and clears lastError in the same statement. Example: a project with
   * lastError set that later syncs at time 5000 ends up with lastSyncAt 5000 and lastError NULL.
   */
  public override suspend fun markSynced(id: Long, at: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE projects SET lastSyncAt = ?, lastError = NULL WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, at)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes only lastError. lastSyncAt is left untouched, so after a failed attempt the time of
   * the last successful sync is still available.
   */
  public override suspend fun setError(id: Long, error: String?): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE projects SET lastError = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (error == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, error)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns an empty list because every column here is bound and read directly as Long or Text, so
   * no type converters need to be registered.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
