/*
 * The reconcile rules the project list rests on.
 */
package pt.pririvio.sync

import org.junit.Assert.assertEquals
import org.junit.Test
import pt.pririvio.sync.data.ProjectEntity
import pt.pririvio.sync.data.ProjectReconciler
import pt.pririvio.sync.storage.LocalProject

class ProjectReconcilerTest {
    /**
     * A is stored enabled with remote folder F. B is stored disabled, and the scan below no longer
     * finds it.
     */
    private val stored = listOf(
        ProjectEntity(id = 1, localName = "A", documentId = "a", enabled = true, remoteFolderId = "F"),
        ProjectEntity(id = 2, localName = "B", documentId = "b", enabled = false),
    )
    /**
     * The scan finds A under a new document id a2, with lastModified 50 and 3 photos, plus C,
     * which is new.
     */
    private val scanned = listOf(LocalProject("A", "a2", 50, 3), LocalProject("C", "c", 60, 0))

    /**
     * 99 is passed as the scan time, and the result is keyed by local name.
     */
    private fun reconcile(initial: Boolean, autoEnable: Boolean) =
        ProjectReconciler.reconcile(stored, scanned, initial, autoEnable, 99).associateBy { it.localName }

    @Test
    fun keptProjectsKeepTheirChoiceAndLinkGoneOnesStayMarkedAbsent() {
        val result = reconcile(initial = false, autoEnable = true)
        val a = result.getValue("A")
        // A keeps id 1, enabled and F from storage, and takes a2, 50 and 3 from the scan and 99 as
        // lastScanAt.
        assertEquals(listOf(1L, true, "F", "a2", 50L, 3, 99L), listOf(a.id, a.enabled, a.remoteFolderId, a.documentId, a.lastModified, a.photoCount, a.lastScanAt))
        // B is kept with its id and marked not present locally rather than dropped.
        assertEquals(false, result.getValue("B").presentLocally)
        assertEquals(2L, result.getValue("B").id)
    }

    @Test
    fun newProjectsAreEnabledOnlyAfterTheFirstScanAndWhenAutoSyncIsOn() {
        // C comes enabled only when the scan is not the initial one and auto-enable is on; each
        // other combination leaves it off.
        assertEquals(true, reconcile(initial = false, autoEnable = true).getValue("C").enabled)
        assertEquals(false, reconcile(initial = true, autoEnable = true).getValue("C").enabled)
        assertEquals(false, reconcile(initial = false, autoEnable = false).getValue("C").enabled)
    }
}
