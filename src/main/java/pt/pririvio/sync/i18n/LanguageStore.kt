/*
 * Keeps the chosen language in plain SharedPreferences, which attachBaseContext can read
 * synchronously before the settings DataStore is up, and sets a context's resources to that
 * language's locale.
 */
package pt.pririvio.sync.i18n

import android.content.Context
import android.content.res.Configuration

object LanguageStore {
    private const val PREFS = "language"
    private const val KEY_LANGUAGE = "app_language"

    /** The saved language; Portuguese until one is chosen. */
    fun current(context: Context): AppLanguage {
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
        return AppLanguage.entries.firstOrNull { it.name == saved } ?: AppLanguage.PORTUGUESE
    }

    /** Saves at once (commit), so a recreate that follows reads the new choice. */
    fun save(context: Context, language: AppLanguage) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_LANGUAGE, language.name)
            .commit()
    }

    /** The context with its resources set to speak the saved language. */
    @Suppress("DEPRECATION")
    fun wrap(context: Context): Context {
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(current(context).locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }
}
