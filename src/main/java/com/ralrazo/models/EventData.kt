package com.ralrazo.models

import kotlinx.datetime.LocalDate

/** Common event fields shared by calendar event models and trigger-aware planning models. */
interface EventData {
    val title: String
    val startDate: LocalDate
    /**
     * Nullable, unlike startDate, so an event may have no end date.
     */
    val endDate: LocalDate?
    val dslRule: String
    val tags: List<EventTag>
}
