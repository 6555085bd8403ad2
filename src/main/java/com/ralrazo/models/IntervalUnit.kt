package com.ralrazo.models

/**
 * Interval units with their singular and plural names.
 */
enum class IntervalUnit(val singular: String, val plural: String) {
    /**
     * Plurals are listed rather than derived from the singular.
     */
    DAY("day", "days"),
    WEEK("week", "weeks"),
    MONTH("month", "months"),
    YEAR("year", "years")
}
