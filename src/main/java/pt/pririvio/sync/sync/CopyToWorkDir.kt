/*
 * Copies a document, opened through the engine's tree, into a temporary file in the work directory
 * and returns that file.
 */
package pt.pririvio.sync.sync

import java.io.File

import pt.pririvio.sync.storage.SyncableFile

internal fun copyToWorkDir(engine: SyncEngine, workDir: File, file: SyncableFile): File {
    workDir.mkdirs()
    // Every call writes the same upload.tmp, replacing any earlier copy.
    val tmp = File(workDir, "upload.tmp")
    engine.tree.open(file.documentId).use { input ->
        tmp.outputStream().use { output -> input.copyTo(output) }
    }
    return tmp
}
