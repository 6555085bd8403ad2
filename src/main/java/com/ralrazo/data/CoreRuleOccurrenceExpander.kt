package com.ralrazo.data

import com.ralrazo.models.EventSeries
import com.ralrazo.models.UserTimeZonePeriods
import com.ralrazo.models.spanEndDateFor
import com.ralrazo.models.time
import com.example.cal.CategoryDateProvider
import com.example.cal.GeoPoint
import com.example.cal.RuleClock
import com.example.cal.RuleFactory
import com.example.cal.RuleOutput
import com.example.cal.SelectorRef
import com.example.cal.event.EventEngine
import com.example.cal.rules.utils.splitTopLevel
import com.example.cal.toRuleOutput
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateRange
import kotlinx.datetime.TimeZone

/** Expands an event series' rules into occurrences within a date window, following references to other series. */
object CoreRuleOccurrenceExpander {
    /**
     * hasCategorySource compares by identity against this default.
     */
    var categoryDateProvider: CategoryDateProvider = EmptyCategoryDateProvider

    /** Whether a category date provider other than [EmptyCategoryDateProvider] has been set. */
    val hasCategorySource: Boolean get() = categoryDateProvider !== EmptyCategoryDateProvider

    /** The user's home place, used by rules that need a place when the event has none; null while unknown. */
    var homePlace: () -> GeoPoint? = { null }

    /** Place lookup by date for events whose rule needs a place but that have none of their own; null when unset. */
    var away: ((LocalDate) -> GeoPoint)? = null

    // Longest chain of rule references followed before the reference is cut.
    private const val MAX_SELECTOR_DEPTH = 50

    /**
     * The place [event]'s rule is evaluated at: the event's own location, or else [homePlace].
     * Null when the rule needs no place.
     */
    fun placeOf(event: EventSeries): GeoPoint? =
        if (!RuleFactory.needsPlace(event.dslRule)) null
        else ownPlaceOf(event) ?: homePlace()

    /** [away], but only for an event whose rule needs a place and that has no location of its own. */
    fun awayFor(event: EventSeries): ((LocalDate) -> GeoPoint)? =
        if (ownPlaceOf(event) == null && RuleFactory.needsPlace(event.dslRule)) away else null

    /** The [RuleClock] a rule on [event] is evaluated against. */
    fun clockFor(event: EventSeries, timeZone: TimeZone?): RuleClock {
        val zone = timeZone ?: TimeZone.currentSystemDefault()
        // A rule that needs no place gets a plain clock with no per-date zone lookup.
        if (!RuleFactory.needsPlace(event.dslRule)) return RuleClock(event.time, zone)
        // Without an explicit zone, each date uses the user's time zone for that date.
        val zoneOn =
            if (timeZone == null) ({ date: LocalDate -> UserTimeZonePeriods.resolver.zoneAt(date) })
            else null
        return RuleClock(event.time, zone, placeOf(event), awayFor(event), zoneOn)
    }

    /**
     * Both lat and lon are required. If either is missing, the event has no place of its own, and
     * placeOf falls back to homePlace.
     */
    private fun ownPlaceOf(event: EventSeries): GeoPoint? {
        val location = event.location ?: return null
        val lat = location.lat ?: return null
        val lon = location.lon ?: return null
        return GeoPoint(lat, lon)
    }

    /**
     * Several outputs can fall on one date, so dates are made distinct while keeping first-seen
     * order.
     */
    fun expand(
        event: EventSeries,
        windowStart: LocalDate,
        windowEnd: LocalDate
    ): List<LocalDate> =
        expandOccurrences(
            event = event,
            windowStart = windowStart,
            windowEnd = windowEnd
        ).map { it.date }.distinct()

    /**
     * Public entry with an empty trail. The expansion is null unless categoryDateProvider is also
     * a SelectorSeriesSource.
     */
    fun expandOccurrences(
        event: EventSeries,
        windowStart: LocalDate,
        windowEnd: LocalDate,
        timeZone: TimeZone? = null
    ): List<RuleOutput> =
        expandOccurrences(event, windowStart, windowEnd, timeZone, emptyList(), expansionOf(listOf(event)))

    /** Sorted distinct dates of the series selected by [ref], read through [source]. */
    fun datesFor(
        ref: SelectorRef,
        source: SelectorSeriesSource,
        windowStart: LocalDate,
        windowEnd: LocalDate
    ): List<LocalDate> {
        val all = source.allSeries()
        val roots = all.reachedBy(ref)
        // The series list is read once and handed to the expansion, so the source is not queried
        // again.
        return datesWithin(roots, windowStart, windowEnd, emptyList(), Expansion(roots) { all })
    }

