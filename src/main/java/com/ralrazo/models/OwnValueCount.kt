package com.ralrazo.models

/** How many of the selected days sets a field themselves. */
data class OwnValueCount(val field: DeltaField, val dayIds: Set<String>) {
    /**
     * Counted from a set, so a day listed twice counts once.
     */
    val days: Int get() = dayIds.size
}
