/*
 * Wraps coroutine delay, so sync code suspends instead of blocking a thread.
 */
package pt.pririvio.sync.sync

import kotlinx.coroutines.delay

/** Suspends for the given number of milliseconds. */
internal suspend fun delayMillis(millis: Long) {
    delay(millis)
}
