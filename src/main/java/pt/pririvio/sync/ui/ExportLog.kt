/*
 * Exports text through the app's content resolver.
 */
package pt.pririvio.sync.ui

import android.net.Uri

/** Writes [text] as UTF-8 into the document at [uri]. */
internal fun AppViewModel.writeLogTo(
    uri: Uri,
    text: String,
) {
    // Fails with IllegalStateException when the resolver returns no stream.
    val out = checkNotNull(app.contentResolver.openOutputStream(uri))
    out.use { it.write(text.toByteArray(Charsets.UTF_8)) }
}
