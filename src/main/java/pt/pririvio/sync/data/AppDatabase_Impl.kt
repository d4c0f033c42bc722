package pt.pririvio.sync.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class AppDatabase_Impl : AppDatabase() {
  private val _projectDao: Lazy<ProjectDao> = lazy {
    ProjectDao_Impl(this)
  }

  private val _fileStateDao: Lazy<FileStateDao> = lazy {
    FileStateDao_Impl(this)
  }

  private val _remoteIdDao: Lazy<RemoteIdDao> = lazy {
    RemoteIdDao_Impl(this)
  }

  private val _logDao: Lazy<LogDao> = lazy {
    LogDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "c33c3302ae63e4d40db8083421ec50eb", "c34d189a4a407d53e54f070b14e10321") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `projects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localName` TEXT NOT NULL, `documentId` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `presentLocally` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, `photoCount` INTEGER NOT NULL, `remoteFolderId` TEXT, `remoteName` TEXT, `lastScanAt` INTEGER, `lastSyncAt` INTEGER, `lastError` TEXT)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_projects_localName` ON `projects` (`localName`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `file_states` (`projectId` INTEGER NOT NULL, `relPath` TEXT NOT NULL, `size` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, `status` TEXT NOT NULL, `sha256` TEXT, `remoteFileId` TEXT, `lastUploadedAt` INTEGER, `lastError` TEXT, PRIMARY KEY(`projectId`, `relPath`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `remote_ids` (`key` TEXT NOT NULL, `remoteId` TEXT NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `level` TEXT NOT NULL, `projectId` INTEGER, `message` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c33c3302ae63e4d40db8083421ec50eb')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `projects`")
        connection.execSQL("DROP TABLE IF EXISTS `file_states`")
        connection.execSQL("DROP TABLE IF EXISTS `remote_ids`")
        connection.execSQL("DROP TABLE IF EXISTS `logs`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Drop all FTS table triggers to temporarily disable FTS synchronization.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsProjects: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProjects.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsProjects.put("localName", TableInfo.Column("localName", "TEXT", true, 0, null, 1))
        _columnsProjects.put("documentId", TableInfo.Column("documentId", "TEXT", true, 0, null, 1))
        _columnsProjects.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("presentLocally", TableInfo.Column("presentLocally", "INTEGER", true,
            0, null, 1))
        _columnsProjects.put("lastModified", TableInfo.Column("lastModified", "INTEGER", true, 0,
            null, 1))
        _columnsProjects.put("photoCount", TableInfo.Column("photoCount", "INTEGER", true, 0, null,
            1))
        _columnsProjects.put("remoteFolderId", TableInfo.Column("remoteFolderId", "TEXT", false, 0,
            null, 1))
        _columnsProjects.put("remoteName", TableInfo.Column("remoteName", "TEXT", false, 0, null,
            1))
        _columnsProjects.put("lastScanAt", TableInfo.Column("lastScanAt", "INTEGER", false, 0,
            null, 1))
        _columnsProjects.put("lastSyncAt", TableInfo.Column("lastSyncAt", "INTEGER", false, 0,
            null, 1))
        _columnsProjects.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null, 1))
        val _foreignKeysProjects: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProjects: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesProjects.add(TableInfo.Index("index_projects_localName", true,
            listOf("localName"), listOf("ASC")))
        val _infoProjects: TableInfo = TableInfo("projects", _columnsProjects, _foreignKeysProjects,
            _indicesProjects)
        val _existingProjects: TableInfo = read(connection, "projects")
        if (!_infoProjects.equals(_existingProjects)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |projects(pt.pririvio.sync.data.ProjectEntity).
              | Expected:
              |""".trimMargin() + _infoProjects + """
              |
              | Found:
              |""".trimMargin() + _existingProjects)
        }
        val _columnsFileStates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFileStates.put("projectId", TableInfo.Column("projectId", "INTEGER", true, 1, null,
            1))
        _columnsFileStates.put("relPath", TableInfo.Column("relPath", "TEXT", true, 2, null, 1))
        _columnsFileStates.put("size", TableInfo.Column("size", "INTEGER", true, 0, null, 1))
        _columnsFileStates.put("lastModified", TableInfo.Column("lastModified", "INTEGER", true, 0,
            null, 1))
        _columnsFileStates.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsFileStates.put("sha256", TableInfo.Column("sha256", "TEXT", false, 0, null, 1))
        _columnsFileStates.put("remoteFileId", TableInfo.Column("remoteFileId", "TEXT", false, 0,
            null, 1))
        _columnsFileStates.put("lastUploadedAt", TableInfo.Column("lastUploadedAt", "INTEGER", false,
            0, null, 1))
        _columnsFileStates.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null, 1))
        val _foreignKeysFileStates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFileStates: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFileStates: TableInfo = TableInfo("file_states", _columnsFileStates,
            _foreignKeysFileStates, _indicesFileStates)
        val _existingFileStates: TableInfo = read(connection, "file_states")
        if (!_infoFileStates.equals(_existingFileStates)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |file_states(pt.pririvio.sync.data.FileStateEntity).
              | Expected:
              |""".trimMargin() + _infoFileStates + """
              |
              | Found:
              |""".trimMargin() + _existingFileStates)
        }
        val _columnsRemoteIds: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRemoteIds.put("key", TableInfo.Column("key", "TEXT", true, 1, null, 1))
        _columnsRemoteIds.put("remoteId", TableInfo.Column("remoteId", "TEXT", true, 0, null, 1))
        val _foreignKeysRemoteIds: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRemoteIds: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRemoteIds: TableInfo = TableInfo("remote_ids", _columnsRemoteIds,
            _foreignKeysRemoteIds, _indicesRemoteIds)
        val _existingRemoteIds: TableInfo = read(connection, "remote_ids")
        if (!_infoRemoteIds.equals(_existingRemoteIds)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |remote_ids(pt.pririvio.sync.data.RemoteIdEntity).
              | Expected:
              |""".trimMargin() + _infoRemoteIds + """
              |
              | Found:
              |""".trimMargin() + _existingRemoteIds)
        }
        val _columnsLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsLogs.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        _columnsLogs.put("level", TableInfo.Column("level", "TEXT", true, 0, null, 1))
        _columnsLogs.put("projectId", TableInfo.Column("projectId", "INTEGER", false, 0, null, 1))
        _columnsLogs.put("message", TableInfo.Column("message", "TEXT", true, 0, null, 1))
        val _foreignKeysLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLogs: TableInfo = TableInfo("logs", _columnsLogs, _foreignKeysLogs, _indicesLogs)
        val _existingLogs: TableInfo = read(connection, "logs")
        if (!_infoLogs.equals(_existingLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |logs(pt.pririvio.sync.data.LogEntity).
              | Expected:
              |""".trimMargin() + _infoLogs + """
              |
              | Found:
              |""".trimMargin() + _existingLogs)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "projects", "file_states",
        "remote_ids", "logs")
  }

  public override fun clearAllTables() {
    super.performClear(false, "projects", "file_states", "remote_ids", "logs")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ProjectDao::class, ProjectDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FileStateDao::class, FileStateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RemoteIdDao::class, RemoteIdDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LogDao::class, LogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl())
    return _autoMigrations
  }

  public override fun projects(): ProjectDao = _projectDao.value

  public override fun fileStates(): FileStateDao = _fileStateDao.value

  public override fun remoteIds(): RemoteIdDao = _remoteIdDao.value

  public override fun logs(): LogDao = _logDao.value
}
