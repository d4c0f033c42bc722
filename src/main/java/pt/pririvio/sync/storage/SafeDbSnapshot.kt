/*
 * take drives the whole flow: up to six copy attempts through the DbSource, each judged by
 * comparing the stat before and after, and ending in one SnapshotResult. sqliteQuickCheck is the
 * usual integrity check passed in.
 */
package pt.pririvio.sync.storage

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Instantânea segura da `surveydata.db` tirada com a app viva, sem a fechar.
 *
 * Só se copia quando a base existe e o journal está vazio ou ausente; depois da cópia, o
 * journal tem de continuar a zero e a stat igual, senão a cópia é descartada e tenta-se de
 * novo. A cópia estável é validada com [isIntact] (em produção [sqliteQuickCheck]).
 *
 * [sleep] injetável: em produção [delay], nos testes pode ser no-op.
 */
class SafeDbSnapshot(
    private val source: DbSource,
    private val isIntact: (File) -> Boolean,
    private val sleep: suspend (Long) -> Unit = { delay(it) },
) {
    // Switches to Dispatchers.IO because the copy and the integrity check block the thread.
    suspend fun take(target: File): SnapshotResult = withContext(Dispatchers.IO) {
        target.parentFile?.mkdirs()
        repeat(MAX_ATTEMPTS) { attempt ->
            val stat = source.databaseStat()
            // A missing database or a non-empty journal skips the copy for this attempt, but the
            // loop still waits before the next one.
            if (stat != null && source.journalSize() == 0L) {
                source.openDatabase().use { input ->
                    target.outputStream().use { input.copyTo(it) }
                }
                // Estabilidade: journal ainda a zero e a stat igual depois da cópia.
                if (source.journalSize() == 0L && source.databaseStat() == stat) {
                    // A stable copy returns at once, even when it is corrupt, so Corrupt is never
                    // retried.
                    return@withContext if (isIntact(target)) {
                        SnapshotResult.Ready(target, stat)
                    } else {
                        target.delete()
                        SnapshotResult.Corrupt
                    }
                }
                target.delete() // a app escreveu a meio — cópia inválida
            }
            // There is no wait after the last attempt, so six attempts take at most five pauses,
            // about 25 seconds with the default sleep.
            if (attempt < MAX_ATTEMPTS - 1) sleep(RETRY_DELAY_MS)
        }
        SnapshotResult.Busy
    }

    private companion object {
        const val MAX_ATTEMPTS = 6
        const val RETRY_DELAY_MS = 5_000L
    }
}

/**
 * Abre a cópia só para leitura e corre `PRAGMA quick_check` — `ok` = base íntegra.
 * Uma base que não abre conta como não íntegra.
 */
fun sqliteQuickCheck(file: File): Boolean = try {
    SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery("PRAGMA quick_check;", null).use { cursor ->
            cursor.moveToFirst() && cursor.getString(0) == "ok"
        }
    }
} catch (e: SQLException) {
    // Only SQLException is caught here; any other exception goes to the caller of isIntact.
    false
}
