/*
 * A callback that forwards each invocation to downloadUpdate on the view model.
 */
package pt.pririvio.sync

import pt.pririvio.sync.ui.AppViewModel

internal class DownloadUpdateAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.downloadUpdate()
    }
}
