package com.ralrazo.data.location

import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.ralrazo.data.isDrawn
import com.ralrazo.models.EventSeries
import com.ralrazo.models.spanEndDateFor
import com.example.cal.GeoPoint
import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn

/**
 * Where you will be on a given day.
 *
 * Two sources, in this order:
 *
 * 1. **The live place**, while it is still fresh.
 * 1. **A place you are going.** An event marked `I'll be there` with coordinates covers every day it spans.
 */
object Whereabouts {
    /** Days after being seen that the live place still counts. */
    const val LIVE_DAYS = 3

    /** The place you are at just now. */
    var live: LivePlace? = null

    /** What day it is where you are. */
    var today: () -> LocalDate = { Clock.System.todayIn(TimeZone.currentSystemDefault()) }

    private var daily: () -> List<EventSeries> = { emptyList() }
    private var travelEvents: List<EventSeries>? = null
    private var tripsByYear: Map<Int, List<Trip>> = emptyMap()
    /**
     * Set while a year is being built, so a call back into tripsIn from daily() or the expansion
     * returns instead of recursing.
     */
    private var working = false

    fun install(events: () -> List<EventSeries>) {
        daily = events
        changed()
    }

    fun changed() {
        // Both caches are cleared together. The next lookup reads daily() again and rebuilds each
        // year on demand.
        travelEvents = null
        tripsByYear = emptyMap()
    }

    /** Live wins where it is still fresh, a trip covers the rest. */
    fun on(date: LocalDate): GeoPoint? = liveOn(date) ?: tripOn(date)

    /** The place of the shortest trip covering [date]. */
    fun tripOn(date: LocalDate): GeoPoint? = tripsIn(date.year)
        .filter { date in it.days }
        .minByOrNull { it.length }
        ?.place

    /** Every trip that overlaps [year], cached per year. A reentrant call while building gets none. */
    fun tripsIn(year: Int): List<Trip> = tripsByYear[year] ?: if (working) {
        // This empty answer isn't cached, so the year is still built on the next outside call.
        emptyList()
    } else {
        working = true
        try {
            // The travel filter runs once and serves every year until changed().
            val events = travelEvents ?: daily().filter(EventSeries::isTravelEvent).also { travelEvents = it }
            events.flatMap { it.tripsBetween(LocalDate(year, 1, 1), LocalDate(year, 12, 31)) }.also {
                tripsByYear = tripsByYear + (year to it)
            }
        } finally {
            // This is cleared even if building throws, or every later uncached year would come
            // back empty.
            working = false
        }
    }

    // The live place counts from the day it was seen through LIVE_DAYS after, never for days before today.
    private fun liveOn(date: LocalDate): GeoPoint? {
        val live = this.live ?: return null
        if (date < today()) return null
        // Both ends count. Seen on the 10th, the place covers the 10th through the 13th.
        return live.place.takeIf { date in live.seen..live.seen.plus(LIVE_DAYS, DateTimeUnit.DAY) }
    }
}

fun EventSeries.isTravelEvent(): Boolean =
    ownerId == null && isDrawn() && location?.iWillBeHere == true && location.hasCoordinates

/**
 * The trips of this event that overlap [from]..[to]. Expansion starts one span early so an occurrence
 * begun before [from] that still runs into it is kept.
 */
fun EventSeries.tripsBetween(from: LocalDate, to: LocalDate): List<Trip> {
    if (!isTravelEvent()) return emptyList()
    val geo = location?.geo ?: return emptyList()
    val place = GeoPoint(geo.latitude, geo.longitude)
    // An event spanning January 1 to 3 gives 2, so expansion starts two days before from.
    val spanDays = startDate.daysUntil(spanEndDateFor(startDate))
    // The early start also lets in occurrences that end before from. The filter below drops them.
    return CoreRuleOccurrenceExpander.expand(this, from.minus(spanDays, DateTimeUnit.DAY), to)
        .map { day -> Trip(id, place, day..spanEndDateFor(day)) }
        .filter { it.days.endInclusive >= from }
}
