/*
 * Read-only access to a document tree addressed by documentId, to list children, open content and
 * check existence. The Android implementation reports failures as DocumentTreeException.
 */
package pt.pririvio.sync.storage

import java.io.InputStream

/**
 * Leitura de uma árvore (ficheiros abstratos por `documentId`), independente da camada Android.
 *
 * A implementação real é [ContentResolverDocumentTree].
 */
interface DocumentTree {

    fun children(documentId: String): List<DocumentEntry>

    fun open(documentId: String): InputStream

    /** Garante que o documento ainda existe. Sobe em vez de devolver `false`. */
    @Throws(DocumentTreeException::class)
    fun requireExists(documentId: String)
}