    /**
     * Occupied day-spans (each occurrence folded to `start..end`) of the series selected by [ref],
     * read through [source] and sorted by start.
     */
    fun spansFor(
        ref: SelectorRef,
        source: SelectorSeriesSource,
        windowStart: LocalDate,
        windowEnd: LocalDate
    ): List<LocalDateRange> {
        val all = source.allSeries()
        val roots = all.reachedBy(ref)
        return spansWithin(roots, windowStart, windowEnd, emptyList(), Expansion(roots) { all })
    }

    /** A date provider that resolves [series]'s references through the stored series. */
    fun providerFor(series: EventSeries): CategoryDateProvider {
        val expansion = expansionOf(listOf(series))
        // Without an expansion, references go straight to the configured provider.
        return if (expansion == null) categoryDateProvider
        else ExpansionProvider(expansion, categoryDateProvider, listOf(series))
    }

    /**
     * Only a provider that is also a [SelectorSeriesSource] lets rules reach other series;
     * null otherwise. One expansion is built per run.
     */
    private fun expansionOf(roots: List<EventSeries>): Expansion? =
        (categoryDateProvider as? SelectorSeriesSource)?.let { source -> Expansion(roots, source::allSeries) }

    private class Expansion(
        roots: List<EventSeries>,
        snapshot: () -> List<EventSeries>
    ) {
        /** Read lazily, on first use. */
        val stored: List<EventSeries> by lazy(snapshot)

        // Loop groups of the roots within the stored series.
        val groups: LoopGroups by lazy { RuleLoopFinder.loopGroups(roots, stored) }

        private val warned = HashSet<String>()

        /** Warns each distinct message only once per expansion. */
        fun warnOnce(message: String) {
            // add returns false for a message already seen, so repeats stay silent. A new
            // expansion starts with an empty set and warns again.
            if (warned.add(message)) RecurrenceDiagnostics.warn(message)
        }
    }

    /** Sorted distinct occurrence dates of [series], skipping references that [cuts]. */
    private fun datesWithin(
        series: List<EventSeries>,
        windowStart: LocalDate,
        windowEnd: LocalDate,
        trail: List<EventSeries>,
        expansion: Expansion
    ): List<LocalDate> =
        series
            .filterNot { cuts(trail, it, expansion) }
            .flatMap { s -> expandOccurrences(s, windowStart, windowEnd, null, trail, expansion).map { it.date } }
            .distinct()
            .sorted()

    /**
     * Dates are made distinct per series before becoming spans, then spans are made distinct
     * across series. Equal starts keep their order.
     */
    private fun spansWithin(
        series: List<EventSeries>,
        windowStart: LocalDate,
        windowEnd: LocalDate,
        trail: List<EventSeries>,
        expansion: Expansion
    ): List<LocalDateRange> =
        series
            .filterNot { cuts(trail, it, expansion) }
            .flatMap { s ->
                expandOccurrences(s, windowStart, windowEnd, null, trail, expansion).map { it.date }
                    .distinct().map { start -> start..s.spanEndDateFor(start) }
            }
            .distinct()
            .sortedBy { it.start }

    /**
     * Whether following a reference from the end of [trail] to [next] must be cut: it closes a
     * loop or the chain is too deep. Warns when it does.
     */
    private fun cuts(
        trail: List<EventSeries>,
        next: EventSeries,
        expansion: Expansion?
    ): Boolean {
        val from = trail.lastOrNull()
        // Without an expansion there is no per-run memory, so every cut warns again.
        val warn: (String) -> Unit =
            if (expansion != null) expansion::warnOnce
            else { message: String -> RecurrenceDiagnostics.warn(message) }
        // A reference between two series in the same loop group is cut even before either appears
        // on the trail. Roots have an empty trail, so they are never cut this way.
        val loop = if (from != null && expansion != null) expansion.groups.shared(from, next) else null
        if (loop != null) {
            warn(
                "Rule loop: ${from?.title} -> ${next.title}, in the loop " +
                    loop.joinToString(", ") { it.title } + ". That reference adds no dates."
            )
            return true
        }
        // A repeated id on the trail counts as a loop. The depth limit is checked only when there
        // is no loop, so a trail of 50 series cuts the next reference.
        val reason = if (trail.any { it.id == next.id }) "Rule loop" else {
            if (trail.size < MAX_SELECTOR_DEPTH) return false
            "Rule references too deep"
        }
        warn(
            "$reason: ${(trail + next).joinToString(" -> ") { it.title }}. That reference adds no dates."
        )
        return true
    }

