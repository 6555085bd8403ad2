/*
 * Tests how an event series finds its next occurrence and its next alert in London time, including
 * a daylight-saving change, handled days, variants and after-event alerts that ring past the end.
 * It then covers where an alert rings per device, how inner events are placed against a host
 * occurrence, multi-day spans, and what a single EventInstance reports. The helpers build
 * wall-clock times and lead-time alerts. Several times are compared as London instants or epoch
 * millis, so the zone decides the expected values.
 */
package com.ralrazo.models

import com.example.cal.RuleOutput
import com.ralrazo.London
import com.ralrazo.SharedStateTest
import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.TimeWithDays
import com.ralrazo.data_classes.minutes
import com.ralrazo.day
import com.ralrazo.series
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class OccurrenceTest : SharedStateTest() {
    private fun at(y: Int, m: Int, d: Int, h: Int, min: Int = 0) = LocalDateTime(y, m, d, h, min)
    private fun relative(id: String, type: NotificationTriggerType, offset: Duration) =
        EventAlert(id, type = EventAlertType.NOTIFICATION, triggerType = type, timeOffsetMinutes = offset)
    private fun alertSet(vararg alerts: EventAlert) = emptyAlertSet().also { set -> alerts.forEach { set.add(it) } }

    @Test
    fun `J05 the next occurrence after a moment`() {
        val gym = series("Gym", "Mon")
        // The Monday rule runs at 09:00, so from 10:00 on a Monday the next one is a week later,
        // while from 08:00 the resolver gives the same day.
        assertEquals(at(2025, 3, 17, 9), gym.closestFutureInstance(at(2025, 3, 10, 10)))
        assertEquals(at(2025, 3, 10, 9), FallbackEventOccurrenceResolver.closestFutureInstance(gym, at(2025, 3, 10, 8)))
        // An end date before the next Monday leaves no future occurrence.
        assertNull(gym.copy(endDate = day("2025-03-12")).closestFutureInstance(at(2025, 3, 10, 10)))
        // A leap-day rule skips to the next leap year.
        assertEquals(at(2028, 2, 29, 9), series("Leap", "29Feb").closestFutureInstance(at(2025, 3, 10, 0)))
        val once = series("Once")
        assertEquals(at(2025, 3, 3, 9), once.closestFutureInstance(at(2025, 3, 1, 0)))
        // Asked at exactly its start, the one-off reports nothing, so the search is strictly after
        // the given moment.
        assertNull(once.closestFutureInstance(at(2025, 3, 3, 9)))
        // Also strict: one minute before 09:00 counts, 09:00 itself does not.
        assertTrue(gym.isOccurrenceAfter(day("2025-03-10"), at(2025, 3, 10, 8, 59)))
        assertFalse(gym.isOccurrenceAfter(day("2025-03-10"), at(2025, 3, 10, 9)))
        assertFalse(gym.copy(resolvedEndDate = day("2025-03-09")).isWithinEndDate(day("2025-03-10")))
        assertEquals(at(2025, 3, 10, 9), gym.occurrenceAt(day("2025-03-10")))
        assertEquals(LocalTime(9, 0), gym.scheduledStartTime())
        // London is on GMT in early March, so its 09:00 is 09:00 UTC.
        assertEquals(at(2025, 3, 10, 9).toInstant(TimeZone.UTC), gym.instantFor(RuleOutput(day("2025-03-10")), London))
    }

    @Test
    fun `J06 the next alert to ring, before the start, across a DST change and absolute`() {
        val standup = series("Standup", "daily").copy(alerts = alertSet(relative("a", NotificationTriggerType.BEFORE_EVENT, 15.minutes())))
        // From 08:50 the day's 08:45 alert has passed, so the next day's is returned.
        assertEquals(at(2025, 3, 11, 8, 45), standup.nextNotification(at(2025, 3, 10, 8, 50), London))
        assertEquals(day("2025-03-11"), standup.nextNotificationDateAfter(at(2025, 3, 10, 8, 50), London))
        assertNull(series("Quiet", "daily").nextNotification(at(2025, 3, 10, 8, 50), London))

        // 09:00 BST on the day the clocks go forward is 08:00 UTC; ten hours earlier is 22:00 GMT.
        val dst = series("Dst", start = "2025-03-30")
        val tenHours = relative("b", NotificationTriggerType.BEFORE_EVENT, Duration(hours = 10))
        assertEquals(at(2025, 3, 29, 22), dst.copy(alerts = alertSet(tenHours)).nextNotification(at(2025, 3, 29, 0), London))
        val oneDay = relative("c", NotificationTriggerType.BEFORE_EVENT, Duration(days = 1))
        // A one-day lead moves back one calendar day at the same wall time, 09:00, not 24 hours
        // before 08:00 UTC, which would be 08:00.
        assertEquals(at(2025, 3, 29, 9), dst.copy(alerts = alertSet(oneDay)).nextNotification(at(2025, 3, 29, 0), London))
        val evening = EventAlert("d", type = EventAlertType.NOTIFICATION, time = TimeWithDays(LocalTime(18, 0), -1))
        // A fixed time with day offset −1 rings at 18:00 on the evening before.
        assertEquals(at(2025, 3, 29, 18), dst.copy(alerts = alertSet(evening)).nextNotification(at(2025, 3, 29, 0), London))
        val afterEnd = relative("e", NotificationTriggerType.AFTER_EVENT, 30.minutes())
        // After-event alerts count from the end: 09:00 plus the one-hour default plus 30 minutes
        // gives 10:30.
        assertEquals(at(2025, 3, 30, 10, 30), dst.copy(alerts = alertSet(afterEnd)).nextNotification(at(2025, 3, 29, 0), London))
    }

    @Test
    fun `J06 handled occurrences and those a variant replaces are skipped`() {
        val standup = series("Standup", "daily", start = "2025-03-10").copy(alerts = alertSet(relative("a", NotificationTriggerType.BEFORE_EVENT, 15.minutes())))
        val now = at(2025, 3, 10, 8).toInstant(London)
        // Marks the first day's occurrence handled, so from 08:00 that day the alert moves on to
        // the next day's 08:45.
        val handled = { out: RuleOutput -> out.date == day("2025-03-10") }
        val next = standup.nextNotification(timeZone = London, now = now, isHandled = handled)!!
        assertEquals(at(2025, 3, 11, 8, 45).toInstant(London).toEpochMilliseconds(), next.triggerAtMillis)
        assertEquals(day("2025-03-11"), next.eventInstance!!.occurrenceDate)
        assertEquals("a", next.eventAlert.id)
        standup.addVariantEvent(series("Special", "2025-03-11", start = "2025-03-11"))
        assertTrue(standup.replacedByVariantOn(day("2025-03-11")))
        // The variant replaces the next day's occurrence, so the alert moves one day further.
        assertEquals(day("2025-03-12"), standup.nextNotification(timeZone = London, now = now, isHandled = handled)!!.eventInstance!!.occurrenceDate)
        val extra = EventAlert("x", type = EventAlertType.ALARM, time = TimeWithDays(LocalTime(8, 30), 0))
        // Extra alerts passed in compete with the series' own: 08:30 beats the 08:45 lead-time
        // alert on the same day.
        assertEquals("x", standup.nextNotification(listOf(extra), London, now, handled)!!.eventAlert.id)
    }

    @Test
    fun `J06 an after-the-event alert on the last occurrence rings past the end date`() {
        val afterEnd = relative("a", NotificationTriggerType.AFTER_EVENT, 30.minutes())
        val late = series("Late", "daily", time = LocalTime(23, 30)).copy(endDate = day("2025-03-10"), alerts = alertSet(afterEnd))
        val next = late.nextNotification(timeZone = London, now = at(2025, 3, 11, 0, 10).toInstant(London))!!
        // The last occurrence runs 23:30 to 00:30, so its alert at 01:00 falls after the end date
        // yet still belongs to that date.
        assertEquals(at(2025, 3, 11, 1).toInstant(London).toEpochMilliseconds(), next.triggerAtMillis)
        assertEquals(day("2025-03-10"), next.eventInstance!!.occurrenceDate)
    }

    @Test
    fun `J06 the search window reaches back for an extra after-the-event alert`() {
        val afterEnd = relative("x", NotificationTriggerType.AFTER_EVENT, 30.minutes())
        val late = series("Late", "Mon", time = LocalTime(23, 30))
        // At 00:45 the Monday occurrence has already started, so the search must reach back to it
        // to find its 01:00 alert.
        val next = late.nextNotification(listOf(afterEnd), London, at(2025, 3, 11, 0, 45).toInstant(London))!!
        assertEquals(at(2025, 3, 11, 1).toInstant(London).toEpochMilliseconds(), next.triggerAtMillis)
    }

    @Test
    fun `J06 ring instants for a given start, and resolving a named zone`() {
        val start = at(2025, 3, 10, 9)
        val during = relative("a", NotificationTriggerType.DURING_EVENT_BEFORE_EVENT_ENDS, 10.minutes())
        // Rings before the end: 09:00 plus one hour, less 10 minutes, is 09:50.
        assertEquals(at(2025, 3, 10, 9, 50).toInstant(London), during.ringsFor(start, Duration(hours = 1), London))
        val tokyo = DateTimeAnchor(day("2025-03-10"), LocalTime(9, 0), London.id, inputTimeZone = "Asia/Tokyo")
        // The anchor's input zone wins: 09:00 in Tokyo, UTC+9, is midnight UTC; with no anchor the
        // given zone is used.
        assertEquals(at(2025, 3, 10, 0).toInstant(TimeZone.UTC), start.resolveInstant(tokyo, London))
        assertEquals(start.toInstant(London), start.resolveInstant(null, London))
        val event = series("Tokyo", start = "2025-03-10").copy(startAnchor = tokyo)
        val startsAfter = relative("b", NotificationTriggerType.DURING_EVENT_AFTER_EVENT_STARTS, 5.minutes())
        // A null zone still resolves through the event's Tokyo anchor: midnight UTC plus five
        // minutes.
        assertEquals(at(2025, 3, 10, 0, 5).toInstant(TimeZone.UTC), startsAfter.triggerInstant(event, RuleOutput(day("2025-03-10")), null))
    }

    @Test
    fun `J07 where an alert rings, per device`() {
        val rings = mapOf(AlertDevices.PHONE to AlertMode.NOTIFICATION, "watch" to AlertMode.ALARM)
        val alert = EventAlert("a", type = EventAlertType.ALARM, triggerType = NotificationTriggerType.BEFORE_EVENT, timeOffsetMinutes = 0.minutes(), rings = rings)
        // A device missing from the rings map is OFF.
        assertEquals(AlertMode.OFF, alert.modeOn("tablet"))
        // forDevice returns a copy typed by that device's mode, the same object when the mode
        // already matches, and null when off or disabled.
        assertEquals(EventAlertType.NOTIFICATION, alert.forDevice(AlertDevices.PHONE)!!.type)
        assertSame(alert, alert.forDevice("watch"))
        assertNull(alert.forDevice("tablet"))
        assertNull(alert.withEnabled(false).forDevice("watch"))
        val unset = EventAlert("b", type = EventAlertType.ALARM, time = TimeWithDays(LocalTime(8, 0), 0))
        // An alert with no rings map rings on any device in its own type.
        assertEquals(AlertMode.ALARM, unset.modeOn("anything"))
        assertEquals(listOf("a", "b"), listOf(alert, unset).forDevice("watch").map { it.id })
        // In these two cases the phone's mode decides unless it is OFF, when the watch's ALARM
        // does.
        assertEquals(EventAlertType.ALARM, AlertDevices.typeFor(mapOf(AlertDevices.PHONE to AlertMode.OFF, "watch" to AlertMode.ALARM)))
        assertEquals(EventAlertType.NOTIFICATION, AlertDevices.typeFor(rings))
        // OFF devices are left out of the encoded text.
        assertEquals("phone=NOTIFICATION;watch=ALARM", AlertDevices.encode(rings + ("tv" to AlertMode.OFF)))
        // Decoding skips empty segments, an empty device name and an unknown mode.
        assertEquals(rings, AlertDevices.decode("watch=ALARM;;=ALARM;x=LOUD;phone=NOTIFICATION"))
        assertNull(AlertDevices.decode(null))
    }

    @Test
    fun `J07 the next alert on a device counts only what rings there, defaults included`() {
        val watchOnly = EventAlert(
            "own", type = EventAlertType.NOTIFICATION, triggerType = NotificationTriggerType.BEFORE_EVENT,
            timeOffsetMinutes = 5.minutes(), rings = mapOf("watch" to AlertMode.ALARM),
        )
        val event = series("Talk", start = "2025-03-10").copy(alerts = alertSet(watchOnly))
        val defaults = AppEventDefaults()
        // On the phone the event's watch-only alert is dropped, leaving the app's countdown.
        assertEquals(listOf(AppEventDefaults.COUNTDOWN_ALERT_ID), defaults.ringingAlerts(event, AlertDevices.PHONE).all.map { it.id })
        val now = at(2025, 3, 10, 8).toInstant(London)
        assertEquals(AppEventDefaults.COUNTDOWN_ALERT_ID, event.nextNotificationOn(AlertDevices.PHONE, defaults, now)!!.eventAlert.id)
        // With the countdown disabled, the watch's next alert is the event's own.
        assertEquals("own", event.nextNotificationOn("watch", AppEventDefaults.fromCountdown(false, 15), now)!!.eventAlert.id)
    }

    @Test
    fun `J23 inner events anchored to a host occurrence, and spans`() {
        val inner = series("Inner", time = LocalTime(14, 0)).copy(innerAnchor = InnerEventAnchor.FromStart, innerAnchorOffsetDays = 1, innerAnchorOffsetMinutes = 30)
        val start = day("2025-03-10")
        val end = day("2025-03-14")
        // The flag picks the rule: true places the inner event one day after the start at its own
        // 14:00; false keeps the host day at host time plus 30 minutes, 10:30.
        assertEquals(AnchoredPosition(day("2025-03-11"), LocalTime(14, 0)), anchoredPosition(inner, true, start, end, LocalTime(10, 0), 90))
        assertEquals(AnchoredPosition(start, LocalTime(10, 30)), anchoredPosition(inner, false, start, end, LocalTime(10, 0), 90))
        val fromEnd = inner.copy(innerAnchor = InnerEventAnchor.FromEnd)
        assertEquals(AnchoredPosition(day("2025-03-13"), LocalTime(14, 0)), anchoredPosition(fromEnd, true, start, end, LocalTime(10, 0), 90))
        // From the end with the flag false: the host ends at 10:00 plus 90 minutes, 11:30, less 30
        // gives 11:00.
        assertEquals(AnchoredPosition(start, LocalTime(11, 0)), anchoredPosition(fromEnd, false, start, end, LocalTime(10, 0), 90))
        // 10:00 plus 900 minutes would pass midnight, so the time is held at 23:59.
        assertEquals(LocalTime(23, 59), anchoredPosition(inner.copy(innerAnchorOffsetMinutes = 900), false, start, end, LocalTime(10, 0), 90)!!.time)
        // A fixed-date anchor has no position relative to the host.
        assertNull(anchoredPosition(inner.copy(innerAnchor = InnerEventAnchor.FixedDate), true, start, end, LocalTime(10, 0), 90))
        assertEquals(1, offsetDaysFor(InnerEventAnchor.FromEnd, day("2025-03-13"), start, end))
        // A day before the host start gives zero rather than a negative offset.
        assertEquals(0, offsetDaysFor(InnerEventAnchor.FromStart, day("2025-03-09"), start, end))
        assertTrue(InnerEventAnchor.FromEnd.movesWithHost && !InnerEventAnchor.FixedDate.movesWithHost)

        val trip = series("Trip", "Mon", start = "2025-03-10").copy(spanEndDate = day("2025-03-12"))
        // The span end follows each occurrence: two days after that Monday.
        assertEquals(day("2025-03-19"), trip.spanEndDateFor(day("2025-03-17")))
        assertEquals(listOf(day("2025-03-10"), day("2025-03-11")), day("2025-03-10").daysThrough(day("2025-03-11")))
        // daysThrough includes both ends, and gives just the start when the end is earlier.
        assertEquals(listOf(start), start.daysThrough(day("2025-03-01")))
        assertEquals(2, trip.spanLengthDays())
        assertEquals(2, longestSpanDays(listOf(series("x"), trip)))
        val late = EventInstance(series("Late", time = LocalTime(23, 0)).copy(duration = Duration(hours = 2)), start)
        // 23:00 plus two hours ends on the following day, so that day intersects but the one after
        // does not.
        assertEquals(day("2025-03-11"), late.effectiveEndDate())
        assertTrue(late.intersects(day("2025-03-11"), day("2025-03-12")) && !late.intersects(day("2025-03-12"), day("2025-03-13")))
        val period = EventInstance(trip.copy(kind = CalendarItemKind.TimePeriod), start)
        // A time period ends on its spanEndDate.
        assertEquals(day("2025-03-12"), period.effectiveEndDate())
    }

    @Test
    fun `J32 one occurrence's view`() {
        val hourly = series("Water", "3h", start = "2025-03-10")
        val child = series("Child")
        hourly.addInnerEvent(child)
        // The "3h" rule gives several starts a day; tick picks the 12:00 one.
        val instance = EventInstance(hourly, day("2025-03-10"), tick = LocalTime(12, 0), owner = EventOwner("m", "Mia"))
        assertEquals(LocalTime(12, 0), instance.time)
        assertEquals(at(2025, 3, 10, 12), instance.startDateTime)
        assertEquals(at(2025, 3, 10, 13), instance.endDateTime)
        assertEquals(OccurrenceKey("Water", RuleOutput(day("2025-03-10"), LocalTime(12, 0))), instance.key)
        // This instance with an owner is read-only; isStruck follows isCrossedOut.
        assertTrue(instance.isReadOnly && !instance.isStruck && instance.copy(isCrossedOut = true).isStruck)
        assertEquals(setOf("Child"), instance.innerEvents.map { it.id }.toSet())
        // historicalTime overrides the tick.
        assertEquals(LocalTime(7, 0), instance.copy(historicalTime = LocalTime(7, 0)).time)
        // A daily rule ignores the tick and keeps its 09:00 start.
        assertEquals(LocalTime(9, 0), EventInstance(series("Plain", "daily"), day("2025-03-10"), tick = LocalTime(12, 0)).time)
        val hours = CoreRuleOccurrenceExpander.expandOccurrences(hourly, day("2025-03-10"), day("2025-03-10"), London)
        // Every three hours from 09:00, stopping before midnight.
        assertEquals(listOf(9, 12, 15, 18, 21), hours.map { it.time!!.hour })
    }
}
