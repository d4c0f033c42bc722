/*
 * A callback that forwards each invocation to syncNow on the view model.
 */
package pt.pririvio.sync

import pt.pririvio.sync.ui.AppViewModel

internal class SyncNowAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.syncNow()
    }
}
