package pt.pririvio.sync.update

import kotlinx.serialization.Serializable

/**
 * O anúncio de uma versão, lido do ficheiro de versão.
 *
 * - [versionCode]: número da versão; atualizamos só se for maior que o instalado.
 * - [versionName]: nome da versão.
 * - [apkUrl]: de onde descarregar o APK desta versão.
 * - [sha256]: impressão digital esperada do APK descarregado.
 * - [notes]: notas da versão (opcional).
 */
@Serializable
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val notes: String = "",
)
