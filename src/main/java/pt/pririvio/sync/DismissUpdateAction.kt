/*
 * A callback that forwards each invocation to dismissUpdate on the view model.
 */
package pt.pririvio.sync

import pt.pririvio.sync.ui.AppViewModel

internal class DismissUpdateAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissUpdate()
    }
}