    private fun providerWithin(
        trail: List<EventSeries>,
        expansion: Expansion?
    ): CategoryDateProvider =
        if (expansion == null) categoryDateProvider else ExpansionProvider(expansion, categoryDateProvider, trail)

    /**
     * Resolves event and tag references through the stored series, carrying the [trail] of
     * series being expanded; everything else goes to the delegate.
     */
    private class ExpansionProvider(
        private val expansion: Expansion,
        delegate: CategoryDateProvider,
        private val trail: List<EventSeries>
    ) : CategoryDateProvider by delegate {
        /** Owner of the series whose rule is asking. */
        private val asking = trail.lastOrNull()?.ownerId

        fun getDatesForEvent(event: String, windowStart: LocalDate, windowEnd: LocalDate): List<LocalDate> =
            datesWithin(expansion.stored.matchingEvent(event, asking), windowStart, windowEnd, trail, expansion)

        fun getDatesForTag(tag: String, windowStart: LocalDate, windowEnd: LocalDate): List<LocalDate> =
            datesWithin(expansion.stored.carryingTag(tag, asking), windowStart, windowEnd, trail, expansion)

        override fun getSpansForEvent(event: String, windowStart: LocalDate, windowEnd: LocalDate): List<LocalDateRange> =
            spansWithin(expansion.stored.matchingEvent(event, asking), windowStart, windowEnd, trail, expansion)

        override fun getSpansForTag(tag: String, windowStart: LocalDate, windowEnd: LocalDate): List<LocalDateRange> =
            spansWithin(expansion.stored.carryingTag(tag, asking), windowStart, windowEnd, trail, expansion)
    }

    /**
     * Occurrences of [event] within the window, clipped to the series' own start and end.
     * Falls back to the start date when there is no usable rule or the expansion fails.
     */
    private fun expandOccurrences(
        event: EventSeries,
        windowStart: LocalDate,
        windowEnd: LocalDate,
        timeZone: TimeZone?,
        trail: List<EventSeries>,
        expansion: Expansion?
    ): List<RuleOutput> {
        // Range is the overlap of the window and the series. For example, start Mar 10, window Mar
        // 1..Mar 31, endDate Mar 20 gives Mar 10..Mar 20.
        val rangeStart = maxOf(event.startDate, windowStart)
        // The earlier of the two end dates wins. When both are null, the window end applies.
        val seriesEnd = listOfNotNull(event.endDate, event.resolvedEndDate).minOrNull()
        val rangeEnd = minOf(seriesEnd ?: windowEnd, windowEnd)

        // A series that starts after the window or ends before it yields nothing, not even its
        // start date.
        if (rangeStart > rangeEnd) return emptyList()

        val rules = splitTopLevel(event.dslRule)

        // The start date is returned only if it lies in the clipped range.
        fun startDateFallback(): List<RuleOutput> =
            if (event.startDate !in rangeStart..rangeEnd) emptyList() else listOf(event.startDate.toRuleOutput())

        if (rules.isEmpty()) return startDateFallback()
        val rulesToExpand = supportedByCore(rules, event.startDate)
        if (rulesToExpand.isEmpty()) return startDateFallback()

        // Any failure, whether from building the engine or from positionsBetween, falls back to
        // the start date instead of propagating.
        return runCatching {
            EventEngine(
                title = event.title,
                ruleDsls = rulesToExpand,
                start = event.startDate,
                categoryDateProvider = providerWithin(trail + event, expansion),
                ruleClock = clockFor(event, timeZone)
            ).positionsBetween(rangeStart, rangeEnd)
        }.getOrElse {
            RecurrenceDiagnostics.warn("Failed to expand rule '${event.dslRule}': ${it.message}")
            startDateFallback()
        }
    }

    /** The rules the core can build a clause for; warns about the rest. */
    private fun supportedByCore(rules: List<String>, eventStartDate: LocalDate): List<String> {
        // A rule counts as unsupported when clauseFor throws or returns null. The check uses
        // categoryDateProvider directly, not the expansion's provider.
        val unsupported = rules.filter { rule ->
            runCatching {
                RuleFactory.clauseFor(rule, eventStartDate, categoryDates = categoryDateProvider)
            }.getOrNull() == null
        }
        unsupported.forEach {
            RecurrenceDiagnostics.warn("Rule '$it' is not implemented yet. Showing only the event start date for now.")
        }
        // Rules are removed by string equality, so every copy of an unsupported rule is dropped.
        return rules.filterNot { it in unsupported }
    }
}
