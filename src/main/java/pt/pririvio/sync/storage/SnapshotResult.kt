/*
 * Outcome of SafeDbSnapshot.take. Only Ready carries a file, and take deletes its copy before
 * returning Corrupt. Busy means every attempt was skipped or unstable.
 */
package pt.pririvio.sync.storage

import java.io.File

sealed interface SnapshotResult {
    /** Cópia estável e íntegra — [stat] é a stat lida antes da cópia. */
    data class Ready(val file: File, val stat: DbStat) : SnapshotResult

    /** A base nunca ficou estável em todas as tentativas — tenta-se no próximo ciclo. */
    data object Busy : SnapshotResult

    /** Cópia estável mas inválida — a verificação de integridade falhou. */
    data object Corrupt : SnapshotResult
}
