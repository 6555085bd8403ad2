package com.ralrazo.models

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

/** An interval, e.g. `3` weeks. */
data class RuleInterval(val count: Int, val unit: IntervalUnit) {
    /** "week" / "3 weeks" phrasing for "every …" clauses. */
    val everyPhrase: String get() = if (count == 1) unit.singular else "$count ${unit.plural}"

    /** "a week" / "3 weeks" phrasing for "after …" clauses. */
    val afterPhrase: String get() = if (count == 1) "a ${unit.singular}" else "$count ${unit.plural}"

    /** The date one interval after [date]. */
    fun nextDateFrom(date: LocalDate): LocalDate = when (unit) {
        IntervalUnit.DAY -> date.plus(DatePeriod(days = count))
        // A week is always seven days, so weeks use day arithmetic.
        IntervalUnit.WEEK -> date.plus(DatePeriod(days = 7 * count))
        // Months clamp to the month's last day, so January 31 plus one month gives February 28 or
        // 29.
        IntervalUnit.MONTH -> date.plus(DatePeriod(months = count))
        // February 29 plus one year lands on February 28 in a non-leap year.
        IntervalUnit.YEAR -> date.plus(DatePeriod(years = count))
    }
}
