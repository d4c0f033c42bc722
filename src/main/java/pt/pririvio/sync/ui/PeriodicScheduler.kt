/*
 * Last stage of the settings pipeline: each config it receives either schedules or cancels the
 * periodic SyncWorker.
 */
package pt.pririvio.sync.ui

import kotlinx.coroutines.flow.FlowCollector
import pt.pririvio.sync.sync.SyncWorker

/** Schedules the periodic worker from the current settings, cancelling when inactive. */
internal class PeriodicScheduler(private val model: AppViewModel) : FlowCollector<AppViewModel.PeriodicConfig> {
    override suspend fun emit(value: AppViewModel.PeriodicConfig) {
        if (value.active) {
            // Runs on every active emission, and each time passes the current mobile-data flag.
            SyncWorker.schedulePeriodic(model.app, value.useMobileData)
        } else {
            SyncWorker.cancelPeriodic(model.app)
        }
    }
}
