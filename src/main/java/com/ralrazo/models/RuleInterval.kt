package com.ralrazo.models

import com.ralrazo.models.IntervalUnit.DAY
import com.ralrazo.models.IntervalUnit.MONTH
import com.ralrazo.models.IntervalUnit.WEEK
import com.ralrazo.models.IntervalUnit.YEAR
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

/**
 * Derives the repeat interval from a DSL rule string by pattern matching.
 *
 * Returns null for empty rules and for rules containing `,`.
 *
 * Patterns:
 *   - "daily" or "Day" → 1 day / "weekly" → 1 week / "fortnightly" → 2 weeks
 *   - "monthly" → 1 month / "quarterly" → 3 months / "yearly", "annually" → 1 year
 *   - a weekday with an optional multiplier (e.g. "Fri", "Mon2") → N weeks
 *   - an ordinal weekday (e.g. "2Fri", "-1_Sun") → 1 month
 *   - a day-of-month rule (e.g. "22Month", "1Month2") → N months
 *   - a day and month-name rule (e.g. "1Sep", "15Jan2") → N years
 *   - anything else → null
 *
 * Examples:
 *   - "22Month"      → RuleInterval(1, MONTH)
 *   - "weekly"       → RuleInterval(1, WEEK)
 *   - "fortnightly"  → RuleInterval(2, WEEK)
 *   - "daily"        → RuleInterval(1, DAY)
 *   - "quarterly"    → RuleInterval(3, MONTH)
 *   - "1Sep2"        → RuleInterval(2, YEAR)
 */
fun ruleInterval(dslRule: String): RuleInterval? {
    val trimmed = dslRule.trim()
    if (trimmed.isEmpty()) return null
    // Any comma rejects the whole rule; no pattern below is tried on its parts.
    if (',' in trimmed) return null

    keywordInterval(trimmed)?.let { return it }
    // Compared case-insensitively, so "DAY" also gives one day; the regex patterns below are
    // case-sensitive.
    if (trimmed.equals("Day", ignoreCase = true)) return RuleInterval(1, DAY)
    // The patterns are disjoint: weekday rules start with a letter, the rest with a digit or '-',
    // so their order does not change results.
    weekdayInterval(trimmed)?.let { return it }
    monthlyOrdinalInterval(trimmed)?.let { return it }
    monthDayInterval(trimmed)?.let { return it }
    yearlyInterval(trimmed)?.let { return it }

    return null
}

private fun keywordInterval(rule: String): RuleInterval? = when (rule.lowercase()) {
    "daily" -> RuleInterval(1, DAY)         // exactly 1 day
    "weekly" -> RuleInterval(1, WEEK)       // exactly 1 week
    "fortnightly" -> RuleInterval(2, WEEK)  // exactly 2 weeks
    "monthly" -> RuleInterval(1, MONTH)
    "quarterly" -> RuleInterval(3, MONTH)
    "yearly", "annually" -> RuleInterval(1, YEAR)
    else -> null
}

private fun weekdayInterval(rule: String): RuleInterval? {
    val m = Regex("^(Mon|Tue|Wed|Thu|Fri|Sat|Sun)(\\d+)?$").find(rule) ?: return null
    // No digits gives 1. Digits too large for Int also fall back to 1, while "Fri0" gives 0 weeks.
    val n = m.groupValues[2].toIntOrNull() ?: 1
    return RuleInterval(n, WEEK)
}

// Ordinal-weekday monthly rules, shape "<ord>[_]<weekday>" (e.g. "2Fri", "-1_Sun"): one month.
private fun monthlyOrdinalInterval(rule: String): RuleInterval? =
    if (rule.matches(Regex("^-?\\d+_?(Mon|Tue|Wed|Thu|Fri|Sat|Sun)$"))) RuleInterval(1, MONTH) else null

// Day-of-month rules "<day>Month" with an optional multiplier (e.g. "22Month", "1Month2").
private fun monthDayInterval(rule: String): RuleInterval? {
    // Requires the literal "Month" in that case, so "22month" gives null.
    val m = Regex("^\\d+Month(\\d+)?$").find(rule) ?: return null
    val n = m.groupValues[1].toIntOrNull() ?: 1       // "22Month" has no run-length
    return RuleInterval(n, MONTH)
}

// Day and month-name rules "<day><Mon>" with an optional multiplier (e.g. "1Sep", "15Jan2").
private fun yearlyInterval(rule: String): RuleInterval? {
    val m = Regex("^\\d+(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)(\\d+)?$").find(rule) ?: return null
    // Same fallback as weekdays: "1Sep" gives 1 year, and an overflowing multiplier also gives 1.
    val n = m.groupValues[2].toIntOrNull() ?: 1
    return RuleInterval(n, YEAR)
}
