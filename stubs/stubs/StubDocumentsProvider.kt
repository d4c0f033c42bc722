/*
 * STAND-IN for the phone's storage provider (the SAF tree the user picks), which is a device part:
 * a content provider that serves a real folder of this machine under the documents contract's
 * URIs (tree/<root>/document/<id> and .../children). Document ids are "primary:<path below
 * baseDir>", so "primary:Projects" is baseDir/Projects. It answers the columns
 * ContentResolverDocumentTree reads, children, open for reading and writing, and creates a
 * document where the system's "save as" picker would (the log export). Tests register it with
 * Robolectric under AUTHORITY. It is a plain ContentProvider because Robolectric's
 * resolver calls the query form that DocumentsProvider refuses.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import java.io.FileNotFoundException

class StubDocumentsProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val documentId = DocumentsContract.getDocumentId(uri)
        val cursor = MatrixCursor(projection ?: COLUMNS)
        if (uri.lastPathSegment == "children") {
            fileOf(documentId).listFiles()?.sortedBy { it.name }?.forEach { add(cursor, "$documentId/${it.name}", it) }
        } else {
            add(cursor, documentId, fileOf(documentId))
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileOf(DocumentsContract.getDocumentId(uri))
        if ('w' !in mode && !file.isFile) throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    private fun add(cursor: MatrixCursor, documentId: String, file: File) {
        if (!file.exists()) return
        val row = cursor.newRow()
        row.add(Document.COLUMN_DOCUMENT_ID, documentId)
        row.add(Document.COLUMN_DISPLAY_NAME, file.name)
        row.add(Document.COLUMN_MIME_TYPE, if (file.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream")
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
        row.add(Document.COLUMN_SIZE, if (file.isDirectory) 0L else file.length())
    }

    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"

        /** The folder of this machine that the provider serves. */
        var baseDir: File = File(".")

        private fun fileOf(documentId: String) = File(baseDir, documentId.removePrefix("primary:"))

        /** The tree URI the system picker returns for [relativePath] below [baseDir]. */
        fun treeUri(relativePath: String): Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:$relativePath")

        /** What the "save as" picker does: creates [name] in [folder] and returns its URI. */
        fun createDocument(folder: String, name: String): Uri {
            File(fileOf(folder), name).createNewFile()
            return DocumentsContract.buildDocumentUriUsingTree(treeUri(folder), "primary:$folder/$name")
        }

        private val COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_SIZE,
        )
    }
}
