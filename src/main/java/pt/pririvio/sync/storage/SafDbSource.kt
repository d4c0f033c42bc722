/*
 * Answers DbSource queries by listing the project folder again on every call, so each stat,
 * journal size or open reflects the listing at that moment.
 */
package pt.pririvio.sync.storage

import java.io.InputStream

/**
 * A [DbSource] sobre a árvore SAF de um projeto. A stat vem do listing
 * ([DocumentTree.children]); um journal ausente conta como 0 bytes.
 */
class SafDbSource(
    private val tree: DocumentTree,
    private val projectDocumentId: String,
) : DbSource {

    override fun databaseStat(): DbStat? =
        entry(SyncableFiles.DATABASE)?.let { DbStat(size = it.size, lastModified = it.lastModified) }

    override fun journalSize(): Long =
        entry(SyncableFiles.JOURNAL)?.size ?: 0L

    /**
     * Throws DocumentTreeException when the database is absent, whereas databaseStat returns null
     * in that case.
     */
    override fun openDatabase(): InputStream =
        tree.open(entry(SyncableFiles.DATABASE)?.documentId
            ?: throw DocumentTreeException("surveydata.db não encontrado"))

    private fun entry(name: String): DocumentEntry? =
        tree.children(projectDocumentId).firstOrNull { !it.isDirectory && it.name == name }
}
