/*
 * Maps each Settings value to a PeriodicConfig and passes it to the wrapped collector, one output
 * per input.
 */
package pt.pririvio.sync.ui

import kotlinx.coroutines.flow.FlowCollector
import pt.pririvio.sync.data.Settings
import pt.pririvio.sync.licensing.Licensing

/** Decides whether periodic syncing should be on and forwards it downstream. */
internal class SettingsConfigCollector(
    private val collector: FlowCollector<AppViewModel.PeriodicConfig>,
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        val config =
            AppViewModel.PeriodicConfig(
                active = value.wizardDone && value.accountConnected && Licensing.maySend(value),
                useMobileData = value.useMobileData,
            )
        collector.emit(config)
    }
}
