package com.ralrazo.models

/**
 * Keeping what one device publishes inside the audience the event declares.
 */
object EventSharing {
    /**
     * [series] with `onCalendarOf` and `editableBy` intersected with the audience the event
     * declares. The original is returned when nothing was cut, and when the series has an owner.
     */

    fun withinAudience(series: EventSeries): EventSeries {
        // A series with an owner is left as it is.
        if (series.ownerId != null) return series

        val audience = EventAudienceResolver.effectiveForBase(series.audience)
        // For example, onCalendarOf {a, b, c} with audience {a, b} becomes {a, b}.
        val onCalendarOf = series.onCalendarOf.intersect(audience)
        val editableBy = series.editableBy.intersect(audience)

        // Sets compare by their members, so order never counts as a change.
        return if (onCalendarOf == series.onCalendarOf && editableBy == series.editableBy) {
            series
        } else {
            series.copy(onCalendarOf = onCalendarOf, editableBy = editableBy)
        }
    }
}
