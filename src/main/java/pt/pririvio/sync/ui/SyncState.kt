package pt.pririvio.sync.ui

/** Coarse sync state. */
enum class SyncState { IDLE, WAITING, RUNNING }
