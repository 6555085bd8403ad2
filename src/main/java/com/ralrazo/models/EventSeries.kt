package com.ralrazo.models

import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.ralrazo.data.location.Location
import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.plusDuration
import com.ralrazo.datatypes.TreeSet
import com.ralrazo.models.units.Month
import com.ralrazo.ui.colours.Colour
import com.ralrazo.ui.colours.ColourLightDark
import com.example.cal.RuleOutput
import com.example.cal.rules.SubDailyRule
import com.example.cal.rules.SunRule
import com.example.cal.rules.utils.ManualDates
import com.example.cal.rules.utils.splitTopLevel
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus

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

// Fields that merge by delta even on a day that keeps its own value.
private val DIFFED_FIELDS = setOf(DeltaField.Tags, DeltaField.Alerts)

// A rule that is a single ISO date, optionally with a time.
private val IsoDateRule = Regex("^\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2}(:\\d{2})?)?$")

fun EventTag.toRecord(): EventTagRecord = EventTagRecord(
    id = id,
    name = name,
    lightModeColourHex = lightModeColour.hex,
    darkModeColourHex = darkModeColour.hex
)

fun EventTagRecord.toEventTag(): EventTag {
    // Throws IllegalArgumentException naming the tag when either stored hex can't be parsed.
    val light = requireNotNull(Colour.fromHex(lightModeColourHex)) {
        "Invalid lightModeColourHex '$lightModeColourHex' for tag '$id'"
    }
    val dark = requireNotNull(Colour.fromHex(darkModeColourHex)) {
        "Invalid darkModeColourHex '$darkModeColourHex' for tag '$id'"
    }
    return EventTag(
        id = id,
        name = name,
        lightModeColour = light,
        darkModeColour = dark
    )
}

fun List<EventTag>.normalisedTags(): List<EventTag> {
    // Drops the "no_tag" and "inherit" placeholder ids, and of duplicate ids keeps the first.
    return filterNot { it.id == NO_TAG_ID || it.id == INHERIT_TAG_ID }.distinctBy { it.id }
}

val EventSeries.isVariant: Boolean
    get() = relation.isAnyVariant()

// The event's notional wall-clock time — just the start anchor's time-of-day,
// so it's always in sync with startAnchor rather than a stored field.
val EventSeries.time: LocalTime get() = startAnchor.userTime

val EventSeries.isSingleInstanceVariant: Boolean
    get() = relation == EventRelation.SingleInstanceVariant

val EventSeries.isInnerEvent: Boolean
    get() = relation == EventRelation.InnerEvent

val EventSeries.isGroupBase: Boolean
    get() = relation == EventRelation.GroupBase

val EventSeries.hours: EventHours
    get() = EventHours(declaredTime, declaredEnd, declaredDuration)

val EventSeries.hasParent: Boolean
    get() = relation != EventRelation.Standalone

fun EventSeries.replacedByVariantOn(date: LocalDate): Boolean =
    replacedByVariantOn(RuleOutput(date))

// True when one of the variants has an occurrence on `at`'s date that stands in for it.
fun EventSeries.replacedByVariantOn(at: RuleOutput): Boolean =
    variantEvents.any { variant ->
        CoreRuleOccurrenceExpander
            .expandOccurrences(variant, at.date, at.date)
            .any { it.standsInFor(at) }
    }

// Same date, and the same time unless this occurrence has none.
fun RuleOutput.standsInFor(base: RuleOutput): Boolean =
    date == base.date && (time == null || time == base.time)

val EventSeries.repeatsWithinDay: Boolean
    get() = SubDailyRule.appearsIn(dslRule)

// Occurrence start times come from the rule itself (sub-daily or sun-based rules).
val EventSeries.timesFromRule: Boolean
    get() = repeatsWithinDay || SunRule.appearsIn(dslRule)

fun EventSeries.startOn(at: RuleOutput): LocalTime =
    at.time?.takeIf { timesFromRule } ?: time

// Carries the changes between `before` and `after` onto this series, field by
// field. With `keepDaysOwn`, a field where this series holds its own value keeps
// it; tags and alerts still merge by delta.
fun EventSeries.applyingDelta(
    before: EventSeries,
    after: EventSeries,
    keepDaysOwn: Boolean = false
): EventSeries =
    applyingDelta(before, after, if (keepDaysOwn) DeltaField.entries.toSet() else emptySet())

