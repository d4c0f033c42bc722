/*
 * One sync pass over every enabled project: the remote folder is ensured, the project folder is
 * listed and compared with the ledger, and the files to send go out in send order. surveydata.db
 * is sent from a safe snapshot, the other files from a copy in the work directory. A file whose
 * content hash matches what was last sent is only marked synced again. Photos wait while the
 * network isn't allowed for them, and stop for the pass once the field-mode photo budget is
 * spent. A failure of one file (a Drive error answer or an unreadable document) is recorded on
 * its state, the project and the log, and the pass goes on; AuthRequiredException and other
 * IOExceptions leave the pass for SyncRunner to map.
 */
package pt.pririvio.sync.sync

import java.io.File
import pt.pririvio.sync.data.FileStateDao
import pt.pririvio.sync.data.FileStateEntity
import pt.pririvio.sync.data.FileStatus
import pt.pririvio.sync.data.LogDao
import pt.pririvio.sync.data.LogEntity
import pt.pririvio.sync.data.ProjectDao
import pt.pririvio.sync.data.ProjectEntity
import pt.pririvio.sync.destination.DriveApiException
import pt.pririvio.sync.destination.RemoteProjectRef
import pt.pririvio.sync.destination.SyncDestination
import pt.pririvio.sync.storage.DocumentTree
import pt.pririvio.sync.storage.DocumentTreeException
import pt.pririvio.sync.storage.FileKind
import pt.pririvio.sync.storage.LocalProject
import pt.pririvio.sync.storage.ProjectFileLister
import pt.pririvio.sync.storage.SafDbSource
import pt.pririvio.sync.storage.SafeDbSnapshot
import pt.pririvio.sync.storage.SnapshotResult
import pt.pririvio.sync.storage.SyncableFile
import pt.pririvio.sync.storage.SyncableFiles

class SyncEngine(
    private val projects: ProjectDao,
    private val files: FileStateDao,
    private val logs: LogDao,
    private val destination: SyncDestination,
    /** Read by [copyToWorkDir]. */
    val tree: DocumentTree,
    /** Work directory of the pass: snapshots and copies; deleted at the end. */
    private val snapshotDir: File,
    private val snapshotVerifier: (File) -> Boolean,
    private val messages: SyncMessages,
    /** False while photos must wait (photos only on Wi-Fi, off Wi-Fi). */
    private val isNetworkAllowed: () -> Boolean,
    /** Time the pass may spend before photos stop, or null for no limit. */
    private val fieldPhotoBudgetMs: () -> Long?,
) {
    /** What a pass leaves behind. */
    data class Result(val photosWaitingForWifi: Boolean)

    suspend fun syncEnabledProjects(options: SyncOptions): Result {
        val started = clock()
        var photosWaiting = false
        try {
            for (project in projects.getSyncable()) {
                if (syncProject(project, options, started)) photosWaiting = true
            }
        } finally {
            deleteWorkDir(snapshotDir)
        }
        return Result(photosWaiting)
    }

    /** Returns true when photos were left waiting for Wi-Fi. */
    private suspend fun syncProject(project: ProjectEntity, options: SyncOptions, started: Long): Boolean {
        var failure: String? = null
        var photosWaiting = false
        var sent = 0
        try {
            val remote = destination.ensureProject(
                LocalProject(project.localName, project.documentId, project.lastModified, project.photoCount),
            )
            projects.setRemote(project.id, remote.folderId, remote.remoteName)
            val listed = ProjectFileLister(tree).list(project.documentId)
            var known = files.getForProject(project.id)
            if (options.fullCheck) {
                // Sent files that the destination no longer holds count as never sent.
                val present = destination.remoteFiles(remote)
                known = known.map {
                    if (it.status == FileStatus.SYNCED && it.relPath !in present) it.copy(status = FileStatus.PENDING, remoteFileId = null) else it
                }
            }
            val plan = ChangeDetector.plan(project.id, listed, known)
            files.upsertAll(plan.states)
            val states = plan.states.associateBy { it.relPath }
            val budget = fieldPhotoBudgetMs()
            for (file in SyncableFiles.sendOrder(plan.toSend)) {
                val state = states.getValue(file.relPath)
                if (file.kind == FileKind.PHOTO) {
                    if (!isNetworkAllowed()) {
                        files.upsert(state.copy(lastError = messages.waitingForWifi))
                        photosWaiting = true
                        continue
                    }
                    // Photos left when the budget is spent stay PENDING for the next pass.
                    if (budget != null && clock() - started >= budget) break
                }
                val error = try {
                    send(project, remote, file, state)
                } catch (e: DriveApiException) {
                    e.message
                } catch (e: DocumentTreeException) {
                    e.message
                }
                if (error == null) {
                    sent++
                } else {
                    failure = error
                    files.upsert(state.copy(status = FileStatus.ERROR, lastError = error))
                    log(project.id, "${file.relPath}: $error")
                }
            }
        } catch (e: DriveApiException) {
            failure = e.message
            log(project.id, e.message.orEmpty())
        } catch (e: DocumentTreeException) {
            failure = e.message
            log(project.id, e.message.orEmpty())
        }
        if (failure != null) {
            projects.setError(project.id, failure)
        } else {
            projects.markSynced(project.id, clock())
            if (sent > 0) log(project.id, "${project.localName}: $sent ficheiro(s) enviados", "INFO")
        }
        return photosWaiting
    }

    /** Sends one file; returns the error text when the database can't be read safely. */
    private suspend fun send(
        project: ProjectEntity,
        remote: RemoteProjectRef,
        file: SyncableFile,
        state: FileStateEntity,
    ): String? {
        val local = if (file.kind == FileKind.DATABASE) {
            val snapshot = SafeDbSnapshot(SafDbSource(tree, project.documentId), snapshotVerifier, ::delayMillis)
            when (val result = snapshot.take(File(snapshotDir, file.relPath))) {
                is SnapshotResult.Ready -> result.file
                SnapshotResult.Busy -> return messages.busy
                SnapshotResult.Corrupt -> return messages.corrupt
            }
        } else {
            copyToWorkDir(this, snapshotDir, file)
        }
        val hash = sha256(local)
        val synced = state.copy(
            status = FileStatus.SYNCED,
            size = file.size,
            lastModified = file.lastModified,
            lastError = null,
        )
        if (ChangeDetector.alreadySent(file, state, hash)) {
            files.upsert(synced)
            return null
        }
        val ref = destination.upload(remote, file.relPath, local, file.kind.mimeType, state.remoteFileId)
        files.upsert(synced.copy(sha256 = hash, remoteFileId = ref.fileId, lastUploadedAt = clock()))
        return null
    }

    private suspend fun log(projectId: Long, message: String, level: String = "ERROR") {
        logs.insert(LogEntity(timestamp = clock(), level = level, projectId = projectId, message = message))
    }
}
