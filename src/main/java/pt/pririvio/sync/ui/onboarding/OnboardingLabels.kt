/*
 * Holds the onboarding screens' fixed composable contents as single shared instances: RowScope
 * lambdas for button labels and receiverless lambdas for activation text. Each looks up its string
 * through stringResource when composed, so text follows the current locale; only the sample code
 * is a literal.
 */
package pt.pririvio.sync.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pt.pririvio.sync.R

// Shared labels and button contents used by the onboarding screens.
internal object OnboardingLabels {
    internal val acceptLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_accept))
    }

    /**
     * Takes no receiver, so it fits a plain composable slot rather than a RowScope one.
     */
    internal val activationInvalidText: @Composable () -> Unit = {
        Text(stringResource(R.string.activation_invalid))
    }

    /**
     * Also receiverless, for the activation label text.
     */
    internal val activationLabelText: @Composable () -> Unit = {
        Text(stringResource(R.string.activation_label))
    }

    // Example of the activation code format
    internal val activationCodeExample: @Composable () -> Unit = {
        Text("ABCD-EFGH-JKLM-NPQR")
    }

    internal val activateLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_activate))
    }

    internal val laterLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_later))
    }

    internal val helpLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_help))
    }

    /**
     * This object keeps its own back-label instance, separate from the log screen's.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_back))
    }
}
