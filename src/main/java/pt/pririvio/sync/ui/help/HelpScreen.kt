/*
 * The help page: back, a short help text and the legal and support links.
 */
package pt.pririvio.sync.ui.help

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pt.pririvio.sync.R
import pt.pririvio.sync.ui.LegalLinks
import pt.pririvio.sync.ui.ScrollPage

/**
 * Draws the help page inside a scrolling page: a back button that only calls onBack, the title,
 * the body text, and the legal links, whose taps are passed to onOpenUrl.
 */
@Composable
fun HelpScreen(onBack: () -> Unit, onOpenUrl: (String) -> Unit) {
    ScrollPage {
        TextButton(onClick = onBack) { Text(stringResource(R.string.action_back)) }
        Text(stringResource(R.string.help_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.help_body))
        // Called without includeHelp, unlike the terms content, which passes false.
        LegalLinks(onOpenUrl)
    }
}
