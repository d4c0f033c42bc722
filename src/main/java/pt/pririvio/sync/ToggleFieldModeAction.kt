/*
 * A callback that forwards each invocation to toggleFieldMode on the view model.
 */
package pt.pririvio.sync

import pt.pririvio.sync.ui.AppViewModel

internal class ToggleFieldModeAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFieldMode()
    }
}
