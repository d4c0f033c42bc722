/*
 * Keeps the project list in the database in line with a folder tree the user picked through the
 * Storage Access Framework. The user picks a folder, takeReadPermission persists the read grant,
 * and countProjects can preview how many projects a scan finds. Each refresh checks that the grant
 * still exists, scans the tree, merges the result with the stored rows through ProjectReconciler,
 * and upserts the merged list. A refresh returns false until a read grant has been taken for the
 * configured tree URI. Row-level reads and toggles go straight to the DAOs.
 */
package pt.pririvio.sync.data

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pt.pririvio.sync.storage.ContentResolverDocumentTree
import pt.pririvio.sync.storage.DocumentTreeException
import pt.pririvio.sync.storage.LocalProject
import pt.pririvio.sync.storage.SafProjectScanner

/**
 * Owns the SAF projects tree: SAF permission lifecycle and the reconcile/persist pipeline
 * ([refresh]).
 */
class ProjectRepository(
    private val resolver: ContentResolver,
    private val dao: ProjectDao,
    private val fileStates: FileStateDao,
    private val settings: SettingsRepository,
) {

    // scan+reconcile+persist must not interleave with itself.
    private val refreshLock = Mutex()

    /** Visible projects, each with its pending/error count. */
    val visibleProjects: Flow<List<ProjectStatus>> = dao.observeVisible()

    fun observeProject(id: Long): Flow<ProjectEntity?> = dao.observeProject(id)

    fun observeFiles(projectId: Long): Flow<List<FileStateEntity>> =
        fileStates.observeForProject(projectId)

    suspend fun setEnabled(id: Long, enabled: Boolean) = dao.setEnabled(id, enabled)

    suspend fun markForResend(id: Long) = fileStates.markProjectForResend(id)

    /**
     * Takes a persistable read grant on the picked tree.
     * @throws SecurityException when the URI is not grantable as persistable.
     */
    fun takeReadPermission(uri: Uri) {
        resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /** Drops the persisted read grant on [uri], if one is held. */
    fun releaseReadPermission(uri: Uri) {
        // Releasing only a grant that is actually held avoids calling the resolver for a URI this
        // app has no persisted grant on.
        if (hasReadPermission(uri)) {
            resolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /** Scans [uri] and returns how many candidate projects it holds, or null on error. */
    suspend fun countProjects(uri: Uri): Int? = withContext(Dispatchers.IO) {
        try {
            // This only previews the tree: it does not take refreshLock and writes nothing.
            scan(uri).size
        } catch (e: DocumentTreeException) {
            null
        }
    }

    /**
     * Scans the currently configured tree and persists the reconciled list.
     * @return false (leaving existing rows untouched) when no tree is set, the read
     * permission is gone, or the scan cannot open the tree.
     */
    suspend fun refresh(): Boolean = refreshLock.withLock {
        // The lock is taken before the dispatcher switch, so a second refresh waits for the first
        // one to finish, including its upsert.
        withContext(Dispatchers.IO) {
            val s = settings.current()
            val treeUri = s.projectsTreeUri ?: return@withContext false
            val uri = Uri.parse(treeUri)
            // A grant revoked outside the app ends the refresh here, before the tree is read.
            if (!hasReadPermission(uri)) return@withContext false

            val scanned = try {
                scan(uri)
            } catch (e: DocumentTreeException) {
                return@withContext false
            }

            // The stored rows, the fresh scan, both settings flags and one timestamp go into the
            // merge, so every row changed in a single pass shares the same time.
            val reconciled = ProjectReconciler.reconcile(
                dao.getAll(),
                scanned,
                s.initialScanPending,
                s.autoSyncNewProjects,
                System.currentTimeMillis(),
            )
            dao.upsertAll(reconciled)
            // The first-scan flag is cleared only after the upsert returns, so if a run fails
            // earlier, the next run still treats the scan as the first one.
            if (s.initialScanPending) settings.markInitialScanDone()
            true
        }
    }

    private fun scan(uri: Uri): List<LocalProject> =
        SafProjectScanner(ContentResolverDocumentTree(resolver, uri))
            .scan(DocumentsContract.getTreeDocumentId(uri))

    /**
     * Only a grant whose URI equals this one exactly and that carries read access counts.
     */
    private fun hasReadPermission(uri: Uri): Boolean =
        resolver.persistedUriPermissions.any { it.uri == uri && it.isReadPermission }
}
