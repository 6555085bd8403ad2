// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal

import com.example.cal.enums.MonthCode
import com.example.cal.rules.SubDailyRule
import com.example.cal.rules.SunRule
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/**
 * One clause of a rule. [excludes] marks a `!` clause, whose positions are taken away from the
 * others.
 */
class Clause internal constructor(
    private val refs: Set<SelectorRef>,
    internal val excludes: Boolean,
    private val positions: (LocalDate, LocalDate) -> List<RuleOutput>,
) {
    /** The events and tags this clause references. */
    fun selectors(): Set<SelectorRef> = refs

    /** The positions this clause gives from [from] through [to]. */
    internal fun positionsBetween(from: LocalDate, to: LocalDate): List<RuleOutput> = positions(from, to)
}

/** Reads the clauses of the rule language. */
object RuleFactory {
    private val Date = Regex("""\d{4}-\d{2}-\d{2}""")
    private val DateTime = Regex("""(\d{4}-\d{2}-\d{2})T(\d{2}:\d{2}(:\d{2})?)""")
    private val Weekday = Regex("""(Mon|Tue|Wed|Thu|Fri|Sat|Sun)(\d+)?""")
    private val OrdinalWeekday = Regex("""(-?\d+)_?(Mon|Tue|Wed|Thu|Fri|Sat|Sun)""")
    private val DayOfMonth = Regex("""(\d+)Month(\d+)?""")
    private val DayOfYear = Regex("""(\d+)(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)(\d+)?""")
    private val Selector = Regex("""(Event|Tag)\((.+)\)""")
    private val Category = Regex("""\w+Days""")

    /** Whether [dsl] holds a clause that can only be read at a place. */
    fun needsPlace(dsl: String): Boolean = SunRule.appearsIn(dsl)

