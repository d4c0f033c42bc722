package pt.pririvio.sync.sync

/** Textos (já traduzidos) que o motor grava nos estados dos ficheiros. */
data class SyncMessages(
    val busy: String,
    val corrupt: String,
    val waitingForWifi: String,
)
