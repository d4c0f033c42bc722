package pt.pririvio.sync.ui

import android.net.Uri

/** Pasta escolhida e o número de projetos nela, se conhecido. */
data class FolderCheck(val uri: Uri, val projectCount: Int?)