    /** The clause [rule] is, read from [startDate]; null for text the language does not hold. */
    fun clauseFor(
        rule: String,
        startDate: LocalDate,
        categoryDates: CategoryDateProvider,
        clock: RuleClock = RuleClock(LocalTime(0, 0), TimeZone.currentSystemDefault()),
    ): Clause? {
        val text = rule.trim()
        if (text.startsWith("!")) {
            val inner = clauseFor(text.drop(1), startDate, categoryDates, clock) ?: return null
            return Clause(inner.selectors(), true, inner::positionsBetween)
        }
        Date.matchEntire(text)?.let { return at(LocalDate.parse(text), null) }
        DateTime.matchEntire(text)?.let { return at(LocalDate.parse(it.groupValues[1]), LocalTime.parse(it.groupValues[2])) }
        when (text.lowercase()) {
            "daily", "day" -> return days(startDate) { true }
            "weekly" -> return days(startDate) { startDate.daysUntil(it) % 7 == 0 }
            "fortnightly" -> return days(startDate) { startDate.daysUntil(it) % 14 == 0 }
            "monthly" -> return days(startDate) { it.day == startDate.day }
            "quarterly" -> return days(startDate) { it.day == startDate.day && monthsFrom(startDate, it) % 3 == 0 }
            "yearly", "annually" -> return days(startDate) { it.day == startDate.day && it.month == startDate.month }
        }
        Weekday.matchEntire(text)?.let { m ->
            val weekday = weekday(m.groupValues[1])
            val every = every(m.groupValues[2]) ?: return null
            val firstMonday = mondayOf(startDate)
            return days(startDate) { it.dayOfWeek == weekday && firstMonday.daysUntil(mondayOf(it)) / 7 % every == 0 }
        }
        OrdinalWeekday.matchEntire(text)?.let { m ->
            val ordinal = m.groupValues[1].toIntOrNull()?.takeIf { it != 0 } ?: return null
            val weekday = weekday(m.groupValues[2])
            val fromEnd = ordinal < 0
            val count = if (fromEnd) -ordinal else ordinal
            return days(startDate) {
                val week = if (fromEnd) (lengthOfMonth(it) - it.day) / 7 + 1 else (it.day - 1) / 7 + 1
                it.dayOfWeek == weekday && week == count
            }
        }
        DayOfMonth.matchEntire(text)?.let { m ->
            val day = m.groupValues[1].toInt()
            val every = every(m.groupValues[2]) ?: return null
            return days(startDate) { it.day == day && monthsFrom(startDate, it) % every == 0 }
        }
        DayOfYear.matchEntire(text)?.let { m ->
            val day = m.groupValues[1].toInt()
            val month = MonthCode.valueOf(m.groupValues[2].uppercase()).monthNumber
            val every = every(m.groupValues[3]) ?: return null
            return days(startDate) { it.day == day && it.month.ordinal + 1 == month && (it.year - startDate.year) % every == 0 }
        }
        Selector.matchEntire(text)?.let { m ->
            val name = m.groupValues[2].trim()
            val isEvent = m.groupValues[1] == "Event"
            val ref = SelectorRef(if (isEvent) SelectorRef.Kind.EVENT else SelectorRef.Kind.TAG, name)
            return Clause(setOf(ref), false) { from, to ->
                val spans = if (isEvent) categoryDates.getSpansForEvent(name, from, to)
                else categoryDates.getSpansForTag(name, from, to)
                spans.flatMap { span -> span.toList() }.filter { it in from..to }.map { RuleOutput(it) }
            }
        }
        SubDailyRule.Pattern.matchEntire(text)?.let { m ->
            val hours = m.groupValues[1].toIntOrNull()?.takeIf { it > 0 } ?: return null
            val first = clock.time.hour * 60 + clock.time.minute
            return each(startDate) { day ->
                (first until 24 * 60 step hours * 60).map { RuleOutput(day, LocalTime(it / 60, it % 60)) }
            }
        }
        if (SunRule.Pattern.matches(text)) {
            return each(startDate) { day ->
                val place = clock.away?.invoke(day) ?: clock.place ?: error("'$text' needs a place")
                val zone = clock.zoneOn?.invoke(day) ?: clock.zone
                listOfNotNull(SunRule.timeOn(day, place, zone, text == "Sunrise")?.let { RuleOutput(day, it) })
            }
        }
        if (Category.matches(text)) {
            return Clause(emptySet(), false) { from, to ->
                categoryDates.getDatesForCategory(text).filter { it in from..to }.map { RuleOutput(it) }
            }
        }
        return null
    }

    private fun at(date: LocalDate, time: LocalTime?) =
        Clause(emptySet(), false) { from, to -> if (date in from..to) listOf(RuleOutput(date, time)) else emptyList() }

    /** Each day from [start] on that [matches], without a time. */
    private fun days(start: LocalDate, matches: (LocalDate) -> Boolean) =
        each(start) { day -> if (matches(day)) listOf(RuleOutput(day)) else emptyList() }

    /** What [on] gives for each day of the window, from [start] on. */
    private fun each(start: LocalDate, on: (LocalDate) -> List<RuleOutput>) =
        Clause(emptySet(), false) { from, to ->
            generateSequence(maxOf(from, start)) { it.plus(1, DateTimeUnit.DAY) }
                .takeWhile { it <= to }
                .flatMap { on(it) }
                .toList()
        }

    /** The multiplier after a clause: 1 when absent, null when it is not a positive count. */
    private fun every(digits: String): Int? = if (digits.isEmpty()) 1 else digits.toIntOrNull()?.takeIf { it > 0 }

    private fun weekday(name: String): DayOfWeek = DayOfWeek.entries.first { it.name.startsWith(name.uppercase()) }

    private fun mondayOf(date: LocalDate): LocalDate = date.minus(date.dayOfWeek.isoDayNumber - 1, DateTimeUnit.DAY)

    private fun monthsFrom(start: LocalDate, date: LocalDate): Int =
        (date.year - start.year) * 12 + (date.month.ordinal - start.month.ordinal)

    private fun lengthOfMonth(date: LocalDate): Int =
        LocalDate(date.year, date.month, 1).plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY).day
}
