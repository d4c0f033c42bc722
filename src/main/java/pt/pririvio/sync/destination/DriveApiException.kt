package pt.pririvio.sync.destination

import java.io.IOException

/** Resposta de erro do Google Drive, com o código devolvido. */
class DriveApiException(val code: Int, details: String) : IOException("Google Drive respondeu $code: $details")
