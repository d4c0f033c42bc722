/*
 * Compares the files found in a working folder with the ledger's FileStateEntity rows to build a
 * Plan. plan uses isPending to pick the files to upload and builds a PENDING state row for each.
 * It also adds REMOVED_LOCAL rows for paths that have vanished from the folder. alreadySent is a
 * separate test on a content hash that the caller supplies.
 */
package pt.pririvio.sync.sync

import pt.pririvio.sync.data.FileStateEntity
import pt.pririvio.sync.data.FileStatus
import pt.pririvio.sync.storage.SyncableFile

/**
 * What a sync run has to do, given what the working folder holds and what the ledger remembers.
 */
object ChangeDetector {

    /** Size and timestamp recorded for a file that has no sent state yet. */
    private const val NEVER_SENT = -1L

    data class Plan(
        val toSend: List<SyncableFile>,
        val states: List<FileStateEntity>,
    )

    fun plan(
        projectId: Long,
        files: List<SyncableFile>,
        known: List<FileStateEntity>,
    ): Plan {
        /**
         * If the ledger holds duplicate paths, associateBy keeps the last row for each.
         */
        val byPath = known.associateBy { it.relPath }
        val presentPaths = files.mapTo(HashSet()) { it.relPath }
        val toSend = files.filter { isPending(it, byPath[it.relPath]) }
        val states = toSend.map { file ->
            val existing = byPath[file.relPath]
            if (existing != null) {
                existing.copy(status = FileStatus.PENDING)
            } else {
                // A path the ledger has never seen gets a fresh row carrying the project id.
                FileStateEntity(projectId, file.relPath, NEVER_SENT, NEVER_SENT, FileStatus.PENDING)
            }
        }
        // Files the ledger knows but the folder no longer holds are marked as removed locally.
        val removed = known
            .filter { it.relPath !in presentPaths && it.status != FileStatus.REMOVED_LOCAL }
            .map { it.copy(status = FileStatus.REMOVED_LOCAL) }
        /**
         * Pending rows come before removed rows, and no path appears in both, because removed
         * paths are absent from files.
         */
        return Plan(toSend, states + removed)
    }

    private fun isPending(file: SyncableFile, state: FileStateEntity?): Boolean {
        if (state == null) return true
        // A row that is not SYNCED, or is SYNCED without a remote id, is resent even when size and
        // time still match.
        if (state.status != FileStatus.SYNCED || state.remoteFileId == null) return true
        // For example, recorded size 1200 and current size 1200 but a different lastModified still
        // make the file pending.
        return state.size != file.size || state.lastModified != file.lastModified
    }

    /**
     * True when the file's kind is compared by content, it has a remote identity and its content
     * hash matches the one last recorded.
     */
    fun alreadySent(file: SyncableFile, state: FileStateEntity, contentHash: String): Boolean =
        file.kind.comparesContent &&
            state.remoteFileId != null &&
            state.sha256 == contentHash
}
