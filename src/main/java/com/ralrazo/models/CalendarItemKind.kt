package com.ralrazo.models

/** The kinds of calendar entry. */
enum class CalendarItemKind { Event, Reminder, Deadline, TimePeriod }

/** See the kdoc on [CalendarItemKind] for what each value means. */
val CalendarItemKind.isPointInTime: Boolean
    get() = when (this) {
        // Each property is an exhaustive when with no else branch, so a new kind will not compile
        // until every property below decides on it.
        CalendarItemKind.Event -> false
        CalendarItemKind.Reminder -> true
        CalendarItemKind.TimePeriod -> false
        CalendarItemKind.Deadline -> true
    }

/** See the kdoc on [CalendarItemKind] for what each value means. */
val CalendarItemKind.isDateSpan: Boolean
    get() = when (this) {
        CalendarItemKind.Event -> false
        CalendarItemKind.Reminder -> false
        CalendarItemKind.TimePeriod -> true
        CalendarItemKind.Deadline -> false
    }

/** See the kdoc on [CalendarItemKind] for what each value means. */
val CalendarItemKind.isCompletable: Boolean
    get() = when (this) {
        CalendarItemKind.Event -> false
        CalendarItemKind.Reminder -> true
        CalendarItemKind.TimePeriod -> false
        CalendarItemKind.Deadline -> true
    }

/** See the kdoc on [CalendarItemKind] for what each value means. */
val CalendarItemKind.canHaveTasks: Boolean
    get() = when (this) {
        CalendarItemKind.Event -> true
        CalendarItemKind.Reminder -> false
        CalendarItemKind.TimePeriod -> true
        CalendarItemKind.Deadline -> true
    }

/** See the kdoc on [CalendarItemKind] for what each value means. */
val CalendarItemKind.countsDown: Boolean
    get() = when (this) {
        CalendarItemKind.Event -> false
        CalendarItemKind.Reminder -> false
        CalendarItemKind.TimePeriod -> false
        // Only deadlines count down, though reminders share its point-in-time and completable
        // flags.
        CalendarItemKind.Deadline -> true
    }

/** See the kdoc on [CalendarItemKind] for what each value means. */
val CalendarItemKind.canContainInnerEvents: Boolean
    get() = when (this) {
        // Deadlines can have tasks but not inner events, so these two flags differ only for
        // deadlines.
        CalendarItemKind.Event -> true
        CalendarItemKind.Reminder -> false
        CalendarItemKind.TimePeriod -> true
        CalendarItemKind.Deadline -> false
    }

/**
 * Only instant occurrences — reminders and deadlines — can be anchored to a completion.
 */
val CalendarItemKind.canAnchorToCompletion: Boolean
    get() = when (this) {
        CalendarItemKind.Event -> false
        CalendarItemKind.Reminder -> true
        CalendarItemKind.TimePeriod -> false
        CalendarItemKind.Deadline -> true
    }

/** True when the anchor is an offset and so follows the host when it is dragged. */
val InnerEventAnchor.movesWithHost: Boolean
    get() = when (this) {
        InnerEventAnchor.FixedDate -> false
        // Offsets are measured from the host's start or end, so they shift with it; a fixed date
        // stays put.
        InnerEventAnchor.FromStart, InnerEventAnchor.FromEnd -> true
    }
