/*
 * Where the sync engine sends projects: one remote folder per local project, files uploaded into
 * it by relative path, a web address for the folder and the names the folder already holds.
 */
package pt.pririvio.sync.destination

import java.io.File
import pt.pririvio.sync.storage.LocalProject

/** Destino remoto dos projetos (a Google Drive em [GoogleDriveDestination]). */
interface SyncDestination {
    /** Finds or creates the project's remote folder. */
    suspend fun ensureProject(project: LocalProject): RemoteProjectRef

    /** Uploads [file] as [relPath]; [previousRemoteId] names the copy to replace, if any. */
    suspend fun upload(
        project: RemoteProjectRef,
        relPath: String,
        file: File,
        mimeType: String?,
        previousRemoteId: String?,
    ): RemoteFileRef

    suspend fun projectWebUrl(project: RemoteProjectRef): String

    /** Relative paths present in the project's remote folder. */
    suspend fun remoteFiles(project: RemoteProjectRef): Set<String>
}
