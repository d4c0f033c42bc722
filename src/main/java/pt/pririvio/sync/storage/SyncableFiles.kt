/*
 * Decides which paths in a working folder get uploaded and in what order. kindOf either maps a
 * relative path to a FileKind or rejects it, using isPhoto for the Images folder. sendOrder sorts
 * the accepted files by kind priority, then by photo age, then by path.
 */
package pt.pririvio.sync.storage

/**
 * The fixed set of things that leave a working folder.
 */
object SyncableFiles {

    const val DATABASE = "surveydata.db"
    const val JOURNAL = "surveydata.db-journal"
    const val DATA_FOLDER = "Data"
    const val IMAGES_FOLDER = "Images"

    /**
     * The kind of a file at a path relative to the working folder, or null when it must not be
     * uploaded. Anything sitting in [DATA_FOLDER] that is not a `.rw5` is excluded.
     */
    fun kindOf(relPath: String): FileKind? {
        // Paths are split on '/', so a top-level file gives one segment and "Data/a.rw5" gives
        // two.
        val segments = relPath.split('/')
        if (segments.size == 1) {
            // Only these exact names are accepted at top level, so the journal file is never
            // classified and is not uploaded.
            return when (segments[0]) {
                "config.job", "coordparam.sys" -> FileKind.CONFIG
                DATABASE -> FileKind.DATABASE
                else -> null
            }
        }
        // Deeper paths such as "Images/x/y.jpg" have three segments and are rejected.
        if (segments.size != 2) return null
        return when {
            // The extension match ignores case, so "Data/A.RW5" counts as RW5.
            segments[0] == DATA_FOLDER && segments[1].endsWith(".rw5", ignoreCase = true) ->
                FileKind.RW5
            segments[0] == IMAGES_FOLDER && isPhoto(segments[1]) -> FileKind.PHOTO
            else -> null
        }
    }

    fun isPhoto(name: String): Boolean =
        name.endsWith(".jpg", ignoreCase = true) ||
            name.endsWith(".jpeg", ignoreCase = true)

    /**
     * Orders files by kind priority; photos within their kind are sent oldest-first. Everything
     * else is ordered by path for determinism only.
     */
    fun sendOrder(files: List<SyncableFile>): List<SyncableFile> =
        files.sortedWith(
            compareBy<SyncableFile> { it.kind.priority }
                .thenBy { if (it.kind == FileKind.PHOTO) it.lastModified else 0L }
                .thenBy { it.relPath },
        )
}
