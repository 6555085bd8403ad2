package com.ralrazo.models

/**
 * Decides what the next occurrence is measured from: the schedule or the last completion.
 */
enum class RecurrenceAnchor {
    /** Occurrences sit where the rule's schedule puts them. */
    OnSchedule,

    /** Occurrences follow from when the previous one was completed. */
    AfterCompletion
}
