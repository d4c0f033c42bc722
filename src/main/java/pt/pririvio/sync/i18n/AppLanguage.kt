/*
 * The languages the app speaks, in the order the language picker lists them. Portuguese comes
 * first and is the default, since the app's own texts are European Portuguese.
 */
package pt.pririvio.sync.i18n

import java.util.Locale

/** Idioma da app: o nome que o seletor mostra e a locale dos recursos. */
enum class AppLanguage(val label: String, val locale: Locale) {
    PORTUGUESE("Português", Locale("pt", "PT")),
    ENGLISH("English", Locale.ENGLISH),
}
