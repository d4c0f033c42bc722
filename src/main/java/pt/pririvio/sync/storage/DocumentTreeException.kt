package pt.pririvio.sync.storage

import java.io.IOException

/**
 * Falha de acesso a uma árvore SAF (permissão revogada, documento desaparecido, provider que não
 * responde).
 */
class DocumentTreeException(message: String, cause: Throwable? = null) : IOException(message, cause)
