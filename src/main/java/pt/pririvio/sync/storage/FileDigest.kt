/*
 * Hashes a file's content with a named MessageDigest algorithm, reading 64 KiB chunks, and returns
 * lowercase hex.
 */
package pt.pririvio.sync.storage

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/** Digest hex do conteúdo de [file], em streaming (ficheiros grandes não entram em memória). */
fun fileDigest(file: File, algorithm: String): String {
    val digest = MessageDigest.getInstance(algorithm)
    FileInputStream(file).use { input ->
        val buffer = ByteArray(BUFFER_SIZE)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    // Each byte becomes two hex digits, so a 32-byte digest gives 64 characters. A negative byte
    // such as -1 formats as ff.
    return digest.digest().joinToString("") { "%02x".format(it) }
}

private const val BUFFER_SIZE = 64 * 1024
