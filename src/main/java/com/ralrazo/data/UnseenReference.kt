package com.ralrazo.data

import com.ralrazo.models.EventSeries
import com.example.cal.SelectorRef

/**
 * A selector in one clause of `series` that no series of the same owner reaches,
 * while series of other owners (`theirs`) do.
 */
data class UnseenReference(
    val series: EventSeries,
    val clause: String,
    val via: SelectorRef,
    val theirs: List<EventSeries>,
)
