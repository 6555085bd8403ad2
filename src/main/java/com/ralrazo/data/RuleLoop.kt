package com.ralrazo.data

import com.ralrazo.models.EventSeries

/**
 * A rule dependency loop as its links in order; [first] is the series of the
 * first link.
 */
public data class RuleLoop(public val links: List<LoopLink>) {
    /**
     * Throws NoSuchElementException when links is empty.
     */
    public val first: EventSeries get() = links.first().series
}
