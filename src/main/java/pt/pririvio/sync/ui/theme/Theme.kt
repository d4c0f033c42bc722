/*
 * Wraps app content in a Material 3 theme whose colour scheme follows the system dark-mode
 * setting. Both schemes are built once from the private palette, and PririVioTheme only picks
 * between them.
 */
package pt.pririvio.sync.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Palette values used by the light scheme; the dark scheme reuses only MarcoDark and Ink and
 * otherwise sets its own literals.
 */
private val Marco      = Color(0xFFC1272D)   // vermelho Marco
private val MarcoDark  = Color(0xFF9E1D22)   // vermelho um tom mais escuro
private val Ink        = Color(0xFF14212C)
private val Muted      = Color(0xFF55636F)
private val Paper      = Color(0xFFF4F6F7)   // fundo
private val Grid       = Color(0xFFD9E0E4)
private val Fix        = Color(0xFF2E6B57)   // verde

/**
 * Every surfaceContainer level is white, so elevated containers get no tonal tint against the
 * Paper background. The error colour is MarcoDark, so errors read as a darker brand red.
 */
private val Light = lightColorScheme(
    primary = Marco, onPrimary = Color.White,
    primaryContainer = Color(0xFFF8DADB), onPrimaryContainer = MarcoDark,
    secondary = Ink, onSecondary = Color.White,
    tertiary = Fix, onTertiary = Color.White,
    tertiaryContainer = Color(0xFFD5EADF), onTertiaryContainer = Color(0xFF103B2D),
    background = Paper, onBackground = Ink,
    surface = Paper, onSurface = Ink,
    surfaceVariant = Color.White, onSurfaceVariant = Muted,
    error = MarcoDark,
    outline = Color(0xFFBFC9CF),
    outlineVariant = Grid,
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color.White,
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Color.White,
)

/**
 * Container levels step from 0xFF131D25 up to 0xFF22303B, so tonal elevation stays visible on the
 * dark background. Primary and error share the same pink.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFFFF8A8E), onPrimary = Color(0xFF5C0A0F),
    primaryContainer = MarcoDark, onPrimaryContainer = Color(0xFFFFDADB),
    secondary = Color(0xFFC9D4DC), onSecondary = Ink,
    tertiary = Color(0xFF8CD3B4), onTertiary = Color(0xFF00382A),
    tertiaryContainer = Color(0xFF1E4D3E), onTertiaryContainer = Color(0xFFD5EADF),
    background = Color(0xFF0F171E), onBackground = Color(0xFFE3E8EC),
    surface = Color(0xFF0F171E), onSurface = Color(0xFFE3E8EC),
    surfaceVariant = Color(0xFF1A2630), onSurfaceVariant = Color(0xFFAAB6BF),
    error = Color(0xFFFF8A8E),
    outline = Color(0xFF55636F),
    outlineVariant = Color(0xFF2C3A45),
    surfaceContainerLowest = Color(0xFF131D25),
    surfaceContainerLow = Color(0xFF17222B),
    surfaceContainer = Color(0xFF1A2630),
    surfaceContainerHigh = Color(0xFF1E2B35),
    surfaceContainerHighest = Color(0xFF22303B),
)

@Composable
fun PririVioTheme(content: @Composable () -> Unit) {
    // Because this is read during composition, changing the system setting recomposes the content
    // with the other scheme. Typography and shapes keep the Material defaults.
    val dark = isSystemInDarkTheme()
    MaterialTheme(colorScheme = if (dark) Dark else Light, content = content)
}
