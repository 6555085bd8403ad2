/*
 * Finds when an event series occurs and when its alerts should ring. nextAlertTrigger scans
 * occurrences in date windows through occurrencesBetween, drops handled and variant-replaced ones,
 * pairs each remaining occurrence with every candidate alert, and keeps the earliest ring instant
 * not before the given moment; the nextNotification overloads wrap that result. Ring instants come
 * from triggerInstant or ringsFor, which shift an occurrence's start or end through shiftedBy and
 * toEventInstant. There, an anchor override that matches the shifted local time can pin the
 * instant. Window padding comes from alarm offsets, so alarms days away from their occurrence are
 * still found.
 */
package com.ralrazo.models

import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.MINUTES_IN_DAY
import com.ralrazo.data_classes.TimeWithDays
import com.example.cal.RuleOutput
import com.example.cal.toRuleOutput
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Caps how many windows nextAlertTrigger scans, so a series with no reachable alarm ends the
 * search with null.
 */
internal const val MAX_FALLBACK_SEARCH_WINDOWS = 100
private const val ALARM_SEARCH_WINDOW_DAYS = 366
private const val INTERVAL_ALARM_SEARCH_WINDOW_DAYS = 7

fun EventSeries.closestFutureInstance(
    after: LocalDateTime,
    resolver: EventOccurrenceResolver = FallbackEventOccurrenceResolver,
): LocalDateTime? = resolver.closestFutureInstance(
    event = this,
    after = after,
)

@OptIn(ExperimentalTime::class)
fun EventSeries.nextNotification(extraAlerts: List<EventAlert> = emptyList(), timeZone: TimeZone? = null, now: Instant = Clock.System.now(), isHandled: (RuleOutput) -> Boolean = { false }): ScheduledAlert? {
    // Returns null when no occurrence in the scanned windows has an unhandled alert ringing at or
    // after now.
    val trigger = nextAlertTrigger(now, timeZone, extraAlerts = extraAlerts, isHandled) ?: return null
    return ScheduledAlert(
        eventId = id,
        eventTitle = title,
        eventAlert = trigger.alert,
        triggerAtMillis = trigger.triggerAt.toEpochMilliseconds(),
        eventInstance = EventInstance(
            event = this,
            occurrenceDate = trigger.at.date,
            tick = trigger.at.time,
        ),
    )
}

fun EventSeries.nextNotification(
    after: LocalDateTime,
    timeZone: TimeZone? = null,
): LocalDateTime? {
    val zone = timeZone ?: TimeZone.currentSystemDefault()
    // The result is the alert's ring time, not the occurrence start, shown as local time in the
    // same zone used to convert after.
    return nextAlertTrigger(after.toInstant(zone), timeZone)?.triggerAt?.toLocalDateTime(zone)
}

fun EventSeries.nextNotificationDateAfter(
    after: LocalDateTime,
    timeZone: TimeZone? = null,
): LocalDate? = nextNotification(after, timeZone)?.date

@OptIn(ExperimentalTime::class)
private fun EventSeries.nextAlertTrigger(
    after: Instant,
    timeZone: TimeZone?,
    extraAlerts: List<EventAlert> = emptyList(),
    isHandled: (RuleOutput) -> Boolean = { false },
): AlertTrigger? {
    // Extra alerts are appended without removing duplicates.
    val candidateAlerts = if (extraAlerts.isEmpty()) alerts.toList() else alerts + extraAlerts
    if (candidateAlerts.isEmpty()) return null
    val zone = timeZone ?: TimeZone.currentSystemDefault()
    val afterDate = after.toLocalDateTime(zone).date

    val searchWindow = alarmSearchWindow(candidateAlerts)
    val windowDays = alarmSearchWindowDays()
    // The window starts lookbackDays before after's date but never before startDate, because an
    // occurrence from an earlier day can still have an alarm ringing after now, as with an
    // AFTER_EVENT alert.
    var occurrenceWindowStart = maxOf(
        startDate,
        afterDate.minus(DatePeriod(days = searchWindow.lookbackDays)),
    )

    repeat(MAX_FALLBACK_SEARCH_WINDOWS) {
        // End is inclusive and padded by lookaheadDays for alarms that ring days before their
        // occurrence, then clamped to endDate; with windowDays 366 and lookahead 1, the window
        // spans 367 dates.
        val occurrenceWindowEnd = occurrenceWindowStart
            .plus(DatePeriod(days = windowDays + searchWindow.lookaheadDays - 1))
            .let { requestedWindowEnd -> endDate?.let { minOf(it, requestedWindowEnd) } ?: requestedWindowEnd }

        // Within one window, the earliest qualifying trigger returns from nextAlertTrigger itself,
        // which the inline repeat allows.
        occurrencesBetween(occurrenceWindowStart, occurrenceWindowEnd)
            .asSequence()
            .filterNot(isHandled)
            .filterNot { replacedByVariantOn(it) }
            .flatMap { occurrence ->
                candidateAlerts.asSequence().map { alert ->
                    AlertTrigger(
                        alert = alert,
                        triggerAt = alert.triggerInstant(this, occurrence, timeZone),
                        at = occurrence,
                    )
                }
            }
            .filter { it.triggerAt >= after }
            .minByOrNull { it.triggerAt }
            ?.let { return it }

        // A bounded series whose end is already covered has nothing further to scan.
        if (endDate != null && occurrenceWindowEnd >= endDate) return null
        // The start advances only by windowDays, so the lookahead tail is scanned again in the
        // next window.
        occurrenceWindowStart = occurrenceWindowStart.plus(DatePeriod(days = windowDays))
    }

    return null
}

