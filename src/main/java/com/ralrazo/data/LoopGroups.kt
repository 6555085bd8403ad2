package com.ralrazo.data

import com.ralrazo.models.EventSeries

/**
 * Series grouped into loops, with each series id mapped to the index of its loop.
 */
public class LoopGroups(public val loops: List<List<EventSeries>>) {
    /**
     * If an id appears in several loops, the last loop's index wins.
     */
    private val groupOf: Map<String, Int> = buildMap {
        loops.forEachIndexed { index, group -> group.forEach { put(it.id, index) } }
    }

    /** The loop containing both [from] and [to], or null if they are not in the same loop. */
    public fun shared(from: EventSeries, to: EventSeries): List<EventSeries>? {
        // Membership is by id; a series outside every loop gives null.
        val group = groupOf[from.id] ?: return null
        return if (groupOf[to.id] == group) loops[group] else null
    }
}
