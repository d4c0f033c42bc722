package pt.pririvio.sync.destination

/** Referência a um ficheiro no destino: o seu fileId. */
data class RemoteFileRef(val fileId: String)
