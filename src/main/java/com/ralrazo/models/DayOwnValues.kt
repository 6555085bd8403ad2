package com.ralrazo.models

/**
 * The fields a series' delta actually moves. Tags are compared in order here.
 */
fun changedFields(before: EventSeries, after: EventSeries): List<DeltaField> =
    DeltaField.entries.filter { field ->
        if (field == DeltaField.Tags) {
            // Order counts here, so reordering tags alone is a change, though holdsOwnValue
            // ignores order when checking each day.
            after.tags.map { it.id } != before.tags.map { it.id }
        } else {
            after.holdsOwnValue(field, before)
        }
    }

/**
 * `this` differs from [series] on [field]. Tags compare as sets.
 */
fun EventSeries.holdsOwnValue(field: DeltaField, series: EventSeries): Boolean = when (field) {
    DeltaField.Title -> title != series.title
    DeltaField.StartTime -> time != series.time
    DeltaField.Duration -> duration != series.duration
    DeltaField.SpanEnd -> spanEndDate != series.spanEndDate
    DeltaField.Colour -> eventColour != series.eventColour
    DeltaField.Place -> location != series.location
    DeltaField.AllDay -> allDay != series.allDay
    DeltaField.Alerts -> !alerts.holdsTheSameAlertsAs(series.alerts)
    DeltaField.DefaultAlerts -> disabledDefaultAlerts != series.disabledDefaultAlerts
    DeltaField.DoNotInterrupt -> doNotInterrupt != series.doNotInterrupt
    DeltaField.Tags -> tags.map { it.id }.toSet() != series.tags.map { it.id }.toSet()
}

/**
 * For each field the delta moves, the days that hold a value of their own to keep when it lands.
 */
fun ownValueCounts(
    before: EventSeries,
    after: EventSeries,
    days: List<EventSeries>
): List<OwnValueCount> =
    changedFields(before, after).mapNotNull { field ->
        val owners = days
            .filter { it.answersDifferFor(field, before, after) }
            .map { it.id }
            .toSet()
        // Fields no day owns are dropped, so an empty result means every day simply follows the
        // delta.
        if (owners.isEmpty()) null else OwnValueCount(field, owners)
    }

/**
 * If saving over it and saving past it are observably different on this field, the day holds
 * its own value.
 */
private fun EventSeries.answersDifferFor(
    field: DeltaField,
    before: EventSeries,
    after: EventSeries
): Boolean {
    // A day equal to the old series on this field just follows it and has nothing to keep.
    if (!holdsOwnValue(field, before)) return false
    val landed = carrying(field, before, after, keepDaysOwn = false)
    val kept = carrying(field, before, after, keepDaysOwn = true)
    // Differing from before isn't enough: a day whose result is the same either way isn't counted.
    return landed.holdsOwnValue(field, kept)
}

/**
 * Counts from each kind of delta, merged per field.
 */
fun combinedCounts(vararg counts: List<OwnValueCount>): List<OwnValueCount> {
    val byField = counts.toList().flatten().groupBy { it.field }
    // Output follows DeltaField order, and a day found in several lists is listed once per field.
    return DeltaField.entries.mapNotNull { field ->
        val inEach = byField[field] ?: return@mapNotNull null
        OwnValueCount(field, inEach.flatMap { it.dayIds }.toSet())
    }
}