fun EventSeries.scheduledStartTime(): LocalTime = time

/**
 * Requires both a rule occurrence on the date and no variant replacing it.
 */
fun EventSeries.occursOn(date: LocalDate): Boolean = occurrencesBetween(date, date).isNotEmpty() && !replacedByVariantOn(date)

/** Date-only convenience equivalent to [occurrenceAt] for the scheduled floating time. */
fun EventSeries.occurrenceAt(date: LocalDate): LocalDateTime = occurrenceAt(date.toRuleOutput())

/** Human/floating view of an occurrence. Use [instantFor] when an absolute position is needed. */
fun EventSeries.occurrenceAt(at: RuleOutput): LocalDateTime {
    // Keeps the occurrence's date and takes every time component from startOn.
    val start = startOn(at)
    return LocalDateTime(
        year = at.date.year,
        monthNumber = at.date.monthNumber,
        dayOfMonth = at.date.dayOfMonth,
        hour = start.hour,
        minute = start.minute,
        second = start.second,
        nanosecond = start.nanosecond,
    )
}

/** Date-only convenience for the [RuleOutput] form. */
fun EventSeries.isOccurrenceAfter(
    date: LocalDate,
    after: LocalDateTime,
): Boolean = isOccurrenceAfter(date.toRuleOutput(), after)

/** True when the occurrence starts after [after], comparing the date first and then the start time. */
fun EventSeries.isOccurrenceAfter(
    at: RuleOutput,
    after: LocalDateTime,
): Boolean {
    if (at.date > after.date) return true
    if (at.date < after.date) return false
    // On the same date, an equal start time counts as not after.
    return startOn(at) > after.time
}

@OptIn(ExperimentalTime::class)
fun EventSeries.instantFor(
    at: RuleOutput,
    timeZone: TimeZone? = null,
): Instant = occurrenceAt(at).toEventInstant(startAnchor, timeZone)

fun EventSeries.isWithinEndDate(date: LocalDate): Boolean {
    // The earlier of endDate and resolvedEndDate applies; with neither set the series has no end.
    val effectiveEnd = listOfNotNull(endDate, resolvedEndDate).minOrNull()
    return effectiveEnd == null || date <= effectiveEnd
}

@OptIn(ExperimentalTime::class)
fun EventAlert.triggerInstant(
    event: EventSeries,
    at: RuleOutput,
    timeZone: TimeZone?,
): Instant {
    // A clock-time alert rings on the occurrence date shifted by daysOffset; daysOffset -1 at
    // 09:00 for an occurrence on the 10th rings on the 9th at 09:00, in the zone resolved for that
    // alert date.
    time?.let { alertTime ->
        val localAlertTime = at.date
            .plus(DatePeriod(days = alertTime.daysOffset))
            .at(alertTime.time)
        val zone = timeZone ?: UserTimeZonePeriods.resolver.zoneAt(localAlertTime.date)
        return localAlertTime.toInstant(zone)
    }

    // Offset-based alerts must carry both an offset and a trigger type, or requireNotNull throws.
    val offsetAmount = requireNotNull(timeOffsetMinutes)
    val occurrenceStart = event.occurrenceAt(at)
    val occurrenceEnd = event.duration + occurrenceStart

    // Direction -1 moves earlier and 1 later; the start-based types use startAnchor and the
    // end-based types use endAnchor.
    return when (requireNotNull(triggerType)) {
        NotificationTriggerType.BEFORE_EVENT -> occurrenceStart
            .shiftedBy(offsetAmount, direction = -1, anchor = event.startAnchor, timeZone = timeZone)
        NotificationTriggerType.DURING_EVENT_AFTER_EVENT_STARTS -> occurrenceStart
            .shiftedBy(offsetAmount, direction = 1, anchor = event.startAnchor, timeZone = timeZone)
        NotificationTriggerType.DURING_EVENT_BEFORE_EVENT_ENDS -> occurrenceEnd
            .shiftedBy(offsetAmount, direction = -1, anchor = event.endAnchor, timeZone = timeZone)
        NotificationTriggerType.AFTER_EVENT -> occurrenceEnd
            .shiftedBy(offsetAmount, direction = 1, anchor = event.endAnchor, timeZone = timeZone)
    }
}

