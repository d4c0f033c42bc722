/*
 * Supplies the database's stat, its journal size and a readable stream of its content.
 */
package pt.pririvio.sync.storage

import java.io.InputStream

/** Fonte da base de dados. */
interface DbSource {

    fun databaseStat(): DbStat?

    fun journalSize(): Long

    /** Devolve-se stream, não bytes. Quem chama fecha. */
    @Throws(DocumentTreeException::class)
    fun openDatabase(): InputStream
}
