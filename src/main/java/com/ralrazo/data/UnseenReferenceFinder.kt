package com.ralrazo.data

import com.ralrazo.models.EventSeries
import com.ralrazo.models.time
import com.example.cal.SelectorRef
import com.example.cal.rules.utils.splitTopLevel

/**
 * Finds selectors in edited rules that only reach series belonging to other owners.
 */
object UnseenReferenceFinder {

    /**
     * Checks every ownerless drawn series in `changed` whose rule differs from its stored version,
     * against the stored series with the changed ones swapped in.
     */
    fun unseenIn(changed: List<EventSeries>, stored: List<EventSeries>): List<UnseenReference> {
        val changedIds = changed.mapTo(mutableSetOf()) { it.id }
        val storedById = stored.associateBy { it.id }
        // Edited versions replace stored ones with the same id, and new series are appended.
        val all = stored.filterNot { it.id in changedIds } + changed
        val drawnChanged = changed.filter {
            // A series absent from stored has no stored rule, so it always passes the rule-change
            // test; series with unchanged rules are skipped.
            it.ownerId == null && it.isDrawn() && storedById[it.id]?.dslRule != it.dslRule
        }
        return drawnChanged.flatMap { unseenFrom(it, all) }
    }

    private fun unseenFrom(series: EventSeries, all: List<EventSeries>): List<UnseenReference> {
        val othersByOwner = all
            .filter { it.isDrawn() && it.ownerId != series.ownerId }
            .groupBy { it.ownerId }
        // The reported clause text is trimmed.
        return splitTopLevel(series.dslRule).map { it.trim() }.flatMap { clause ->
            RuleLoopFinder.selectorsIn(clause, series.startDate, series.time).mapNotNull { ref ->
                // A selector the series' own owner already reaches is not unseen.
                if (all.reachedBy(ref, series.ownerId).isNotEmpty()) return@mapNotNull null
                // Each other owner's rows are matched under that owner alone.
                val theirs = othersByOwner.entries.flatMap { (owner, rows) -> rows.reachedBy(ref, owner) }
                if (theirs.isEmpty()) null else UnseenReference(series, clause, ref, theirs)
            }
        }
    }
}
