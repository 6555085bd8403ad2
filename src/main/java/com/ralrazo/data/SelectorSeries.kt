package com.ralrazo.data

import com.ralrazo.categories.toSelectorName
import com.ralrazo.models.EventSeries
import com.ralrazo.models.neverOccurs
import com.example.cal.SelectorRef

/** A series is drawn when it is not a draft and its relation can occur. */
public fun EventSeries.isDrawn(): Boolean = !draft && !relation.neverOccurs

/** A series is reachable when it belongs to [owner] and is drawn. */
public fun EventSeries.isReachableFrom(owner: String?): Boolean = ownerId == owner && isDrawn()

/**
 * Resolve an `Event(...)` selector to the series it picks: reachable series whose
 * title, or non-blank slug, folds to [name]. Every match is returned.
 */
public fun List<EventSeries>.matchingEvent(name: String, owner: String? = null): List<EventSeries> =
    filter { it.isReachableFrom(owner) && (
        it.title.toSelectorName() == name ||
        (it.slug.isNotBlank() && it.slug.toSelectorName() == name)
    )}

/** Series carrying [tag], under the same reachability rules as [matchingEvent]. */
public fun List<EventSeries>.carryingTag(tag: String, owner: String? = null): List<EventSeries> =
    filter { it.isReachableFrom(owner) && it.tags.any { t -> t.name.toSelectorName() == tag } }

/** Series reached by [ref], under the same reachability rules as [matchingEvent]. */
public fun List<EventSeries>.reachedBy(ref: SelectorRef, owner: String? = null): List<EventSeries> = when (ref.kind) {
    // The name must already be folded; with the default owner only series whose ownerId is null
    // match.
    SelectorRef.Kind.EVENT -> matchingEvent(ref.name, owner)
    // Tag names fold the same way, so "school-trip" matches "SchoolTrip"; a series with several
    // matching tags appears once.
    SelectorRef.Kind.TAG -> carryingTag(ref.name, owner)
}
