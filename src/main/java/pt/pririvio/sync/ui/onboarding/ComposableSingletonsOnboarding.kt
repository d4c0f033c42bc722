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
@Suppress("ktlint:standard:backing-property-naming")
internal object `ComposableSingletons$OnboardingKt` {
    internal val `lambda$_1636431587`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_accept))
    }

    /**
     * Takes no receiver, so it fits a plain composable slot rather than a RowScope one.
     */
    internal val `lambda$_507034892`: @Composable () -> Unit = {
        Text(stringResource(R.string.activation_invalid))
    }

    /**
     * Also receiverless, for the activation label text.
     */
    internal val `lambda$_1326608990`: @Composable () -> Unit = {
        Text(stringResource(R.string.activation_label))
    }

    // Example of the activation code format
    internal val `lambda$_1144875741`: @Composable () -> Unit = {
        Text("ABCD-EFGH-JKLM-NPQR")
    }

    internal val `lambda$_1074703348`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_activate))
    }

    internal val `lambda$_227482633`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_later))
    }

    internal val `lambda$_1924674771`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_help))
    }

    /**
     * This object keeps its own back-label instance, separate from the log screen's.
     */
    internal val `lambda$_367018954`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_back))
    }
}
