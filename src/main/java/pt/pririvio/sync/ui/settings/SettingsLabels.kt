/*
 * Supplies the settings screen's fixed text labels as composable lambdas, each drawing one Text
 * from a string resource. None of them capture state, so each is built once as a field of a
 * singleton object, and every composition reuses that same instance. Most fields take a RowScope
 * receiver, which suits row-based content slots such as button labels. Two take no receiver, which
 * suits slots such as a dialog's title and body.
 */
package pt.pririvio.sync.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import pt.pririvio.sync.R

object SettingsLabels {
  internal val backLabel: @Composable RowScope.() -> Unit = {
    // stringResource resolves against the current configuration, so the label follows a locale
    // change when it is composed again.
    Text(text = stringResource(R.string.action_back))
  }

  internal val activateLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_activate))
  }

  internal val helpLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_help))
  }

  internal val signOutLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_sign_out))
  }

  internal val signInLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_sign_in))
  }

  internal val changeFolderLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_change_folder))
  }

  internal val batteryExemptLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_battery_exempt))
  }

  internal val openLogLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_open_log))
  }

  internal val checkUpdatesLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_check_updates))
  }

  /**
   * This field and the next take no receiver. They supply the sign-out confirmation's title and
   * body text.
   */
  internal val signOutTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.sign_out_title))
  }

  internal val signOutBody: @Composable () -> Unit = {
    Text(text = stringResource(R.string.sign_out_body))
  }

  /**
   * This shows the same sign-out label as the earlier field, but it is a separate instance, for
   * the confirmation's button.
   */
  internal val confirmSignOutLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_sign_out))
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_cancel))
  }

  /**
   * To add a label, add another field like this one.
   */
  internal val saveLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_save))
  }
}
