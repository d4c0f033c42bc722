/*
 * Implements RemoteIdStore by passing each get, put and remove of a key's remote ID straight to
 * the Room DAO.
 */
package pt.pririvio.sync.data

import pt.pririvio.sync.destination.RemoteIdStore

/** [RemoteIdStore] suportado por Room. */
class RoomRemoteIdStore(private val dao: RemoteIdDao) : RemoteIdStore {
    override suspend fun get(key: String): String? = dao.get(key)
    override suspend fun put(key: String, remoteId: String) {
        // Wraps the pair in an entity whose primary key is the key.
        dao.put(RemoteIdEntity(key, remoteId))
    }
    override suspend fun remove(key: String) {
        dao.remove(key)
    }
}
