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

/**
 * The names are backtick-quoted because the dollar sign and minus sign are not legal in plain
 * Kotlin identifiers.
 */
object `ComposableSingletons$SettingsScreenKt` {
  /**
   * The compiler already makes each `@Composable fun` below a composable lambda instance with a
   * key of its own. Wrapping it in the runtime's composableLambdaInstance as well made the outer
   * instance cast the inner one to a function type when invoked, which fails, so this one hands
   * the compiler's instance on and [key] only names the label.
   */
  @Suppress("UNUSED_PARAMETER")
  private fun composableLambdaInstance(key: Int, tracked: Boolean, block: Any): Any = block

  /**
   * A ComposableLambda is a Function of every arity at once, which Kotlin's checked cast to a
   * function type rejects, so the fields take it through this unchecked cast.
   */
  @Suppress("UNCHECKED_CAST")
  private fun <T> Any.unchecked(): T = this as T

  /**
   * The first argument to composableLambdaInstance matches the number in the field name. The
   * false flag says the lambda is untracked, which fits because it reads nothing that can change. The unchecked cast gives
   * the field the slot type that callers expect.
   */
  internal val `lambda$1292650435`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          1292650435, false, @Composable fun RowScope.() {
        // stringResource resolves against the current configuration, so the label follows a locale
        // change when it is composed again.
        Text(text = stringResource(R.string.action_back))
      }).unchecked()

  internal val `lambda$837623881`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          837623881, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_activate))
      }).unchecked()

  internal val `lambda$667308196`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          667308196, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_help))
      }).unchecked()

  internal val `lambda$1906590890`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          1906590890, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_sign_out))
      }).unchecked()

  /**
   * A negative key is an ordinary Int, and only its distinctness from the other keys matters.
   */
  internal val `lambda$-661403903`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          -661403903, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_sign_in))
      }).unchecked()

  internal val `lambda$-84358746`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          -84358746, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_change_folder))
      }).unchecked()

  internal val `lambda$-1788904316`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          -1788904316, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_battery_exempt))
      }).unchecked()

  internal val `lambda$-1211859159`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          -1211859159, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_open_log))
      }).unchecked()

  internal val `lambda$-1587692630`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          -1587692630, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_check_updates))
      }).unchecked()

  /**
   * This field and the next take no receiver. They supply the sign-out confirmation's title and
   * body text.
   */
  internal val `lambda$931859231`: @Composable () -> Unit =
      composableLambdaInstance(
          931859231, false, @Composable fun() {
        Text(text = stringResource(R.string.sign_out_title))
      }).unchecked()

  internal val `lambda$1664034686`: @Composable () -> Unit =
      composableLambdaInstance(
          1664034686, false, @Composable fun() {
        Text(text = stringResource(R.string.sign_out_body))
      }).unchecked()

  /**
   * This shows the same sign-out label as the earlier field, but it is a separate instance with
   * its own key, so the two uses remain distinct groups.
   */
  internal val `lambda$549388550`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          549388550, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_sign_out))
      }).unchecked()

  internal val `lambda$2013739460`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          2013739460, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_cancel))
      }).unchecked()

  /**
   * To add a label, add another field like this one with a key not used elsewhere in the object.
   */
  internal val `lambda$-613750759`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(
          -613750759, false, @Composable fun RowScope.() {
        Text(text = stringResource(R.string.action_save))
      }).unchecked()
}
