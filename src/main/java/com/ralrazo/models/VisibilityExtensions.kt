@file:JvmName("VisibilityKt")

package com.ralrazo.models

// =============================================================================
// Visibility resolution against the series tree
// =============================================================================

/** The immediate parent for visibility/hidden purposes: a variant's base, or
 *  otherwise its outer event. */
fun EventSeries.parentForVisibility(): EventSeries? = baseVariantEvent ?: outerEvent

/**
 * VISIBLE/HIDDEN are absolute, and [Visibility.INHERIT] defers to the nearest
 * ancestor with an explicit setting; reaching the root it stays VISIBLE
 * (see [Visibility]).
 */
fun EventSeries.resolveVisibility(view: CalendarView): Boolean =
    when (visibility.get(view)) {
        Visibility.VISIBLE -> true
        Visibility.HIDDEN -> false
        // Walks up one parent per call, a base variant before an outer event, and the root gives
        // true.
        Visibility.INHERIT -> parentForVisibility()?.resolveVisibility(view) ?: true
    }

/**
 * [this] settled against the *parent* node: INHERIT takes the parent's axis,
 * and lands on VISIBLE where the parent's axis is INHERIT as well.
 */
fun ViewVisibility.settledAgainst(parent: ViewVisibility): ViewVisibility = ViewVisibility(
    month = month.settledAgainst(parent.month),
    week = week.settledAgainst(parent.week),
    day = day.settledAgainst(parent.day),
    events = events.settledAgainst(parent.events),
)

/**
 * Looks one level up only. For example, INHERIT against HIDDEN gives HIDDEN, but INHERIT against
 * INHERIT gives VISIBLE even under a hidden grandparent.
 */
private fun Visibility.settledAgainst(parentAxis: Visibility): Visibility = when {
    // An explicit own setting wins regardless of the parent.
    this != Visibility.INHERIT -> this
    parentAxis != Visibility.INHERIT -> parentAxis
    else -> Visibility.VISIBLE
}
