/*
 * Checks how default alerts reach an event from the app-wide set and from its tags, which of them
 * still ring, how the app defaults are edited and stored, how several tags' defaults merge, and
 * what each item kind stores. The helpers build a before-event notification and a tag whose
 * defaults are swapped in with copy. Of the shared tags, one adds an enabled and a disabled alert
 * and the other switches the app's countdown alert off. Each test makes its own AppEventDefaults,
 * so no state is carried between tests.
 */
package com.ralrazo.models

import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.minutes
import com.ralrazo.series
import com.ralrazo.ui.colours.Colour
import kotlinx.datetime.LocalTime
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class DefaultAlertsTest {
    /**
     * Ten-minute lead by default; enabled = false gives an alert that the default lookup must
     * drop.
     */
    private fun alert(id: String, lead: Int = 10, enabled: Boolean = true) = EventAlert(
        id, type = EventAlertType.NOTIFICATION, triggerType = NotificationTriggerType.BEFORE_EVENT,
        timeOffsetMinutes = lead.minutes(), enabled = enabled,
    )
    private fun tag(id: String, defaults: TagDefaults) = EventTag.fixed(id, id, Colour(1, 2, 3)).copy(defaults = defaults)

    private val countdown = AppEventDefaults.COUNTDOWN_ALERT_ID
    /**
     * Only "w" should reach an event from this tag, since "off" is disabled.
     */
    private val work = tag("work", TagDefaults(alarmNotifications = listOf(alert("w"), alert("off", enabled = false))))
    /**
     * Adds no alerts; it only names the countdown id, which turns the app alert off for events
     * carrying this tag.
     */
    private val quiet = tag("quiet", TagDefaults(disabledOverallAlerts = setOf(countdown)))

    @Test
    fun `J08 default alerts from the app and from tags, and which still ring`() {
        val app = AppEventDefaults()
        val event = series("Meeting").copy(tags = listOf(work, quiet))
        // byTag keeps each tag's enabled alerts, overall still lists the app alert that a tag
        // turned off, and offByTag records which tag did so.
        val defaults = app.defaultsFor(event)
        assertEquals(listOf("w"), defaults.byTag.single().alerts.map { it.id })
        assertEquals(listOf(countdown), defaults.overall.map { it.id })
        assertEquals(quiet, defaults.offByTag[countdown])
        // alertsFor is the ringing list: quiet removes the countdown, an untagged event keeps it,
        // and the event's own disabledDefaultAlerts removes it as well.
        assertEquals(listOf("w"), app.alertsFor(event).map { it.id })
        assertEquals(listOf(countdown), app.alertsFor(series("Plain")).map { it.id })
        assertEquals(emptyList(), app.alertsFor(series("Plain").copy(disabledDefaultAlerts = setOf(countdown))))
        // With a different ownerId the tag defaults no longer apply, so the countdown comes back.
        assertEquals(listOf(countdown), app.alertsFor(event.copy(ownerId = "bob")).map { it.id })
        assertTrue(app.defaultsFor(event.copy(kind = CalendarItemKind.Deadline)).isEmpty)
        assertTrue(app.defaultsFor(event.copy(relation = EventRelation.InnerEvent)).isEmpty)
        assertEquals(quiet, listOf(work, quiet).tagSwitchingOff(countdown))
        // The set names "w", and the countdown is already off through quiet, so nothing is left.
        assertEquals(emptyList(), defaults.ringing(setOf("w")))
    }

    @Test
    fun `J08 editing the app's defaults and where they apply`() {
        val app = AppEventDefaults()
        // The stock defaults are one alert fifteen minutes before the start.
        assertEquals(15, app.alerts.single().alert.timeOffsetMinutes!!.toTotalMinutes())
        assertTrue(app.appliesTo(CalendarItemKind.Event, allDay = false))
        assertFalse(app.appliesTo(CalendarItemKind.Event, allDay = true))
        // Disabling the only alert makes appliesTo false even for a timed event.
        assertFalse(app.withEnabled(countdown, false).appliesTo(CalendarItemKind.Event, allDay = false))
        // applicableTo still returns the disabled entry, so it checks scope and item kind, not the
        // enabled flag; reminders get none.
        assertEquals(1, app.withEnabled(countdown, false).applicableTo(CalendarItemKind.Event, false).size)
        assertEquals(emptyList(), app.applicableTo(CalendarItemKind.Reminder, false))
        val allDay = DefaultAlert(alert("morning"), DefaultAlertScope.AllDayEvents)
        // Saving the same id twice replaces the entry in place: the order stays countdown then
        // morning, with the later sixty-minute lead.
        val saved = app.withSaved(allDay).withSaved(allDay.copy(alert = alert("morning", 60)))
        assertEquals(listOf(countdown, "morning"), saved.alerts.map { it.alert.id })
        assertEquals(60, saved.alerts.last().alert.timeOffsetMinutes!!.toTotalMinutes())
        assertEquals(listOf("morning"), saved.without(countdown).alerts.map { it.alert.id })
        val five = AppEventDefaults.fromCountdown(false, 5).alerts.single().alert
        assertEquals(5, five.timeOffsetMinutes!!.toTotalMinutes())
        assertFalse(five.enabled)
        // covers takes the all-day flag: EveryEvent covers both cases, TimedEvents only timed
        // ones.
        assertTrue(DefaultAlertScope.EveryEvent.covers(true) && DefaultAlertScope.TimedEvents.covers(false) && !DefaultAlertScope.TimedEvents.covers(true))
        // Encoding drops blank ids, sorts the rest and joins them with semicolons; a set with no
        // usable id encodes to null.
        assertEquals("a;b", DisabledDefaultAlerts.encode(setOf("b", " ", "a")))
        assertNull(DisabledDefaultAlerts.encode(setOf("")))
        // Decoding skips empty segments and maps null to an empty set.
        assertEquals(setOf("a", "b"), DisabledDefaultAlerts.decode("a;;b"))
        assertEquals(emptySet(), DisabledDefaultAlerts.decode(null))
    }

    @Test
    fun `J09 several tags' defaults combine, with conflicts left to choose`() {
        val nine = LocalTime(9, 0)
        val a = tag("a", TagDefaults(defaultStartTime = nine, defaultDuration = Duration(hours = 1), alarmNotifications = listOf(alert("x")), excludedMembers = setOf("m1")))
        // b's blank rule does not make a second conflict, as the single conflict below shows.
        val b = tag("b", TagDefaults(defaultStartTime = nine, defaultDuration = Duration(hours = 2), defaultDslRule = " ", alarmNotifications = listOf(alert("y")), excludedMembers = setOf("m2")))
        // EventTag.none and the repeated a are dropped, leaving a then b; normalisedTags at the
        // end gives the same list.
        val combined = combineTagDefaults(listOf(a, EventTag.none, b, a))
        assertEquals(nine, combined.agreed.defaultStartTime)
        assertEquals(listOf(a, b), combined.sources[TagDefaultField.StartTime])
        // One hour against two hours makes Duration a conflict, so agreed leaves it unset.
        assertEquals(TagDefaultField.Duration, combined.conflicts.single().field)
        assertNull(combined.agreed.defaultDuration)
        // With no choice given, resolve takes the first tag's value; a map entry overrides it.
        assertEquals(Duration(hours = 1), combined.resolve().defaultDuration)
        assertEquals(Duration(hours = 2), combined.resolve(mapOf(TagDefaultField.Duration to Duration(hours = 2))).defaultDuration)
        // Only a's alert lands in agreed, yet alertSources names both tags.
        assertEquals(listOf("x"), combined.agreed.alarmNotifications.map { it.id })
        assertEquals(listOf(a, b), combined.alertSources)
        // Excluded members are unioned across tags instead of conflicting.
        assertEquals(setOf("m1", "m2"), combined.agreed.excludedMembers)
        assertEquals(setOf("m1", "m2"), excludedByTags(listOf(a, b)))
        assertEquals(listOf(a, b), listOf(a, EventTag.none, b, a).normalisedTags())
    }

    @Test
    fun `J12 what each kind of item stores, and reminder and deadline alerts`() {
        val ten = LocalTime(10, 0)
        val hour = Duration(hours = 1)
        // A reminder is stored as timed at its own time with POINT_IN_TIME_DURATION even when
        // all-day is asked; a time period is always all-day from MIDNIGHT; an event follows the
        // flag.
        assertEquals(StoredTiming(false, ten, POINT_IN_TIME_DURATION), CalendarItemKind.Reminder.storedTiming(ten, true, hour))
        assertEquals(StoredTiming(true, MIDNIGHT, ALL_DAY_DURATION), CalendarItemKind.TimePeriod.storedTiming(ten, false, hour))
        assertEquals(StoredTiming(true, MIDNIGHT, ALL_DAY_DURATION), CalendarItemKind.Event.storedTiming(ten, true, hour))
        assertEquals(StoredTiming(false, ten, hour), CalendarItemKind.Event.storedTiming(ten, false, hour))
        assertTrue(CalendarItemKind.Deadline.isPointInTime && CalendarItemKind.Deadline.countsDown && !CalendarItemKind.Reminder.countsDown)
        assertTrue(CalendarItemKind.TimePeriod.isDateSpan && CalendarItemKind.Reminder.isCompletable && !CalendarItemKind.Reminder.canHaveTasks)
        assertTrue(!CalendarItemKind.Deadline.canContainInnerEvents && CalendarItemKind.Deadline.canAnchorToCompletion)

        val reminder = series("Pills").copy(kind = CalendarItemKind.Reminder, alerts = reminderAlertSet("r", LocalTime(9, 0), EventAlertType.ALARM))
        // withReminderTime moves the single alert to the new time and keeps its id.
        val moved = reminder.withReminderTime(ten)
        assertEquals(ten, moved.alerts.single().time!!.time)
        assertEquals("r", moved.alerts.single().id)
        // An alert already at the item's time gives back the same object; one that drifted to
        // seven is pulled back to nine.
        assertSame(reminder, reminder.withReminderAlertAtItsTime())
        val drifted = reminder.copy(alerts = reminderAlertSet("r", LocalTime(7, 0), EventAlertType.ALARM))
        assertEquals(LocalTime(9, 0), drifted.withReminderAlertAtItsTime().alerts.single().time!!.time)

        var next = 0
        val deadline = deadlineDefaultAlerts { "d${next++}" }
        assertEquals(4, deadline.size)
        // Three of the four alerts have leads: a week (7 × 24 × 60 = 10080 minutes), an hour and
        // zero; the fourth has none.
        assertEquals(listOf(7 * 24 * 60, 60, 0), deadline.mapNotNull { it.timeOffsetMinutes?.toTotalMinutes() }.sortedDescending())
        assertTrue(emptyAlertSet().isEmpty())
    }
}