fun EventSeries.applyingDelta(
    before: EventSeries,
    after: EventSeries,
    keepOwnFields: Set<DeltaField>
): EventSeries =
    changedFields(before, after).fold(this) { merged, field ->
        merged.carrying(field, before, after, field in keepOwnFields)
    }

fun EventSeries.carrying(
    field: DeltaField,
    before: EventSeries,
    after: EventSeries,
    keepDaysOwn: Boolean
): EventSeries {
    val divergedManually = keepDaysOwn && holdsOwnValue(field, before)
    // Tags and alerts fall through even when the day holds its own value. takingChange then gets
    // keepDaysOwn as true, so the day keeps entries the edit removed but still receives new ones.
    // Every other field, DefaultAlerts included, stays untouched.
    if (divergedManually && field !in DIFFED_FIELDS) return this // holds its own value
    return takingChange(field, before, after, divergedManually)
}

private fun EventSeries.takingChange(
    field: DeltaField,
    before: EventSeries,
    after: EventSeries,
    keepDaysOwn: Boolean
): EventSeries = when (field) {
    DeltaField.Title -> copy(title = after.title)
    DeltaField.StartTime -> withTime(after.time)
    DeltaField.Duration -> withDuration(after.duration)
    DeltaField.SpanEnd -> copy(spanEndDate = after.spanEndDate)
    DeltaField.Colour -> copy(eventColour = after.eventColour)
    DeltaField.Place -> copy(location = after.location)
    DeltaField.AllDay -> copy(allDay = after.allDay)
    DeltaField.Tags -> copy(tags = withTagChange(tags, before.tags, after.tags, keepDaysOwn))
    DeltaField.Alerts -> copy(alerts = withAlertChange(alerts, before.alerts, after.alerts, keepDaysOwn))
    DeltaField.DefaultAlerts -> copy(
        disabledDefaultAlerts = withSwitchChange(
            disabledDefaultAlerts, before.disabledDefaultAlerts, after.disabledDefaultAlerts, keepDaysOwn
        )
    )
    DeltaField.DoNotInterrupt -> copy(doNotInterrupt = after.doNotInterrupt)
}

// Merges a set of switches by delta: entries the edit removed leave — unless
// the day keeps its own — entries it added arrive, and the rest stays as is.
private fun withSwitchChange(
    current: Set<String>,
    before: Set<String>,
    after: Set<String>,
    keepOwn: Boolean
): Set<String> {
    val switchedOn = if (keepOwn) emptySet() else before - after
    // Worked example: current {a, b}, before {a}, after {c}. Without keepOwn, a leaves and c
    // arrives, giving {b, c}. With keepOwn, the result is {a, b, c}.
    return (current - switchedOn) + (after - before)
}

// Merges tags by id delta: ids the edit removed leave the day — unless
// keepRemoved — and ids it added arrive unless the day already holds them.
// The day's own list comes first.
private fun withTagChange(
    current: List<EventTag>,
    before: List<EventTag>,
    after: List<EventTag>,
    keepRemoved: Boolean = false
): List<EventTag> {
    // Worked example: current [x, y], before [x, z], after [z, w]. Then removed = {x}, kept = [y]
    // and added = [w], giving [y, w].
    val removed = if (keepRemoved) emptySet() else before.map { it.id }.toSet() - after.map { it.id }.toSet()
    val beforeIds = before.map { it.id }.toSet()
    val kept = current.filterNot { it.id in removed }
    // An added id is skipped when the day already holds it, so no id appears twice.
    val added = after.filter { it.id !in beforeIds && kept.none { held -> held.id == it.id } }
    return kept + added
}