/** Resolves the alert's ring instant for an explicitly supplied start and duration. */
@OptIn(ExperimentalTime::class)
fun EventAlert.ringsFor(
    start: LocalDateTime,
    duration: Duration,
    timeZone: TimeZone,
): Instant {
    // Unlike triggerInstant, a zone is required, a missing offset counts as zero and a missing
    // trigger type counts as BEFORE_EVENT, so nothing here throws.
    time?.let { alertTime ->
        return start.date
            .plus(DatePeriod(days = alertTime.daysOffset))
            .at(alertTime.time)
            .toInstant(timeZone)
    }

    val offsetAmount = timeOffsetMinutes ?: Duration(hours = 0)
    val end = duration + start
    // Anchors built from the supplied times give shiftedBy and toEventInstant something to match
    // against.
    val startAnchor = DateTimeAnchor.floating(start.date, start.time, zone = timeZone.id)
    val endAnchor = DateTimeAnchor.floating(end.date, end.time, zone = timeZone.id)
    return when (triggerType ?: NotificationTriggerType.BEFORE_EVENT) {
        NotificationTriggerType.BEFORE_EVENT -> start
            .shiftedBy(offsetAmount, direction = -1, anchor = startAnchor, timeZone = timeZone)
        NotificationTriggerType.DURING_EVENT_AFTER_EVENT_STARTS -> start
            .shiftedBy(offsetAmount, direction = 1, anchor = startAnchor, timeZone = timeZone)
        NotificationTriggerType.DURING_EVENT_BEFORE_EVENT_ENDS -> end
            .shiftedBy(offsetAmount, direction = -1, anchor = endAnchor, timeZone = timeZone)
        NotificationTriggerType.AFTER_EVENT -> end
            .shiftedBy(offsetAmount, direction = 1, anchor = endAnchor, timeZone = timeZone)
    }
}

@OptIn(ExperimentalTime::class)
private fun LocalDateTime.shiftedBy(
    offset: Duration,
    direction: Int,
    anchor: DateTimeAnchor,
    timeZone: TimeZone?,
): Instant {
    // Whole days move on the calendar, keeping the wall-clock time, while hours and minutes are
    // then added as elapsed time; an offset of one day and two hours before 10:00 becomes the
    // previous day at 10:00, minus two real hours.
    val localDateTime = date
        .plus(DatePeriod(days = direction * offset.days))
        .at(time)
    return localDateTime.toEventInstant(anchor, timeZone) +
        (offset.getHours().toDuration(DurationUnit.HOURS) + offset.getMinutes().toDuration(DurationUnit.MINUTES)) * direction
}

@OptIn(ExperimentalTime::class)
private fun LocalDateTime.toEventInstant(
    anchor: DateTimeAnchor,
    timeZone: TimeZone?,
): Instant {
    // The override only applies when the day-shifted local time equals the anchor's date and time
    // exactly.
    if (anchor.hasOverride && anchor.date == date && anchor.userTime == time) {
        anchor.originalUTC?.let { return it }
        // A recorded zone id that cannot be parsed gives null and falls through to the default
        // zone.
        val recordedZone = runCatching {
            TimeZone.of(anchor.inputTimeZone ?: anchor.userTimeZone)
        }.getOrNull()
        if (recordedZone != null) return toInstant(recordedZone)
    }
    // An explicit zone wins; otherwise the zone is looked up for this date.
    return toInstant(timeZone ?: UserTimeZonePeriods.resolver.zoneAt(date))
}

