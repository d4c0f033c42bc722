/*
 * STAND-IN for the phone's storage provider (the SAF tree the user picks), which is a device part:
 * a DocumentsProvider that serves a real folder of this machine. Document ids are
 * "primary:<path below baseDir>", so "primary:Projects" is baseDir/Projects. It answers the
 * columns ContentResolverDocumentTree reads, children, open for reading and writing, and document
 * creation (the log export). Runs and tests register it with Robolectric under AUTHORITY.
 */
package stubs

import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsProvider
import java.io.File
import java.io.FileNotFoundException

class StubDocumentsProvider : DocumentsProvider() {

    override fun onCreate(): Boolean = true

    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(projection ?: emptyArray())

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor =
        MatrixCursor(projection ?: COLUMNS).apply { add(this, documentId, fileOf(documentId)) }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection ?: COLUMNS)
        fileOf(parentDocumentId).listFiles()?.sortedBy { it.name }?.forEach {
            add(cursor, "$parentDocumentId/${it.name}", it)
        }
        return cursor
    }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor {
        val file = fileOf(documentId)
        if ('w' !in mode && !file.isFile) throw FileNotFoundException(documentId)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        val file = File(fileOf(parentDocumentId), displayName)
        if (mimeType == Document.MIME_TYPE_DIR) file.mkdirs() else file.createNewFile()
        return "$parentDocumentId/$displayName"
    }

    override fun isChildDocument(parentDocumentId: String, documentId: String): Boolean =
        documentId.startsWith("$parentDocumentId/")

    private fun add(cursor: MatrixCursor, documentId: String, file: File) {
        if (!file.exists()) throw FileNotFoundException(documentId)
        val row = cursor.newRow()
        row.add(Document.COLUMN_DOCUMENT_ID, documentId)
        row.add(Document.COLUMN_DISPLAY_NAME, file.name)
        row.add(Document.COLUMN_MIME_TYPE, if (file.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream")
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
        row.add(Document.COLUMN_SIZE, if (file.isDirectory) 0L else file.length())
        row.add(Document.COLUMN_FLAGS, 0)
    }

    private fun fileOf(documentId: String) = File(baseDir, documentId.removePrefix("primary:"))

    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"

        /** The folder of this machine that the provider serves. */
        var baseDir: File = File(System.getProperty("pririvio.storage.dir", "."))

        /** The tree URI the system picker would return for [relativePath] below [baseDir]. */
        fun treeUri(relativePath: String): Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:$relativePath")

        /** The provider info that lets DocumentsProvider accept its registration. */
        fun info() = ProviderInfo().apply {
            authority = AUTHORITY
            exported = true
            grantUriPermissions = true
            readPermission = android.Manifest.permission.MANAGE_DOCUMENTS
            writePermission = android.Manifest.permission.MANAGE_DOCUMENTS
        }

        private val COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_SIZE,
            Document.COLUMN_FLAGS,
        )
    }
}
