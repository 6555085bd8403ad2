package com.ralrazo.data

import com.ralrazo.models.EventSeries
import com.example.cal.SelectorRef

/** The relation that joins one series to the next in a [RuleLoop]: its own clause and the selector that relation reaches across. */
public data class LoopLink(
    public val series: EventSeries,
    public val clause: String,
    public val via: SelectorRef,
)
