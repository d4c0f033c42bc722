package pt.pririvio.sync.destination

/** Pasta remota de um projeto: o seu ID, o nome que tem no destino e o nome local. */
data class RemoteProjectRef(
    val folderId: String,
    val remoteName: String,
    val localName: String,
)
