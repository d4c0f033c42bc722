/*
 * How a sync pass ended, as SyncRunner reports it to SyncWorker and FieldModeService.
 */
package pt.pririvio.sync.sync

sealed interface SyncRunResult {
    /** No account, no folder or no licence: nothing was tried. */
    data object NotReady : SyncRunResult

    /** The projects folder can't be read. */
    data object FolderUnavailable : SyncRunResult

    /** The account must be connected again. */
    data object AuthRequired : SyncRunResult

    /** The pass ran; photos may have been left for Wi-Fi. */
    data class Done(val photosWaitingForWifi: Boolean) : SyncRunResult

    /** The network failed during the pass. */
    data class Interrupted(val message: String?) : SyncRunResult
}
