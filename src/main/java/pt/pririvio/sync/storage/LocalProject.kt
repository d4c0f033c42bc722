package pt.pririvio.sync.storage

/** Um projeto descoberto no trabalho local. */
data class LocalProject(
    val name: String,
    val documentId: String,
    val lastModified: Long, // epoch millis
    val photoCount: Int,
)
