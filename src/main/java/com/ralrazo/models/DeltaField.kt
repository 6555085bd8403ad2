package com.ralrazo.models

/**
 * A delta field a day can carry its own value of.
 */
enum class DeltaField {
    /**
     * Declaration order sets the order of changedFields and combinedCounts results.
     */
    Title,
    StartTime,
    Duration,
    SpanEnd,
    Colour,
    Place,
    AllDay,
    Tags,
    Alerts,
    DefaultAlerts,
    DoNotInterrupt
}
