/*
 * Builds the list of syncable files for one project folder. It reads the folder's top-level
 * children and then the children of its Data and Images subfolders. Each plain file becomes a
 * SyncableFile through toSyncable, which drops any path that SyncableFiles.kindOf rejects.
 */
package pt.pririvio.sync.storage

/**
 * Lista o que de um projeto é sincronizável: os ficheiros da pasta do projeto e os de `Data/` e
 * `Images/`, filtrados por [SyncableFiles.kindOf]. Cada [SyncableFile] leva já o (tamanho, mtime)
 * que o documento devolve.
 */
class ProjectFileLister(private val tree: DocumentTree) {

    fun list(projectDocumentId: String): List<SyncableFile> {
        val children = tree.children(projectDocumentId)

        val rootFiles = children
            .filter { !it.isDirectory }
            .mapNotNull { toSyncable(it, it.name) }

        // Only these two subfolders are read, and only one level deep. A missing folder adds
        // nothing, so files nested further down never appear.
        val dataFiles = listOf("Data", "Images").flatMap { dirName ->
            val dir = children.firstOrNull { it.isDirectory && it.name == dirName } ?: return@flatMap emptyList()
            tree.children(dir.documentId)
                .filter { !it.isDirectory }
                .mapNotNull { toSyncable(it, "$dirName/${it.name}") }
        }

        return rootFiles + dataFiles
    }

    private fun toSyncable(entry: DocumentEntry, relPath: String): SyncableFile? {
        val kind = SyncableFiles.kindOf(relPath) ?: return null
        return SyncableFile(
            relPath = relPath,
            documentId = entry.documentId,
            size = entry.size,
            lastModified = entry.lastModified,
            kind = kind,
        )
    }
}
