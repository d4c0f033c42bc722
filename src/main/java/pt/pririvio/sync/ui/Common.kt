/*
 * Shared building blocks for the app's screens: opening web links in another app, showing the logo
 * alone or beside the app name, and a column of link buttons. LegalLinks never opens anything
 * itself. It passes each address to the onOpenUrl callback, which a caller can route to openUrl
 * with a Context. BrandTitle draws BrandMark at its default size. ScrollPage is the scrolling
 * column the text screens are drawn in.
 */
package pt.pririvio.sync.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import pt.pririvio.sync.R

/** Abre uma URL numa app externa. Toast se nenhuma app a puder abrir. */
fun openUrl(context: Context, url: String) {
    try {
        // ACTION_VIEW lets the system pick an app that handles the URI's scheme.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        // If no installed app accepts the intent, the user sees a long toast and the app does not
        // crash.
        Toast.makeText(context, R.string.link_open_failed, Toast.LENGTH_LONG).show()
    }
}

/** Logótipo da app. */
@Composable
fun BrandMark(size: Dp = 40.dp) {
    // A null contentDescription marks the logo as decorative, so accessibility services skip it.
    Image(
        painter = painterResource(R.drawable.logo_pririvio),
        contentDescription = null,
        modifier = Modifier.size(size),
    )
}

/** Bloco marca + nome da app, com subtítulo opcional. */
@Composable
fun BrandTitle(subtitle: @Composable () -> Unit = {}) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BrandMark()
        Column {
            Text(
                stringResource(R.string.app_name),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // With the default empty lambda, nothing is drawn under the app name.
            subtitle()
        }
    }
}

/** Página com scroll e margens, onde os ecrãs de texto (ajuda, definições, introdução) se desenham. */
@Composable
fun ScrollPage(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

/** Links para os documentos legais (e, opcionalmente, ajuda). */
@Composable
fun LegalLinks(onOpenUrl: (String) -> Unit, includeHelp: Boolean = true) {
    Column {
        TextButton(onClick = { onOpenUrl("https://portal.example/termos") }) { Text("Termos de uso") }
        TextButton(onClick = { onOpenUrl("https://portal.example/privacidade") }) { Text("Política de privacidade") }
        // With includeHelp false, only the two legal buttons remain.
        if (includeHelp) {
            TextButton(onClick = { onOpenUrl("https://portal.example/ajuda") }) { Text("Ajuda e suporte") }
        }
    }
}
