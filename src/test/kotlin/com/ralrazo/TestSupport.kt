/*
 * Supplies tests with a London zone, an ISO date parser, a one-hour series builder and a provider
 * over stored series. It also supplies a base class that pins and restores process-wide settings.
 * CoreRuleOccurrenceExpander, UserTimeZonePeriods, RecurrenceDiagnostics, TimeZoneBoundaries and
 * Whereabouts all hold settings that tests overwrite. SharedStateTest fixes the zone and the
 * warning sink before each test and resets every one of these settings afterwards, so a provider
 * or place set in one test cannot leak into the next.
 */
package com.ralrazo

import com.example.cal.CategoryDateProvider
import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.ralrazo.data.EmptyCategoryDateProvider
import com.ralrazo.data.RecurrenceDiagnostics
import com.ralrazo.data.SelectorSeriesSource
import com.ralrazo.data.location.Whereabouts
import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.plusDuration
import com.ralrazo.models.DateTimeAnchor
import com.ralrazo.models.EventSeries
import com.ralrazo.models.TimeZoneBoundaries
import com.ralrazo.models.UserTimeZoneAt
import com.ralrazo.models.UserTimeZonePeriods
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach

val London: TimeZone = TimeZone.of("Europe/London")

fun day(text: String): LocalDate = LocalDate.parse(text)

/** A one-hour London series at [time] from [start], with [rule]. */
fun series(id: String, rule: String = "", start: String = "2025-03-03", time: LocalTime = LocalTime(9, 0)): EventSeries {
    // Any day carry from the end time moves the end date forward: a 23:30 start gives an end of
    // 00:30 on the following day.
    val end = time.plusDuration(Duration(hours = 1))
    return EventSeries(
        id = id,
        title = id,
        startAnchor = DateTimeAnchor(day(start), time, London.id),
        endAnchor = DateTimeAnchor(day(start).plus(end.daysOffset, DateTimeUnit.DAY), end.time, London.id),
        startDate = day(start),
        dslRule = rule,
    )
}

/** What a caller hands the expander: the stored series, as a provider that is also their source. */
class StoredSeries(private val series: List<EventSeries>) :
    CategoryDateProvider by EmptyCategoryDateProvider, SelectorSeriesSource {
    override fun allSeries(): List<EventSeries> = series
}

/** Pins the user's zone to London and puts back everything a test may set on shared objects. */
abstract class SharedStateTest {
    /**
     * Collects every message sent to RecurrenceDiagnostics.warn during a test, so tests can count
     * warnings.
     */
    val warnings = mutableListOf<String>()
    /**
     * Captured when the test instance is built, so resetShared can put back the original supplier
     * after a test replaces it.
     */
    private val today = Whereabouts.today

    @BeforeEach
    fun pinShared() {
        // Pinning London keeps expected dates and times independent of the machine's own zone.
        UserTimeZonePeriods.resolver = UserTimeZoneAt { London }
        RecurrenceDiagnostics.warn = { warnings += it }
    }

    @AfterEach
    fun resetShared() {
        CoreRuleOccurrenceExpander.categoryDateProvider = EmptyCategoryDateProvider
        CoreRuleOccurrenceExpander.homePlace = { null }
        CoreRuleOccurrenceExpander.away = null
        UserTimeZonePeriods.resolver = UserTimeZoneAt { TimeZone.currentSystemDefault() }
        RecurrenceDiagnostics.warn = {}
        // Each shared object is returned to a neutral value: no provider, no home or away place,
        // the system zone, a silent warning sink, no live place and an empty series list.
        TimeZoneBoundaries.resetForTests()
        Whereabouts.live = null
        Whereabouts.today = today
        Whereabouts.install { emptyList() }
    }
}
