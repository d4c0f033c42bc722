package pt.pririvio.sync.storage

/**
 * One file of the working set, located by its document id so it can be opened through the
 * document tree.
 */
data class SyncableFile(
    val relPath: String,
    val documentId: String,
    val size: Long,
    val lastModified: Long,
    val kind: FileKind,
)