// Merges alerts by id delta: ids the edit removed leave the day — unless the
// day keeps its own — ids it added arrive, and alerts the edit changed take
// the edited version unless the day changed that alert itself.
private fun withAlertChange(
    current: TreeSet<EventAlert>,
    before: TreeSet<EventAlert>,
    after: TreeSet<EventAlert>,
    keepOwn: Boolean = false
): TreeSet<EventAlert> {
    val beforeById = before.associateBy { it.id }
    val afterById = after.associateBy { it.id }
    val removed = if (keepOwn) emptySet() else beforeById.keys - afterById.keys
    val changed = afterById.filter { (id, alert) ->
        // Alerts present before and after, matched by id, whose stored fields differ.
        val before = beforeById[id]
        // Only alerts present on both sides are candidates; an edited alert is matched by id and
        // compared on its stored fields.
        before != null && !listOf(before).holdsTheSameAlertsAs(listOf(alert))
    }
    val added = afterById.filterKeys { it !in beforeById }.values
    val merged = emptyAlertSet()
    current.filterNot { it.id in removed }.forEach { held ->
        val before = beforeById[held.id]
        // With keepOwn, an alert the day altered from its pre-edit version keeps the day's version
        // instead of the edited one.
        val divergedManually = keepOwn && before != null && !listOf(before).holdsTheSameAlertsAs(listOf(held))
        val changedAlert = changed[held.id]
        merged.add(if (changedAlert != null && !divergedManually) changedAlert else held)
    }
    // An added alert is skipped when an alert with the same id is already in the merged set.
    added.filter { a -> merged.none { it.id == a.id } }.forEach(merged::add)
    return merged
}

// Order-blind comparison of two alert collections on their stored fields only.
fun Iterable<EventAlert>.holdsTheSameAlertsAs(other: Iterable<EventAlert>): Boolean =
    sortedBy { it.id }.map { it.storedFields() } == other.sortedBy { it.id }.map { it.storedFields() }

/**
 * Only these fields count when comparing alerts; any other field may differ without making two
 * alerts unequal.
 */
private fun EventAlert.storedFields() = listOf(
    id, title, type, time, triggerType, timeOffsetMinutes, action, displayStyle, rings, enabled
)

fun EventSeries.withTime(newTime: LocalTime): EventSeries {
    // Worked example, assuming plusDuration wraps past midnight: newTime 23:00 with a 2-hour
    // duration ends at 01:00 with daysOffset 1, so the end anchor lands the day after the new
    // start.
    val newStartAnchor = startAnchor.retimedTo(newTime)
    // plusDuration gives the end time and how many days past the start it falls;
    // the end anchor's date moves by that many days.
    val end = newTime.plusDuration(duration)
    return copy(
        startAnchor = newStartAnchor,
        endAnchor = endAnchor.retimedTo(end.time)
            .movedTo(newStartAnchor.date.plus(end.daysOffset, DateTimeUnit.DAY)),
        declaredTime = Inheritable.Set(newTime),
        declaredEnd = declaredEnd.followedTo(end.time)
    )
}

fun EventSeries.withDuration(newDuration: Duration): EventSeries {
    // Retimes only the end. The start anchor and declaredTime keep their current values.
    val end = time.plusDuration(newDuration)
    return copy(
        endAnchor = endAnchor.retimedTo(end.time)
            .movedTo(startAnchor.date.plus(end.daysOffset, DateTimeUnit.DAY)),
        duration = newDuration,
        declaredDuration = Inheritable.Set(newDuration),
        declaredEnd = declaredEnd.followedTo(end.time)
    )
}

// An explicitly set end follows to the new end time; an inherited one is left as is.
private fun Inheritable<LocalTime>.followedTo(newEnd: LocalTime): Inheritable<LocalTime> =
    if (this is Inheritable.Set) Inheritable.Set(newEnd) else this

// Applies a new start time and duration, the time first, each only when it differs.
fun EventSeries.withHours(newTime: LocalTime, newDuration: Duration): EventSeries {
    var updated = this
    // The equality checks matter because withTime and withDuration always mark their value as
    // Inheritable.Set. Skipping an unchanged value leaves an inherited declaration inherited.
    if (newTime != time) updated = updated.withTime(newTime)
    if (newDuration != duration) updated = updated.withDuration(newDuration)
    return updated
}

val EventSeries.repeatsMoreThanOnce: Boolean
    get() {
        // Exclusions ('!') only remove occurrences, so only the other clauses count.
        val added = splitTopLevel(dslRule).filterNot { it.startsWith("!") }
        if (added.isEmpty()) return false
        // Two or more non-exclusion clauses count as repeating even if they name the same date.
        if (added.size != 1) return true
        // A single ISO date clause is one occurrence.
        return !added.single().matches(IsoDateRule)
    }

