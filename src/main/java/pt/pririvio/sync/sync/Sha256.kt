/*
 * Hashes a local file's contents with SHA-256 through the storage fileDigest helper.
 */
package pt.pririvio.sync.sync

import java.io.File

import pt.pririvio.sync.storage.fileDigest

internal fun sha256(file: File): String = fileDigest(file, "SHA-256")
