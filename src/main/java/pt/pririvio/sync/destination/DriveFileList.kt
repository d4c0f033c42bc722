/*
 * One page of Drive files, with the token for the next page.
 */
package pt.pririvio.sync.destination

import kotlinx.serialization.Serializable

@Serializable
internal data class DriveFileList(
    val files: List<DriveFile> = emptyList(),
    val nextPageToken: String? = null,
)
