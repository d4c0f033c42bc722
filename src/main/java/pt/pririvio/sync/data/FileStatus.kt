/*
 * Sync states, stored by name as text in file_states.status.
 */
package pt.pririvio.sync.data

enum class FileStatus {
    PENDING,
    SYNCED,
    ERROR,
    REMOVED_LOCAL,
}
