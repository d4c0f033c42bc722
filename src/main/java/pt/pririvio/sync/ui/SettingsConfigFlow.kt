/*
 * A cold flow that wraps a Settings flow, so each collect subscribes to the source and feeds it
 * through SettingsConfigCollector.
 */
package pt.pririvio.sync.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pt.pririvio.sync.data.Settings

/** Derives whether periodic syncing should be on from the settings changes. */
internal class SettingsConfigFlow(
    private val source: Flow<Settings>,
) : Flow<AppViewModel.PeriodicConfig> {
    override suspend fun collect(collector: FlowCollector<AppViewModel.PeriodicConfig>) {
        // Suspends for as long as the source keeps emitting.
        source.collect(SettingsConfigCollector(collector))
    }
}
