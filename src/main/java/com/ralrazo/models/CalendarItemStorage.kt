package com.ralrazo.models

import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.MINUTES_IN_DAY
import com.ralrazo.data_classes.TimeWithDays
import com.ralrazo.datatypes.TreeSet

import kotlinx.datetime.LocalTime

// Whether a timed item is an instant or whole days is derived from its kind; these are the
// places that turn that into stored values.

/** The empty span a point-in-time item is stored with. */
val POINT_IN_TIME_DURATION = Duration(0, 0, 0)
/** The span an all-day item is stored with: the whole day, in minutes. */
val ALL_DAY_DURATION = Duration(0, ALL_DAY_MINUTES, 0)
/**
 * MINUTES_IN_DAY - 1 = 1439 minutes, so a span from midnight ends at 23:59 on the same day.
 */
const val ALL_DAY_MINUTES = MINUTES_IN_DAY - 1
val MIDNIGHT = LocalTime(0, 0)

/**
 * What storing [this] kind with the values the editor currently holds actually stores.
 *
 * Reminders and deadlines are always a moment at the requested time; time periods are always
 * whole days; events keep what was requested, with all-day forcing midnight and the full day.
 */
fun CalendarItemKind.storedTiming(
    requestedStartTime: LocalTime,
    requestedAllDay: Boolean,
    requestedDuration: Duration
): StoredTiming = when (this) {
    // The requested all-day flag and duration are ignored, so a point-in-time kind is never stored
    // as all-day.
    CalendarItemKind.Reminder, CalendarItemKind.Deadline ->
        StoredTiming(
            allDay = false,
            startTime = requestedStartTime,
            duration = POINT_IN_TIME_DURATION
        )
    // Every requested value is ignored; a time period is always midnight plus the whole day.
    CalendarItemKind.TimePeriod ->
        StoredTiming(
            allDay = true,
            startTime = MIDNIGHT,
            duration = ALL_DAY_DURATION
        )
    CalendarItemKind.Event ->
        StoredTiming(
            allDay = requestedAllDay,
            startTime = if (requestedAllDay) MIDNIGHT else requestedStartTime,
            duration = if (requestedAllDay) ALL_DAY_DURATION else requestedDuration
        )
}

/**
 * An alert set holding the single alert a reminder carries, at [time] on its own day.
 */
fun reminderAlertSet(
    id: String,
    time: LocalTime,
    type: EventAlertType,
    action: AlertAction? = null
): TreeSet<EventAlert> = emptyAlertSet().also {
    // A day offset of 0 puts the alert on the reminder's own day.
    it.add(EventAlert(
        id = id,
        type = type,
        time = TimeWithDays(time = time, daysOffset = 0),
        action = action
    ))
}

/**
 * The same series moved to [newTime], with its first alert moved along to that time.
 */
fun EventSeries.withReminderTime(newTime: LocalTime): EventSeries =
    withTime(newTime).withReminderAlertAt(newTime)

/**
 * For a reminder whose alerts are not all at its own time on its own day, puts its first alert
 * back on the reminder's time. Returns the same series when there is nothing to change.
 */
fun EventSeries.withReminderAlertAtItsTime(): EventSeries {
    if (kind != CalendarItemKind.Reminder) {
        return this
    }
    // On an empty set this is true, so a reminder with no alerts comes back unchanged. An untimed
    // alert never counts as being at the reminder's time.
    val alreadyComplete = alerts.all { alert ->
        alert.time?.let { it.time == time && it.daysOffset == 0 } ?: false
    }
    if (alreadyComplete) {
        return this
    }
    return withReminderAlertAt(time)
}

/**
 * Replaces the alerts with the first one moved to [at], keeping whatever else was said about
 * it. The alert's id is kept so what depended on it is not re-pointed.
 */
private fun EventSeries.withReminderAlertAt(at: LocalTime): EventSeries {
    // "First" follows the set's order: earliest time, with untimed alerts counted as minute 0.
    val existing = alerts.firstOrNull() ?: return this
    val moved = EventAlert(
        id = existing.id,
        title = existing.title,
        type = existing.type,
        time = TimeWithDays(at, 0),
        action = existing.action,
        displayStyle = existing.displayStyle,
        rings = existing.rings,
        // A disabled reminder is not re-enabled by putting the time back.
        enabled = existing.enabled
    )
    // Every other alert is dropped, so the result holds exactly this one alert.
    return copy(alerts = emptyAlertSet().also { it.add(moved) })
}

/** An empty alert set, ordered by alert time in minutes (untimed first) and then by id. */
fun emptyAlertSet(): TreeSet<EventAlert> =
    TreeSet(compareBy<EventAlert> { it.time?.toMinutes() ?: 0 }.thenBy { it.id })

/**
 * The alerts a deadline gets by default: one week before, 9am the day before, one hour
 * before, and at the deadline itself.
 */
fun deadlineDefaultAlerts(
    newId: () -> String
): TreeSet<EventAlert> = emptyAlertSet().also {
    // Relative alerts have no clock time, so they sort as minute 0 and then by the ids newId
    // gives.
    it.add(EventAlert(
        newId(),
        title = "1 week before",
        type = EventAlertType.NOTIFICATION,
        triggerType = NotificationTriggerType.BEFORE_EVENT,
        timeOffsetMinutes = Duration(0, 0, 7)
    ))
    // A day offset of -1 puts this alert on the day before the deadline.
    it.add(EventAlert(
        newId(),
        title = "9am the day before",
        type = EventAlertType.NOTIFICATION,
        time = TimeWithDays(LocalTime(9, 0), -1)
    ))
    it.add(EventAlert(
        newId(),
        title = "%t %tfl{clock}",
        type = EventAlertType.NOTIFICATION,
        triggerType = NotificationTriggerType.BEFORE_EVENT,
        timeOffsetMinutes = Duration(1)
    ))
    // A zero offset before the event makes this alert fire at the deadline itself.
    it.add(EventAlert(
        newId(),
        title = "%t is due now",
        type = EventAlertType.NOTIFICATION,
        triggerType = NotificationTriggerType.BEFORE_EVENT,
        timeOffsetMinutes = Duration(0, 0, 0)
    ))
}
