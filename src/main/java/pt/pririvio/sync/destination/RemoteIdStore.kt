/*
 * Suspend storage mapping a key to its Drive fileId: look up, save, remove.
 */
package pt.pririvio.sync.destination

/** Persistência do mapa chave -> fileId do Drive. */
interface RemoteIdStore {
    suspend fun get(key: String): String?

    suspend fun put(
        key: String,
        remoteId: String,
    )

    suspend fun remove(key: String)
}
