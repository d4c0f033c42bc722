package pt.pririvio.sync.destination

import kotlinx.serialization.Serializable

/** Metadados de um ficheiro/pasta do Google Drive. */
@Serializable
data class DriveFile(
    val id: String,
    val name: String? = null,
    val md5Checksum: String? = null,
    val trashed: Boolean = false,
    val appProperties: Map<String, String>? = null,
)
