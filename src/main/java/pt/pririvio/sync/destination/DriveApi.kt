/*
 * Declares the suspend calls made to Google Drive: reading a file's metadata, finding, creating
 * and listing items under a parent folder, and uploading or changing files.
 */
package pt.pririvio.sync.destination

import java.io.File

/** Operações na API do Google Drive usadas pelo destino. */
interface DriveApi {
    suspend fun getFile(fileId: String): DriveFile?

    suspend fun findFolders(
        name: String,
        parentId: String,
    ): List<DriveFile>

    suspend fun createFolder(
        name: String,
        parentId: String,
        appProperties: Map<String, String>,
    ): DriveFile

    suspend fun listFiles(parentId: String): List<DriveFile>

    suspend fun createFile(
        name: String,
        parentId: String,
        appProperties: Map<String, String>,
        file: File,
        mimeType: String?,
    ): DriveFile

    /**
     * Only fileId is required; the other arguments may each be null.
     */
    suspend fun updateFile(
        fileId: String,
        name: String?,
        appProperties: Map<String, String>?,
        file: File?,
        mimeType: String?,
    ): DriveFile
}
