/*
 * Supplies current wall-clock time, in epoch milliseconds, to the sync code.
 */
package pt.pririvio.sync.sync

internal val clock: () -> Long = { System.currentTimeMillis() }
