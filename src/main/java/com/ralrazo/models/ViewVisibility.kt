package com.ralrazo.models

/**
 * Which views one event-like item ([Event], [EventSeries]) is set to show or hide
 * in, one [Visibility] per [CalendarView]. Every axis defaults to
 * [Visibility.VISIBLE]. Each view's axis is independent of the others.
 */
data class ViewVisibility(
    val month: Visibility = Visibility.VISIBLE,
    val week: Visibility = Visibility.VISIBLE,
    val day: Visibility = Visibility.VISIBLE,
    val events: Visibility = Visibility.VISIBLE,
) {
    /**
     * The when is exhaustive, so a new CalendarView value will not compile until every method here
     * maps it.
     */
    fun get(view: CalendarView): Visibility = when (view) {
        CalendarView.MONTH -> month
        CalendarView.WEEK -> week
        CalendarView.DAY -> day
        CalendarView.EVENTS -> events
    }

    /**
     * Returns a changed copy with only the given axis replaced, and the receiver stays as it was.
     */
    fun with(view: CalendarView, value: Visibility): ViewVisibility = when (view) {
        CalendarView.MONTH -> copy(month = value)
        CalendarView.WEEK -> copy(week = value)
        CalendarView.DAY -> copy(day = value)
        CalendarView.EVENTS -> copy(events = value)
    }

    /**
     * The order is fixed as MONTH, WEEK, DAY, EVENTS, whatever the values are.
     */
    fun all(): List<Pair<CalendarView, Visibility>> = listOf(
        CalendarView.MONTH to month,
        CalendarView.WEEK to week,
        CalendarView.DAY to day,
        CalendarView.EVENTS to events,
    )

    /**
     * ALL_VISIBLE and ALL_INHERIT differ on every axis, since INHERIT defers to the parent and
     * VISIBLE does not.
     */
    companion object {
        /** Every view visible. */
        val ALL_VISIBLE = ViewVisibility()

        /** Every view [Visibility.INHERIT]. */
        val ALL_INHERIT = ViewVisibility(
            month = Visibility.INHERIT,
            week = Visibility.INHERIT,
            day = Visibility.INHERIT,
            events = Visibility.INHERIT,
        )
    }
}
