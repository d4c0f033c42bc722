/*
 * Composes one project row for each lazy list slot. The slot index picks a ProjectStatus from
 * items, and ProjectListScreenKt.ProjectRow draws it with both callbacks passed through unchanged.
 * The row is redrawn only when the change bits and shouldExecute call for it.
 */
package pt.pririvio.sync.ui.projects

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import pt.pririvio.sync.data.ProjectStatus

/**
 * Item content of the project list: draws one row per project status.
 */
class `ProjectListScreenKt$ProjectListScreen$lambda$0$4$0$$inlined$items$default$4`(
    private val items: List<Any?>,
    private val onOpenProject: (ProjectStatus) -> Unit,
    private val onEnabledChange: (ProjectStatus, Boolean) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Record which parameters changed since the last composition
        var dirty = changed
        // When bits 2 and 4 of changed are both 0, the scope's state is unknown, so the composer
        // is asked and 4 (changed) or 2 (unchanged) is recorded.
        if (changed and 6 == 0) {
            dirty = changed or
                if (composer.changed(scope)) {
                    4
                } else {
                    2
                }
        }
        // The index uses the same scheme in bits 16 and 32: 32 if changed, 16 if the same.
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The mask 0x93 keeps bits 1, 2, 16 and 128, so the result equals 146 only when 2, 16 and
        // 128 are set and 1 is clear; for example, dirty 18 gives 18, which is not 146, so the
        // body runs.
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Every element must be a ProjectStatus; any other element throws ClassCastException
            // here.
            val status = items[index] as ProjectStatus
            composer.startReplaceGroup(-579457780)
            sourceInformation(composer, "CN(status)*143@5628L50:ProjectListScreen.kt#1xhvrg")
            ProjectListScreenKt.ProjectRow(status, onOpenProject, onEnabledChange, composer, ProjectStatus.`$stable`)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipped, the row composed earlier stays as it was.
            composer.skipToGroupEnd()
        }
    }
}
