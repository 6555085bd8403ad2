/*
 * Checks how CoreRuleOccurrenceExpander turns a series' rule text into dates. The cases cover
 * clipping to the window and to the series' own start and end, exclusions, the fallback for
 * unreadable rules, references to other series through the installed provider, cut-offs for loops
 * and depth, and place-dependent rules such as Sunrise. Provider, home place and away lookup are
 * set inside each test and cleared by SharedStateTest, and warnings are counted from the captured
 * list.
 */
package com.ralrazo.data

import com.example.cal.CategoryDateProvider
import com.example.cal.GeoPoint
import com.example.cal.RuleOutput
import com.example.cal.SelectorRef
import com.ralrazo.SharedStateTest
import com.ralrazo.StoredSeries
import com.ralrazo.data.location.Location
import com.ralrazo.day
import com.ralrazo.London
import com.ralrazo.models.units.Month
import com.ralrazo.models.occursOn
import com.ralrazo.models.ruleInterval
import com.ralrazo.series
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class RuleExpansionTest : SharedStateTest() {
    private fun days(vararg texts: String) = texts.map(::day)

    @Test
    fun `J01 a rule expands to its dates inside the window, clipped and with exclusions`() {
        // The rule is Mondays minus 17 March, with an end date of 31 March. A February-to-April
        // window is therefore clipped to 3–31 March.
        val yoga = series("Yoga", "Mon, !2025-03-17").copy(endDate = day("2025-03-31"))
        assertEquals(days("2025-03-03", "2025-03-10", "2025-03-24", "2025-03-31"), yoga.datesBetween(day("2025-02-01"), day("2025-04-30")))
        assertEquals(yoga.datesBetween(day("2025-03-01"), day("2025-03-31")), yoga.datesInMonth(Month(3, 2025)))
        assertTrue(yoga.occursOn(day("2025-03-10")) && !yoga.occursOn(day("2025-03-17")))
        // A 5–12 March window holds only Monday 10 March, which comes back as a RuleOutput.
        assertEquals(listOf(RuleOutput(day("2025-03-10"))), CoreRuleOccurrenceExpander.expandOccurrences(yoga, day("2025-03-05"), day("2025-03-12")))
        // The resolved end date of 12 March overrides the later endDate, leaving 3 and 10 March.
        assertEquals(days("2025-03-03", "2025-03-10"), CoreRuleOccurrenceExpander.expand(yoga.copy(resolvedEndDate = day("2025-03-12")), day("2025-03-01"), day("2025-04-30")))
    }

    @Test
    fun `J01 an unsupported rule falls back to the start date inside the clipped range and warns`() {
        val odd = series("Odd", "whenever it rains")
        // An unreadable rule yields only the start date, 3 March, and sends one warning naming the
        // rule.
        assertEquals(days("2025-03-03"), odd.datesBetween(day("2025-03-01"), day("2025-03-31")))
        assertEquals(1, warnings.count { "whenever it rains" in it })
        // The fallback still respects the window: from 4 March on, nothing is left.
        assertEquals(emptyList(), odd.datesBetween(day("2025-03-04"), day("2025-03-31")))
        // A series that starts after the window gives nothing, even with a daily rule.
        assertEquals(emptyList(), series("Later", "daily", start = "2025-05-01").datesBetween(day("2025-03-01"), day("2025-03-31")))
    }

    @Test
    fun `J02 rules that name other series are resolved through a provider that is also their source`() {
        val football = series("Football", "Sat", start = "2025-03-01")
        val pizza = series("Pizza", "Event(Football), Tag(Nope)", start = "2025-03-01")
        val stored = StoredSeries(listOf(football, pizza))
        // Without an installed provider, the Event reference finds nothing, and Tag(Nope) never
        // matches.
        assertEquals(emptyList(), pizza.datesBetween(day("2025-03-01"), day("2025-03-10")))
        CoreRuleOccurrenceExpander.categoryDateProvider = stored
        assertTrue(CoreRuleOccurrenceExpander.hasCategorySource)
        val saturdays = days("2025-03-01", "2025-03-08")
        // With the provider installed, Pizza takes Football's Saturdays up to 10 March: 1 and 8
        // March.
        assertEquals(saturdays, pizza.datesBetween(day("2025-03-01"), day("2025-03-10")))
        val ref = SelectorRef(SelectorRef.Kind.EVENT, "Football")
        assertEquals(saturdays, CoreRuleOccurrenceExpander.datesFor(ref, stored, day("2025-03-01"), day("2025-03-10")))
        // Each Football occurrence becomes a span that starts and ends on the same day.
        assertEquals(saturdays.map { it..it }, CoreRuleOccurrenceExpander.spansFor(ref, stored, day("2025-03-01"), day("2025-03-10")))
        val spans = CoreRuleOccurrenceExpander.providerFor(pizza).getSpansForEvent("Football", day("2025-03-01"), day("2025-03-10"))
        assertEquals(saturdays.map { it..it }, spans)
    }

    @Test
    fun `J02 a provider that is no series source is handed on as it is`() {
        val plain = object : CategoryDateProvider by EmptyCategoryDateProvider {}
        CoreRuleOccurrenceExpander.categoryDateProvider = plain
        assertSame(plain, CoreRuleOccurrenceExpander.providerFor(series("A", "Event(B)")))
    }

    @Test
    fun `J02 loops and too deep chains are cut with a warning`() {
        // A and B refer to each other. Only A's own 5 March survives, because the loop through B
        // is dropped together with B's 6 March and one "Rule loop" warning is sent.
        val a = series("A", "Event(B), 2025-03-05")
        val b = series("B", "Event(A), 2025-03-06")
        CoreRuleOccurrenceExpander.categoryDateProvider = StoredSeries(listOf(a, b))
        assertEquals(days("2025-03-05"), a.datesBetween(day("2025-03-01"), day("2025-03-31")))
        assertEquals(1, warnings.count { it.startsWith("Rule loop") })

        warnings.clear()
        // S0 to S51 each refer to the next, and only S51 has a date. From S0 the path is 51
        // references long and is cut with a single warning. From S2 it is 49 long and reaches 7
        // March.
        val chain = (0..51).map { series("S$it", if (it < 51) "Event(S${it + 1})" else "2025-03-07") }
        CoreRuleOccurrenceExpander.categoryDateProvider = StoredSeries(chain)
        assertEquals(emptyList(), chain[0].datesBetween(day("2025-03-01"), day("2025-03-31")))
        assertTrue(warnings.single().startsWith("Rule references too deep"))
        assertEquals(days("2025-03-07"), chain[2].datesBetween(day("2025-03-01"), day("2025-03-31")))
    }

    @Test
    fun `J04 a rule that needs a place is read at the event's place, else where you will be, else home`() {
        val paris = GeoPoint(48.85, 2.35)
        val home = GeoPoint(51.5, -0.13)
        CoreRuleOccurrenceExpander.homePlace = { home }
        val sunrise = series("Dawn", "Sunrise", start = "2025-06-21")
        val atParis = sunrise.copy(location = Location("Paris", paris.lat, paris.lon))
        // The event's own location comes before the home place.
        assertEquals(paris, CoreRuleOccurrenceExpander.placeOf(atParis))
        assertEquals(home, CoreRuleOccurrenceExpander.placeOf(sunrise))
        // A rule that needs no place gets none, even when a home place is set.
        assertNull(CoreRuleOccurrenceExpander.placeOf(series("Plain", "daily")))
        assertNull(CoreRuleOccurrenceExpander.placeOf(sunrise.copy(dslRule = "daily")))

        val london = CoreRuleOccurrenceExpander.expandOccurrences(sunrise, day("2025-06-21"), day("2025-06-21"), London).single()
        // Sunrise is read at home and shown on London clocks, which puts 21 June between 04:35 and
        // 04:50.
        assertTrue(london.time!! in LocalTime(4, 35)..LocalTime(4, 50), "$london")

        CoreRuleOccurrenceExpander.away = { paris }
        // An event with its own location ignores the away lookup, while one without it uses that
        // lookup.
        assertNull(CoreRuleOccurrenceExpander.awayFor(atParis))
        assertNotNull(CoreRuleOccurrenceExpander.awayFor(sunrise))
        val clock = CoreRuleOccurrenceExpander.clockFor(sunrise, null)
        // The clock stays in London even while away. The Paris sunrise below is therefore shown in
        // London time, between 04:40 and 04:55, and differs from the home result.
        assertEquals(London, clock.zoneOn!!(day("2025-06-21")))
        val away = CoreRuleOccurrenceExpander.expandOccurrences(sunrise, day("2025-06-21"), day("2025-06-21"), London).single()
        assertTrue(away.time!! in LocalTime(4, 40)..LocalTime(4, 55) && away != london, "$away")
    }

    @Test
    fun `J24 how often a rule repeats`() {
        assertEquals("3 weeks", ruleInterval("Fri3")!!.everyPhrase)
        assertEquals("a month", ruleInterval("-1_Sun")!!.afterPhrase)
        // "31Month" from 31 January lands on 28 February, the last day of the shorter month.
        assertEquals(LocalDate(2025, 2, 28), ruleInterval("31Month")!!.nextDateFrom(day("2025-01-31")))
        assertEquals(LocalDate(2027, 9, 1), ruleInterval("1Sep2")!!.nextDateFrom(day("2025-09-01")))
        assertEquals("2 weeks", ruleInterval("fortnightly")!!.everyPhrase)
        assertEquals("day", ruleInterval("DAY")!!.everyPhrase)
        // A rule listing several weekdays has no single interval.
        assertNull(ruleInterval("Mon, Tue"))
        assertNull(ruleInterval("22month"))
    }
}
