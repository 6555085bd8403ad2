package com.ralrazo.data

import com.ralrazo.models.EventSeries

/**
 * Supplies the event series that relation selectors are resolved against.
 */
public interface SelectorSeriesSource {
    /**
     * A series missing from this list can never be reached by a selector.
     */
    public fun allSeries(): List<EventSeries>
}
