package com.ralrazo.models

import com.example.cal.RuleOutput
import kotlinx.datetime.LocalDate

/**
 * A single occurrence of a recurring event, identified by its event id and the
 * [date] on which it falls.
 */
data class OccurrenceKey(val eventId: String, val at: RuleOutput) {
    /**
     * Lets callers key by a plain date, which is wrapped in a RuleOutput.
     */
    constructor(eventId: String, date: LocalDate) : this(eventId, RuleOutput(date))

    /**
     * Always read from at, so the date and the RuleOutput cannot disagree.
     */
    val date get() = at.date
}
