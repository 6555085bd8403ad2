/*
 * Exercises edits to an event series: changing time, duration and hours while the end anchor
 * follows, moving a one-off or multi-day item to another day, and excluding or restoring single
 * occurrences in the rule text. It also covers tag lists, variant and inner-event links, and
 * spreading a series-wide change onto per-day copies while a day can keep what it set itself. The
 * with- and moved- edits return new values that later lines compare, while addVariantEvent,
 * addInnerEvent and removeVariantEvent change both objects they are given. The last test
 * round-trips Inheritable values and EventHours through their column forms.
 */
package com.ralrazo.models

import com.example.cal.RuleOutput
import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.minutes
import com.ralrazo.day
import com.ralrazo.series
import com.ralrazo.ui.colours.Colour
import kotlinx.datetime.LocalTime
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class EditTest {
    private val t1 = EventTag.fixed("t1", "One", Colour(1, 1, 1))
    private val t2 = EventTag.fixed("t2", "Two", Colour(2, 2, 2))
    private val t3 = EventTag.fixed("t3", "Three", Colour(3, 3, 3))
    private fun alert(id: String, lead: Int) = EventAlert(
        id, type = EventAlertType.NOTIFICATION, triggerType = NotificationTriggerType.BEFORE_EVENT, timeOffsetMinutes = lead.minutes(),
    )
    /**
     * Starts from emptyAlertSet and adds each alert in turn.
     */
    private fun alertSet(vararg alerts: EventAlert) = emptyAlertSet().also { set -> alerts.forEach { set.add(it) } }

    @Test
    fun `J10 editing time, duration and hours keeps the end anchor in step`() {
        val yoga = series("Yoga", start = "2025-03-10")
        // At 23:00 with the one-hour default the end anchor crosses midnight: next day, 00:00.
        val late = yoga.withTime(LocalTime(23, 0))
        assertEquals(LocalTime(23, 0), late.time)
        assertEquals(day("2025-03-11"), late.endAnchor.date)
        assertEquals(LocalTime(0, 0), late.endAnchor.userTime)
        assertEquals(Inheritable.Set(LocalTime(23, 0)), late.declaredTime)
        // yoga itself still starts at nine after the earlier withTime, so two hours ends at 11:00.
        val longer = yoga.withDuration(Duration(hours = 2))
        assertEquals(LocalTime(11, 0), longer.endAnchor.userTime)
        assertEquals(Inheritable.Set(Duration(hours = 2)), longer.declaredDuration)
        // withHours changes the duration but leaves an inherited start inherited.
        val inherited = yoga.copy(declaredTime = Inheritable.Inherit).withHours(LocalTime(9, 0), Duration(hours = 2))
        assertEquals(Inheritable.Inherit, inherited.declaredTime)
        assertEquals(Duration(hours = 2), inherited.duration)
    }

    @Test
    fun `J10 moving a day, excluding and re-including an occurrence`() {
        val once = series("Dentist", "2025-03-10", start = "2025-03-10")
        // A one-off moves only from the day it falls on; a weekly rule cannot be moved at all.
        assertTrue(once.canMoveDay(day("2025-03-10")) && !once.canMoveDay(day("2025-03-11")))
        assertFalse(series("Gym", "Mon").canMoveDay(day("2025-03-03")))
        // movedTo rewrites the rule to the new date and moves the end anchor with it.
        val moved = once.movedTo(day("2025-03-12"))
        assertEquals("2025-03-12", moved.dslRule)
        assertEquals(day("2025-03-12"), moved.endAnchor.date)
        // dayAfterEdit follows the item to its new day, or stays put when the edit did not move
        // it.
        assertEquals(day("2025-03-12"), once.dayAfterEdit(day("2025-03-10"), moved))
        assertEquals(day("2025-03-10"), once.dayAfterEdit(day("2025-03-10"), once))

        val gym = series("Gym", "Mon")
        // Excluding appends ", !date" to the rule; excluding the same day again returns the same
        // object.
        val skipped = gym.excludingOccurrence(day("2025-03-17"))
        assertEquals("Mon, !2025-03-17", skipped.dslRule)
        assertSame(skipped, skipped.excludingOccurrence(day("2025-03-17")))
        // Of the three Mondays in range, the excluded middle one is skipped.
        assertEquals(listOf(day("2025-03-10"), day("2025-03-24")), skipped.datesBetween(day("2025-03-05"), day("2025-03-25")))
        val timed = RuleOutput(day("2025-03-17"), LocalTime(9, 0))
        // A RuleOutput with a time adds that time to the exclusion token.
        assertEquals("Mon, !2025-03-17T09:00", gym.excludingOccurrence(timed).dslRule)
        // Including again with an untimed output strips the token; on a rule without one, the same
        // object comes back.
        assertEquals("Mon", skipped.includingOccurrenceAgain(RuleOutput(day("2025-03-17"))).dslRule)
        assertSame(gym, gym.includingOccurrenceAgain(timed))
        // Excluding a day the one-off never falls on still leaves it a one-off.
        assertTrue(gym.repeatsMoreThanOnce && !once.repeatsMoreThanOnce && !once.excludingOccurrence(day("2025-03-11")).repeatsMoreThanOnce)
    }

    @Test
    fun `J10 moving a multi-day series moves its span end with it`() {
        val camp = series("Camp", start = "2025-03-10").copy(kind = CalendarItemKind.TimePeriod, spanEndDate = day("2025-03-12"))
        assertTrue(camp.canMoveDay(day("2025-03-10")))
        val later = camp.movedTo(day("2025-03-20"))
        // Moving ten days later keeps the span two days long, ending two days after the new start;
        // moving five days earlier does the same.
        assertEquals(day("2025-03-22"), later.spanEndDateFor(later.startDate))
        val earlier = camp.movedTo(day("2025-03-05"))
        assertEquals(day("2025-03-07"), earlier.spanEndDateFor(earlier.startDate))
        assertNull(series("Dentist", start = "2025-03-10").movedTo(day("2025-03-20")).spanEndDate)
    }

    @Test
    fun `J10 tags, names, variants and inner events`() {
        // withTags drops EventTag.none and duplicates.
        val yoga = series("Yoga").withTags(listOf(EventTag.none, t1, t1))
        assertEquals(listOf(t1), yoga.tags)
        // hasTag with the none id is true only for an untagged series, which tagsOrNoTag reports
        // as just EventTag.none.
        assertTrue(yoga.hasTag("t1") && !yoga.hasTag(EventTag.none.id) && series("x").hasTag(EventTag.none.id))
        assertEquals(listOf(EventTag.none), series("x").tagsOrNoTag())
        // composedName joins title and qualifier with an em dash.
        assertEquals("Yoga — Beginners", yoga.copy(qualifier = "Beginners").composedName)

        val single = series("Single").copy(relation = EventRelation.SingleInstanceVariant)
        yoga.addVariantEvent(single)
        assertEquals(EventRelation.SingleInstanceVariant, single.relation)
        // The variant's parentId is the base's id, which series() sets from the title.
        assertTrue(single.isVariant && single.baseVariantEvent === yoga && single.parentId == "Yoga")
        val inner = series("Warmup")
        yoga.addInnerEvent(inner)
        assertTrue(inner.isInnerEvent && inner.outerEvent === yoga)
        // single links back to yoga as its base; toString prints Warmup in full inside innerEvents
        // but single only as EventSeries(ref=Single). The text is the failure message.
        yoga.innerEvents += single
        val text = yoga.toString()
        assertTrue("innerEvents=[EventSeries(" in text && "EventSeries(ref=Single)" in text, text)
        yoga.removeVariantEvent(single)
        // removeVariantEvent undoes the link on both sides.
        assertTrue(single.relation == EventRelation.Standalone && single.parentId == null && yoga.variantEvents.isEmpty())
    }

    @Test
    fun `J11 an edit lands on its days, and a day keeps what it set itself`() {
        val before = series("Yoga").copy(tags = listOf(t1))
        val after = before.copy(title = "Pilates", tags = listOf(t2)).withTime(LocalTime(10, 0))
        // changedFields reports the fields in the order Title, StartTime, Tags.
        assertEquals(listOf(DeltaField.Title, DeltaField.StartTime, DeltaField.Tags), changedFields(before, after))
        val ownTitle = before.copy(id = "d1", title = "Yoga (special)", tags = listOf(t1, t3))
        val plain = before.copy(id = "d2")
        // A day holds its own value where it differs from the series before the edit.
        assertTrue(ownTitle.holdsOwnValue(DeltaField.Title, before) && !plain.holdsOwnValue(DeltaField.Title, before))
        // keepDaysOwn keeps the day's own title and tag list, takes the new time, and appends the
        // newly added t2.
        val kept = ownTitle.applyingDelta(before, after, keepDaysOwn = true)
        assertEquals("Yoga (special)", kept.title)
        assertEquals(LocalTime(10, 0), kept.time)
        assertEquals(listOf(t1, t3, t2), kept.tags)
        // Without it the new title wins, and the series' removal of t1 takes it off the day's tags
        // too.
        val landed = ownTitle.applyingDelta(before, after)
        assertEquals("Pilates", landed.title)
        assertEquals(listOf(t3, t2), landed.tags)
        // carrying a single field returns the same object when the day keeps its own value.
        assertSame(ownTitle, ownTitle.carrying(DeltaField.Title, before, after, keepDaysOwn = true))
        // Per changed field, the ids of days holding their own value; StartTime is missing because
        // no day set its own.
        assertEquals(listOf(OwnValueCount(DeltaField.Title, setOf("d1")), OwnValueCount(DeltaField.Tags, setOf("d1"))), ownValueCounts(before, after, listOf(ownTitle, plain)))
        // Ids are unioned per field, and a field found in only one list is still listed.
        assertEquals(
            listOf(OwnValueCount(DeltaField.Title, setOf("b")), OwnValueCount(DeltaField.Tags, setOf("a", "c"))),
            combinedCounts(listOf(OwnValueCount(DeltaField.Tags, setOf("a"))), listOf(OwnValueCount(DeltaField.Title, setOf("b")), OwnValueCount(DeltaField.Tags, setOf("c")))),
        )
    }

    @Test
    fun `J11 alerts merge by id, and a day's own change to an alert is kept`() {
        val before = series("Yoga").copy(alerts = alertSet(alert("a", 10), alert("gone", 5)))
        val after = before.copy(alerts = alertSet(alert("a", 20), alert("b", 30)))
        // A day equal to the series takes the new alerts by id even with Alerts in keepOwnFields:
        // a becomes 20, b arrives, "gone" leaves.
        val plain = before.copy(id = "d1").applyingDelta(before, after, keepOwnFields = setOf(DeltaField.Alerts))
        assertEquals(listOf("a" to 20, "b" to 30), plain.alerts.map { it.id to it.timeOffsetMinutes!!.toTotalMinutes() }.sortedBy { it.first })
        val own = before.copy(id = "d2", alerts = alertSet(alert("a", 15), alert("gone", 5)))
        // Keeping the day's own values keeps its 15-minute a and its "gone" alert, while still
        // adding b.
        val merged = own.applyingDelta(before, after, keepDaysOwn = true)
        assertEquals(listOf("a" to 15, "b" to 30, "gone" to 5), merged.alerts.map { it.id to it.timeOffsetMinutes!!.toTotalMinutes() }.sortedBy { it.first })
        // Without keepDaysOwn the day ends up with exactly the series' new alerts.
        assertEquals(listOf("a" to 20, "b" to 30), own.applyingDelta(before, after).alerts.map { it.id to it.timeOffsetMinutes!!.toTotalMinutes() }.sortedBy { it.first })
    }

    @Test
    fun `J13 inherited start, end and duration, and their stored column forms`() {
        val nine = Inheritable.Set(LocalTime(9, 0))
        val ninety = Inheritable.Set(Duration(minutes = 90))
        // Any two of start, end and duration give the third: 09:00 plus 90 minutes ends at 10:30.
        assertEquals(EventHours(nine, Inheritable.Set(LocalTime(10, 30)), ninety), EventHours(start = nine, duration = ninety).resolved())
        // Going back 90 minutes from 01:15 wraps past midnight to 23:45.
        assertEquals(Inheritable.Set(LocalTime(23, 45)), EventHours(end = Inheritable.Set(LocalTime(1, 15)), duration = ninety).resolved().start)
        // 23:00 to 01:00 across midnight gives two hours.
        assertEquals(Inheritable.Set(Duration(hours = 2)), EventHours(Inheritable.Set(LocalTime(23, 0)), Inheritable.Set(LocalTime(1, 0))).resolved().duration)
        val partial = EventHours(start = nine)
        // With one value declared there is nothing to derive, so resolved returns it unchanged.
        assertEquals(partial, partial.resolved())
        assertTrue(!partial.isComplete && partial.declaredCount == 1 && EventHours(start = nine, duration = ninety).isComplete)
        assertEquals(Inheritable.Inherit, Inheritable.of<LocalTime>(null))
        assertEquals("09:00", nine.toColumn())
        // Inherit round-trips through both column forms: times as "HH:mm" text and durations as
        // whole minutes.
        assertEquals(Inheritable.Inherit, Inheritable.Inherit.toColumn().toInheritableTime())
        assertEquals(nine, "09:00".toInheritableTime())
        assertEquals(90, ninety.toColumnMinutes())
        assertEquals(Inheritable.Inherit, Inheritable.Inherit.toColumnMinutes().toInheritableDuration())
        assertEquals(ninety, 90.toInheritableDuration())
        assertNull(Inheritable.Inherit.valueOrNull)
        assertEquals(LocalTime(8, 0), Inheritable.Inherit.orElse(LocalTime(8, 0)))
    }
}
