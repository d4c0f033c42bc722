package pt.pririvio.sync.sync

/**
 * Options of one sync pass. With [fullCheck], files the ledger has as sent but the destination
 * no longer holds are sent again.
 */
data class SyncOptions(val fullCheck: Boolean)
