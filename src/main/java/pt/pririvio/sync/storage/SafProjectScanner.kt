/*
 * Turns the root folder's subfolders into LocalProject records. scan lists the root and passes
 * each subfolder to readProject. readProject lists that folder once, and calls countPhotos only
 * when an Images folder is present.
 */
package pt.pririvio.sync.storage

/**
 * Varre a pasta raiz para obter os projetos locais — cada sub-pasta com `surveydata.db` é um
 * projeto; as restantes são ignoradas, tal como as que falham a leitura.
 *
 * A data de modificação é a mais recente entre a `surveydata.db` e a pasta; as fotos contam-se
 * em `Images/` com [SyncableFiles.isPhoto].
 */
class SafProjectScanner(private val tree: DocumentTree) {

    fun scan(rootDocumentId: String): List<LocalProject> {
        // This call sits outside the try, so anything it throws reaches the caller instead of just
        // skipping one folder.
        tree.requireExists(rootDocumentId)
        return tree.children(rootDocumentId)
            .filter { it.isDirectory }
            .mapNotNull { folder ->
                try {
                    readProject(folder)
                } catch (e: DocumentTreeException) {
                    null
                }
            }
    }

    private fun readProject(folder: DocumentEntry): LocalProject? {
        val entries = tree.children(folder.documentId)
        val db = entries.firstOrNull { !it.isDirectory && it.name == "surveydata.db" } ?: return null
        val images = entries.firstOrNull { it.isDirectory && it.name == "Images" }
        return LocalProject(
            name = folder.name,
            documentId = folder.documentId,
            lastModified = maxOf(db.lastModified, folder.lastModified),
            photoCount = images?.let(::countPhotos) ?: 0,
        )
    }

    private fun countPhotos(images: DocumentEntry): Int =
        tree.children(images.documentId).count { !it.isDirectory && SyncableFiles.isPhoto(it.name) }
}