// Only a standalone series whose rule is empty or exactly this day can move to another day.
fun EventSeries.canMoveDay(day: LocalDate): Boolean =
    relation == EventRelation.Standalone && (dslRule.isBlank() || dslRule == day.toString())

fun EventSeries.movedTo(day: LocalDate): EventSeries {
    // The gap between start date and end anchor is preserved. An end two days after the start
    // stays two days after `day`. The span end moves by as many days as the start; null stays null.
    val endDayOffset = startDate.daysUntil(endAnchor.date)
    // A non-blank rule is replaced by the new day's ISO date; a blank rule stays blank.
    return copy(
        startAnchor = startAnchor.movedTo(day),
        endAnchor = endAnchor.movedTo(day.plus(endDayOffset, DateTimeUnit.DAY)),
        spanEndDate = spanEndDate?.plus(startDate.daysUntil(day), DateTimeUnit.DAY),
        startDate = day,
        dslRule = if (dslRule.isBlank()) dslRule else day.toString()
    )
}

// The day to show after an edit: the updated start date when a movable series
// changed its start date, otherwise the given day.
fun EventSeries.dayAfterEdit(day: LocalDate, updated: EventSeries): LocalDate =
    if (canMoveDay(day) && updated.startDate != startDate) updated.startDate else day

fun EventSeries.excludingOccurrence(date: LocalDate): EventSeries =
    excludingOccurrence(RuleOutput(date))

// Excludes occurrence `at` by adding a '!' clause to the rule; a no-op when the
// rule's top-level clauses already hold that exclusion.
fun EventSeries.excludingOccurrence(at: RuleOutput): EventSeries {
    val exclusion = "!$at"
    // The duplicate check only looks at top-level clauses, so repeated calls add the exclusion
    // once.
    if (exclusion in splitTopLevel(dslRule)) return this
    return copy(dslRule = ManualDates.plusManual(dslRule, exclusion))
}

// Re-admits occurrence `at` by dropping its '!' clause from the rule's manual
// clauses — the inverse of excludingOccurrence, and a no-op when that
// occurrence isn't excluded there.
fun EventSeries.includingOccurrenceAgain(at: RuleOutput): EventSeries {
    val exclusion = "!$at"
    val split = ManualDates.split(dslRule)
    if (exclusion !in split.manualClauses) return this
    // The remaining manual clauses are rejoined with ", " and put back after the pattern.
    val manual = split.manualClauses.filterNot { it == exclusion }.joinToString(", ")
    return copy(dslRule = ManualDates.join(split.pattern, manual))
}

fun EventSeries.hasTag(tagId: String): Boolean =
    if (tagId == EventTag.none.id) tags.isEmpty() else tags.any { it.id == tagId }

// An untagged series reports the "no tag" entry in place of an empty list.
fun EventSeries.tagsOrNoTag(): List<EventTag> =
    tags.ifEmpty { listOf(EventTag.none) }

fun EventSeries.withTags(newTags: List<EventTag>): EventSeries =
    copy(tags = newTags.normalisedTags())

// The title, followed by the qualifier after a dash when there is one.
val EventSeries.composedName: String
    get() = qualifier?.let { "$title — $it" } ?: title

// Every day from this one through `end`, inclusive; just this day when `end` isn't later.
fun LocalDate.daysThrough(end: LocalDate): List<LocalDate> {
    // When `end` is before or equal to this day, the list holds only this day.
    if (end <= this) return listOf(this)
    return generateSequence(this) { day ->
        day.plus(1, DateTimeUnit.DAY).takeIf { it <= end }
    }.toList()
}

// Where this occurrence's span ends: as many days after it as the series'
// span end lies after its start date.
fun EventSeries.spanEndDateFor(occurrence: LocalDate): LocalDate {
    val end = spanEndDate ?: return occurrence
    // A span end before the start date is clamped to zero days, so the occurrence ends on its own
    // date. With start on day 10 and span end on day 12, each occurrence ends two days after it.
    val lengthDays = startDate.daysUntil(end).coerceAtLeast(0)
    return occurrence.plus(lengthDays, DateTimeUnit.DAY)
}
