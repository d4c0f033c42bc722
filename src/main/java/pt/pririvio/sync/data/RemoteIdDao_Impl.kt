package pt.pririvio.sync.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RemoteIdDao_Impl(
  __db: RoomDatabase,
) : RemoteIdDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfRemoteIdEntity: EntityUpsertAdapter<RemoteIdEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfRemoteIdEntity = EntityUpsertAdapter<RemoteIdEntity>(object :
        EntityInsertAdapter<RemoteIdEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `remote_ids` (`key`,`remoteId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RemoteIdEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.remoteId)
      }
    }, object : EntityDeleteOrUpdateAdapter<RemoteIdEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `remote_ids` SET `key` = ?,`remoteId` = ? WHERE `key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RemoteIdEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.remoteId)
        statement.bindText(3, entity.key)
      }
    })
  }

  public override suspend fun put(entity: RemoteIdEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfRemoteIdEntity.upsert(_connection, entity)
  }

  public override suspend fun get(key: String): String? = performSuspending(__db, true, false) {
      _connection ->
    val _sql: String = "SELECT remoteId FROM remote_ids WHERE `key` = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      val _result: String?
      if (_stmt.step()) {
        if (_stmt.isNull(0)) {
          _result = null
        } else {
          _result = _stmt.getText(0)
        }
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun remove(key: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM remote_ids WHERE `key` = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM remote_ids"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
