/*
 * Merges a fresh scan into stored project rows in memory. Scanned names keep their stored id,
 * choice, remote link, sync time and error while taking the new scan data. Stored names absent
 * from the scan come back marked not present.
 */
package pt.pririvio.sync.data

import pt.pririvio.sync.storage.LocalProject

object ProjectReconciler {

    /** Reconcilia resultados de um scan com o estado já persistido. */
    fun reconcile(
        existing: List<ProjectEntity>,
        scanned: List<LocalProject>,
        isInitialScan: Boolean,
        autoEnableNew: Boolean,
        now: Long
    ): List<ProjectEntity> {
        val existingByName = existing.associateBy { it.localName }

        val upserts = scanned.map { local ->
            val prev = existingByName[local.name]
            // An id of 0 lets Room assign one to a new name. Example: stored A (enabled) and B, a
            // later scan finds A and C, and autoEnableNew is on. A stays enabled, C is new and
            // enabled, and B returns with presentLocally false.
            ProjectEntity(
                id = prev?.id ?: 0,
                localName = local.name,
                documentId = local.documentId,
                // Preserva escolha explícita; projecto novo activa se não for o scan inicial e a opção está ligada.
                enabled = prev?.enabled ?: (!isInitialScan && autoEnableNew),
                presentLocally = true,
                lastModified = local.lastModified,
                photoCount = local.photoCount,
                remoteFolderId = prev?.remoteFolderId,
                remoteName = prev?.remoteName,
                lastScanAt = now,
                lastSyncAt = prev?.lastSyncAt,
                lastError = prev?.lastError
            )
        }

        val scannedNames = scanned.map { it.name }.toHashSet()
        // Gone rows keep their id and old lastScanAt, so the upsert updates them rather than
        // deleting them.
        val gone = existing
            .filter { it.localName !in scannedNames }
            .map { it.copy(presentLocally = false) }

        return upserts + gone
    }
}
