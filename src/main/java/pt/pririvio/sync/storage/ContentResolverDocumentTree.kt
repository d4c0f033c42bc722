/*
 * Reads a user-granted Storage Access Framework tree through ContentResolver. Each method builds a
 * document or children URI from treeUri and a documentId, then makes the provider call inside
 * guarded. guarded turns SecurityException, IllegalArgumentException, IllegalStateException and
 * IOException into DocumentTreeException, so callers handle one exception type. No state is kept
 * beyond the resolver and the tree URI.
 */
package pt.pririvio.sync.storage

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import java.io.IOException
import java.io.InputStream

/**
 * [DocumentTree] sobre uma árvore Storage Access Framework concedida pelo utilizador.
 *
 * Traduz `ContentResolver`, URIs SAF e cursores em [DocumentEntry].
 *
 * Qualquer falha de acesso sobe como [DocumentTreeException].
 */
class ContentResolverDocumentTree(
    private val resolver: ContentResolver,
    private val treeUri: Uri,
) : DocumentTree {

    /**
     * Queries only the ID column, and the document counts as missing if the cursor is null or has
     * no first row, because comparing with true turns a null result into false.
     */
    @Throws(DocumentTreeException::class)
    override fun requireExists(documentId: String) {
        val documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)
        val exists = guarded(documentId) {
            resolver.query(
                documentUri,
                arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID),
                null, null, null,
            )?.use { it.moveToFirst() } == true
        }
        if (!exists) throw DocumentTreeException("Documento não encontrado: $documentId")
    }

    override fun children(documentId: String): List<DocumentEntry> {
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId)
        return guarded(documentId) {
            // Columns are read by index in COLUMNS order, so positions 0 to 4 must match that
            // array. A null display name becomes empty, and only the directory MIME type sets
            // isDirectory. A null cursor throws, while a folder with no children returns an empty
            // list.
            resolver.query(childrenUri, COLUMNS, null, null, null)?.use { cursor ->
                buildList {
                    while (cursor.moveToNext()) {
                        add(
                            DocumentEntry(
                                documentId = cursor.getString(0),
                                name = cursor.getString(1).orEmpty(),
                                isDirectory = cursor.getString(2) == DocumentsContract.Document.MIME_TYPE_DIR,
                                lastModified = cursor.getLong(3),
                                size = cursor.getLong(4),
                            )
                        )
                    }
                }
            } ?: throw DocumentTreeException("Sem resposta ao ler: $documentId")
        }
    }

    /**
     * The caller owns the returned stream and must close it. A null from the provider becomes
     * DocumentTreeException.
     */
    override fun open(documentId: String): InputStream {
        val documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)
        return guarded(documentId) {
            resolver.openInputStream(documentUri)
                ?: throw DocumentTreeException("Sem resposta ao abrir: $documentId")
        }
    }

    private fun <T> guarded(documentId: String, block: () -> T): T =
        try {
            block()
        } catch (e: DocumentTreeException) {
            // Rethrown unchanged so that the not-found and no-response messages are kept.
            // DocumentTreeException is itself an IOException, so without this it would be
            // rewrapped by the last catch.
            throw e
        } catch (e: SecurityException) {
            throw DocumentTreeException("Sem permissão para ler: $documentId", e)
        } catch (e: IllegalArgumentException) {
            throw DocumentTreeException("Não foi possível ler: $documentId", e)
        } catch (e: IllegalStateException) {
            throw DocumentTreeException("Não foi possível ler: $documentId", e)
        } catch (e: IOException) {
            throw DocumentTreeException("Não foi possível ler: $documentId", e)
        }

    private companion object {
        val COLUMNS = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE,
        )
    }
}
