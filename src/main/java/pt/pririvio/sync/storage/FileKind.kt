/*
 * Each kind has a priority, a MIME type and whether its content is compared. Priorities are not
 * unique, since RW5 and CONFIG both use 1.
 */
package pt.pririvio.sync.storage

/**
 * Classe de um ficheiro sincronizado, com a sua prioridade, o tipo MIME e se o conteúdo é comparado.
 */
enum class FileKind(val priority: Int, val mimeType: String, val comparesContent: Boolean) {

    DATABASE(0, "application/x-sqlite3", comparesContent = true),
    RW5(1, "text/plain", comparesContent = true),
    CONFIG(1, "application/octet-stream", comparesContent = false),
    PHOTO(2, "image/jpeg", comparesContent = false),
}
