package com.ralrazo.models

/**
 * Resolved default alerts.
 *
 * - [byTag] — defaults contributed by tags.
 * - [overall] — defaults not tied to a tag.
 * - [offByTag] — alerts withheld by a tag, keyed by alert id.
 */
data class EventDefaultAlerts(
    val byTag: List<TagDefaultAlerts> = emptyList(),
    val overall: List<EventAlert> = emptyList(),
    val offByTag: Map<String, EventTag> = emptyMap(),
) {
    /**
     * offByTag is ignored here, so holding only withheld ids still counts as empty. ringing()
     * filters by id, so duplicate ids are kept or dropped together.
     */
    val isEmpty: Boolean get() = byTag.isEmpty() && overall.isEmpty()

    /** Every suggestion, tag defaults before overall ones. */
    val all: List<EventAlert> get() = byTag.flatMap { it.alerts } + overall

    /**
     * What rings: suggestions minus the switched-off ones and the ones [offByTag]
     * has withheld.
     */
    fun ringing(switchedOff: Set<String>): List<EventAlert> =
        all.filter { it.id !in switchedOff && it.id !in offByTag }
}
