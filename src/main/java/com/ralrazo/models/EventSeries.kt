package com.ralrazo.models

import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.ralrazo.data.location.Location
import com.ralrazo.data_classes.Duration
import com.ralrazo.datatypes.TreeSet
import com.ralrazo.models.units.Month
import com.ralrazo.ui.colours.Colour
import com.ralrazo.ui.colours.ColourLightDark
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime

/**
 * A dated calendar item with a time, duration, optional location, and variable occurrences.
 * Anchored to a specific point in the calendar grid via [date].
 */
data class EventSeries(
    val id: String,
    override val title: String,
    val slug: String = "",
    val eventColour: ColourLightDark = DEFAULT_COLOUR,
    /** Anchored start time. Holds parsed date + userTime. */
    val startAnchor: DateTimeAnchor,
    /** Anchored end time. */
    val endAnchor: DateTimeAnchor,
    override val tags: List<EventTag> = emptyList(),
    override val startDate: LocalDate,
    override val endDate: LocalDate? = null,
    /**
     * Optional span end: when set to a date after [startDate], this event
     * spans startDate..spanEndDate.
     */
    val spanEndDate: LocalDate? = null,
    override val dslRule: String = "",
    val qualifier: String? = null,
    val duration: Duration = Duration(1),
    val location: Location? = null,
    val links: List<EventLink> = emptyList(),
    val phoneNumbers: List<PhoneNumber> = emptyList(),
    val tasks: EventTasks = EventTasks(),
    /** Alerts of this event, ordered by time, then by id. */
    val alerts: TreeSet<EventAlert> = TreeSet(compareBy<EventAlert> { it.time?.toMinutes() ?: 0 }.thenBy { it.id }),
    val innerEvents: MutableSet<EventSeries> = HashSet(),
    val variantEvents: MutableSet<EventSeries> = HashSet(),
    var excludedVariantIds: Set<String> = HashSet(),
    val allDay: Boolean = false,
    val draft: Boolean = false,
    /** Discriminant for the kind of calendar item. */
    val kind: CalendarItemKind = CalendarItemKind.Event,
    /** Parent/child relationship to other events. */
    var relation: EventRelation = EventRelation.Standalone,
    /** Id of the parent event for variants and inner events. */
    var parentId: String? = null,
    /** How this event attaches to its schedule (see [RecurrenceAnchor]). */
    val recurrenceAnchor: RecurrenceAnchor = RecurrenceAnchor.OnSchedule,
    val innerAnchor: InnerEventAnchor = InnerEventAnchor.FixedDate,
    val innerAnchorOffsetDays: Int = 0,
    val innerAnchorOffsetMinutes: Int = 0,
    val doNotInterrupt: Boolean = false,
    /** Per-view visibility; see [ViewVisibility]. */
    val visibility: ViewVisibility = ViewVisibility.ALL_VISIBLE,
    /** When true, global default alerts apply to this event. */
    val followsBaseAlerts: Boolean = true,
    /** IDs of GLOBAL alerts explicitly disabled for this event (overrides followsBaseAlerts). */
    val disabledDefaultAlerts: Set<String> = emptySet(),

    // ── Bounded-occurrence state ─────────────────────────────────
    /** Maximum number of occurrences; null = unlimited. */
    val occurrenceLimit: Int? = null,
    /** Cached resolved end date (computed by scheduler when occurrenceLimit is set). */
    val resolvedEndDate: LocalDate? = null,
    /** When true, the resolved end date needs recomputation. */
    val resolvedEndStale: Boolean = false,

    // ── Visibility / audience state ─────────────────────────────────
    /** Inheritance parent — `null` means descends from the household root. */
    val ownerId: String? = null,
    /** Who can see / is invited to this event. Default [EventAudience.Inherit]. */
    val audience: EventAudience = EventAudience.Inherit,
    /** When true, the event is published as a busy block. */
    val publishAsBusy: Boolean = false,
    /** Observer allowlist that may unredact a busy block; null = everyone in audience. */
    val busyFor: Set<String>? = null,
    /**
     * People on whose calendar this event appears without being
     * attendees (not in [audience]).
     */
    val onCalendarOf: Set<String> = emptySet(),

    // ── Ownership: editable scope ────────────────────────────────────
    /** Who, besides the owner, may edit this event's fields. */
    val editableBy: Set<String> = emptySet(),

    // ── Inheritance forks: time, duration and end ─────────
    /**
     * When this event starts. [Inheritable.Inherit] resolves through the owner.
     * Distinct from [startAnchor], the calendar anchor.
     */
    val declaredTime: Inheritable<LocalTime> = Inheritable.Set(startAnchor.userTime),
    /** How long this event is; set from [duration] by default. */
    val declaredDuration: Inheritable<Duration> = Inheritable.Set(duration),
    /** When this event ends; inherited by default. */
    val declaredEnd: Inheritable<LocalTime> = Inheritable.Inherit,

    // ── Graph back-references ────────────────
    /** Back-reference to the enclosing event (inverse of [innerEvents]). */
    @Transient var outerEvent: EventSeries? = null,
    /** Base event of this variant (inverse of [variantEvents]). */
    @Transient var baseVariantEvent: EventSeries? = null,
) : EventData {
    companion object {
        val DEFAULT_COLOUR = ColourLightDark(
            lightColour = Colour(180, 83, 9),   // #B45309 amber in light mode
            darkColour  = Colour(100, 46, 5),   // #642E05 deep amber in dark mode
        )
    }

    /** Convenience alias for [startDate]. */
    @Deprecated("Use startDate instead", ReplaceWith("startDate"))
    val date: LocalDate get() = startDate

    /** Add an inner event. Sets bidirectional links and the relation. */
    fun addInnerEvent(event: EventSeries) {
        // If an event with the same id is already in the set, the set keeps the existing instance,
        // but the links below are still written onto the passed one. The event is not removed from
        // any earlier outer event's innerEvents.
        innerEvents.add(event)
        event.outerEvent = this
        event.relation = EventRelation.InnerEvent
        event.parentId = id
    }

    /**
     * Add a variant event (polymorphic occurrence of this base).
     * Sets the baseVariantEvent link, the relation and the parent id.
     */
    fun addVariantEvent(event: EventSeries) {
        variantEvents.add(event)
        event.baseVariantEvent = this
        // A relation that already counts as a variant kind is kept. Only a non-variant relation is
        // replaced with plain Variant.
        if (!event.relation.isAnyVariant()) {
            event.relation = EventRelation.Variant
        }
        event.parentId = id
    }

    /** Remove a variant event and clear the baseVariantEvent link. */
    fun removeVariantEvent(event: EventSeries) {
        // The event's fields below are cleared and its relation reset to Standalone whether or not
        // it was in the set, and regardless of which variant kind it had.
        variantEvents.remove(event)
        event.baseVariantEvent = null
        event.relation = EventRelation.Standalone
        event.parentId = null
    }

    /** Compute all dates on which this event occurs between [start] and [end]. */
    fun datesBetween(start: LocalDate, end: LocalDate): List<LocalDate> =
        CoreRuleOccurrenceExpander.expand(this, start, end)

    /** Convenience: all dates in [month]. */
    fun datesInMonth(month: Month): List<LocalDate> =
        datesBetween(month.firstDay(), month.lastDay())

    // Equality and hash use only id, replacing the data-class versions that would compare every
    // field. innerEvents and variantEvents are mutable HashSets whose members point back to this
    // event, so field-based hashing would recurse through the cycle and would change as those sets
    // change. Two instances with the same id count as the same event even if other fields differ.
    override fun equals(other: Any?): Boolean = other is EventSeries && id == other.id
    override fun hashCode(): Int = id.hashCode()

    // Replaces the generated toString, which would follow outerEvent and baseVariantEvent back
    // into the parent and never finish.
    override fun toString(): String = toDebugString(mutableSetOf())

    private fun toDebugString(seen: MutableSet<String>): String {
        // The seen set is shared across the whole walk, so each id is printed in full once. Any
        // later appearance, including a sibling reached by another path, prints only as a ref.
        if (!seen.add(id)) return "EventSeries(ref=$id)"
        return buildString {
            append("EventSeries(")
            append("id=$id, ")
            append("title=$title, ")
            append("slug=$slug, ")
            append("eventColour=$eventColour, ")
            append("time=$time, ")
            append("tags=${tags.map { it.id }}, ")
            append("startDate=$startDate, ")
            append("endDate=$endDate, ")
            append("spanEndDate=$spanEndDate, ")
            append("dslRule=$dslRule, ")
            append("qualifier=$qualifier, ")
            append("duration=$duration, ")
            append("location=$location, ")
            append("alerts=$alerts, ")
            append("excludedVariantIds=$excludedVariantIds, ")
            append("allDay=$allDay, ")
            append("draft=$draft, ")
            append("occurrenceLimit=$occurrenceLimit, ")
            append("resolvedEndDate=$resolvedEndDate, ")
            append("resolvedEndStale=$resolvedEndStale, ")
            // Back-references print only their ids, so the walk never climbs back up to a parent.
            append("outerEvent=${outerEvent?.id}, ")
            append("baseVariantEvent=${baseVariantEvent?.id}, ")
            append("innerEvents=[")
            // Inner and variant children are printed recursively with the same seen set. This is
            // what keeps a shared or cyclic child from being expanded twice.
            append(innerEvents.joinToString { it.toDebugString(seen) })
            append("], ")
            append("variantEvents=[")
            append(variantEvents.joinToString { it.toDebugString(seen) })
            append("]")
            append(")")
        }
    }

}
