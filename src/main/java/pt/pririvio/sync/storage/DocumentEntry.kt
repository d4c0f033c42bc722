package pt.pririvio.sync.storage

/** Um filho de um documento, já traduzido de cursor Android para valor puro. */
data class DocumentEntry(
    val documentId: String,
    val name: String,
    val isDirectory: Boolean,
    val lastModified: Long,
    val size: Long = 0L,
)