@OptIn(ExperimentalTime::class)
fun LocalDateTime.resolveInstant(
    anchor: DateTimeAnchor?,
    timeZone: TimeZone? = null,
): Instant = toEventInstant(anchor ?: DateTimeAnchor.floating(date, time), timeZone)

// Days to search before and after a date so that alarms offset from their occurrence are not missed.
private fun EventSeries.alarmSearchWindow(candidateAlerts: List<EventAlert>): AlarmSearchWindow {
    // Offsets are minutes from the occurrence start; positive values ring after it and negative
    // values before it.
    val eventStartMinutes = scheduledStartTime().minutesOfDay()
    val eventDurationMinutes = duration.toTotalMinutes()
    val alarmOffsets = candidateAlerts.map { it.offsetFromOccurrenceStart(eventStartMinutes, eventDurationMinutes) }
    // The latest alarm after the start sets how far back to look; negative-only offsets need no
    // lookback.
    val latestAlarmOffset = alarmOffsets.maxOrNull()?.coerceAtLeast(0) ?: 0
    val earliestAlarmLead = alarmOffsets.filter { it < 0 }.maxOfOrNull { -it } ?: 0
    return AlarmSearchWindow(
        lookbackDays = latestAlarmOffset.ceilDays() + if (timesFromRule) 1 else 0,
        lookaheadDays = earliestAlarmLead.ceilDays(),
    )
}

private fun EventSeries.occurrencesBetween(
    start: LocalDate,
    end: LocalDate,
): List<RuleOutput> {
    if (end < start) return emptyList()
    // A blank rule means a single occurrence on startDate, kept only if it falls in range and
    // within the end date.
    if (dslRule.isBlank()) return listOf(startDate)
        .filter { date -> date in start..end && isWithinEndDate(date) }
        .map(LocalDate::toRuleOutput)
    return CoreRuleOccurrenceExpander
        .expandOccurrences(this, start, end)
        .filter { at -> isWithinEndDate(at.date) }
}

/**
 * A clock-time alert takes precedence; otherwise the trigger type decides the offset.
 */
private fun EventAlert.offsetFromOccurrenceStart(
    eventStartMinutes: Int,
    eventDurationMinutes: Int,
): Int = time?.offsetFromOccurrenceStart(eventStartMinutes)
    ?: when (requireNotNull(triggerType)) {
        NotificationTriggerType.BEFORE_EVENT -> -(requireNotNull(timeOffsetMinutes).toTotalMinutes())
        NotificationTriggerType.DURING_EVENT_AFTER_EVENT_STARTS -> requireNotNull(timeOffsetMinutes).toTotalMinutes()
        // For a 60-minute event, 15 minutes before the end gives 45, and 15 minutes after the end
        // gives 75.
        NotificationTriggerType.DURING_EVENT_BEFORE_EVENT_ENDS -> eventDurationMinutes -
            requireNotNull(timeOffsetMinutes).toTotalMinutes()
        NotificationTriggerType.AFTER_EVENT -> eventDurationMinutes + requireNotNull(timeOffsetMinutes).toTotalMinutes()
    }

/**
 * For daysOffset -1 at 20:00 with a 09:00 start, the offset is one day less 13 hours, that is 780
 * minutes less than minus one day.
 */
private fun TimeWithDays.offsetFromOccurrenceStart(eventStartMinutes: Int): Int =
    daysOffset * MINUTES_IN_DAY + time.minutesOfDay() - eventStartMinutes

private fun LocalDate.at(time: LocalTime): LocalDateTime = LocalDateTime(
    year = year,
    monthNumber = monthNumber,
    dayOfMonth = dayOfMonth,
    hour = time.hour,
    minute = time.minute,
    second = time.second,
    nanosecond = time.nanosecond,
)

/**
 * Rounds minutes up to whole days: exactly MINUTES_IN_DAY gives 1, one minute more gives 2, zero
 * or less gives 0.
 */
private fun Int.ceilDays(): Int = when {
    this <= 0 -> 0
    else -> (this + MINUTES_IN_DAY - 1) / MINUTES_IN_DAY
}

/**
 * Series repeating within a day get short windows, since each window already yields many
 * occurrences.
 */
private fun EventSeries.alarmSearchWindowDays(): Int = if (repeatsWithinDay) {
    INTERVAL_ALARM_SEARCH_WINDOW_DAYS
} else {
    ALARM_SEARCH_WINDOW_DAYS
}
