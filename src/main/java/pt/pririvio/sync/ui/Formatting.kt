/*
 * Turns epoch timestamps and dates into display strings in the default locale, which is read on
 * every call.
 */
package pt.pririvio.sync.ui

import java.text.DateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date
import java.util.Locale

fun formatDateTime(millis: Long): String {
    // Uses a medium date with a short time. It is built per call, so a locale change shows on the
    // next call.
    val formatter = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM,
        DateFormat.SHORT,
        Locale.getDefault(),
    )
    // The millis are taken as epoch milliseconds and shown in the default time zone.
    return formatter.format(Date(millis))
}

/**
 * Formats a [LocalDate] in the default locale's long date style.
 */
fun formatLongDate(date: LocalDate): String =
    DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.getDefault()).format(date)
