/*
 * Removes the work directory and its contents, returning true only if everything was deleted.
 */
package pt.pririvio.sync.sync

import java.io.File

internal fun deleteWorkDir(workDir: File) = workDir.deleteRecursively()
