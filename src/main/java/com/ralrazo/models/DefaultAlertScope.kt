package com.ralrazo.models

/**
 * The event types a default alert applies to.
 */
enum class DefaultAlertScope {
    /**
     * covers treats any scope other than EveryEvent and AllDayEvents as timed-only.
     */
    TimedEvents,
    AllDayEvents,
    EveryEvent;

    /**
     * Whether this alert applies to an event of [allDay].
     */
    fun covers(allDay: Boolean): Boolean =
        this == EveryEvent || (this == AllDayEvents) == allDay
}
