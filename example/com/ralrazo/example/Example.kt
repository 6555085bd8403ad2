/*
 * Builds two London-zoned series and prints what the library derives for each. Football repeats on
 * Saturdays. Pizza's rule "Event(Football)" takes its dates from Football, and Pizza carries a
 * 30-minute before-event notification. The list of both series is installed as
 * CoreRuleOccurrenceExpander.categoryDateProvider before any dates are read, so the Event
 * reference can be looked up among them. For each series, the loop prints its March 2025 dates,
 * its closest future instance after a fixed moment, and its next notification or "none".
 */
package com.ralrazo.example

import com.example.cal.CategoryDateProvider
import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.ralrazo.data.EmptyCategoryDateProvider
import com.ralrazo.data.SelectorSeriesSource
import com.ralrazo.data_classes.hours
import com.ralrazo.data_classes.minutes
import com.ralrazo.data_classes.plusDuration
import com.ralrazo.models.DateTimeAnchor
import com.ralrazo.models.EventAlert
import com.ralrazo.models.EventAlertType
import com.ralrazo.models.EventSeries
import com.ralrazo.models.NotificationTriggerType
import com.ralrazo.models.closestFutureInstance
import com.ralrazo.models.emptyAlertSet
import com.ralrazo.models.nextNotification
import com.ralrazo.models.units.Month
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone

/** The caller's stored series, handed to the rule expander as a provider that is also their source. */
class StoredSeries(private val series: List<EventSeries>) :
    CategoryDateProvider by EmptyCategoryDateProvider, SelectorSeriesSource {
    /**
     * The series lookup answers from exactly the list given at construction, while category
     * lookups fall through to the delegated empty provider.
     */
    override fun allSeries(): List<EventSeries> = series
}

/** A caller's part: two series, one following the other, and what the library says of them. */
fun main() {
    // The same zone is used for the anchors' zone id and for the notification query, so both
    // agree.
    val zone = TimeZone.of("Europe/London")
    // The end anchor is one hour after the start on the same date: 10:00 gives 11:00 and 13:00
    // gives 14:00.
    fun series(title: String, rule: String, start: LocalDate, time: LocalTime) = EventSeries(
        id = title,
        title = title,
        startAnchor = DateTimeAnchor.floating(start, time, zone.id),
        endAnchor = DateTimeAnchor.floating(start, time.plusDuration(1.hours()).time, zone.id),
        startDate = start,
        dslRule = rule,
    )

    val football = series("Football", "Sat", LocalDate(2025, 3, 1), LocalTime(10, 0))
    val orderPizza = EventAlert(
        id = "order",
        title = "Order the pizza",
        type = EventAlertType.NOTIFICATION,
        triggerType = NotificationTriggerType.BEFORE_EVENT,
        timeOffsetMinutes = 30.minutes(),
    )
    // Pizza starts the same day as Football but at 13:00. The alert set is built empty and then
    // filled, because the copy replaces any alerts the constructor gave.
    val pizza = series("Pizza", "Event(Football)", LocalDate(2025, 3, 1), LocalTime(13, 0))
        .copy(alerts = emptyAlertSet().apply { add(orderPizza) })
    val all = listOf(football, pizza)
    // This is global state on the expander, and it has to be set before the loop asks for Pizza's
    // dates.
    CoreRuleOccurrenceExpander.categoryDateProvider = StoredSeries(all)

    val march = Month(3, 2025)
    // A fixed moment keeps the output repeatable. 10 March 2025 is a Monday, so the first Saturday
    // after it is 15 March.
    val now = LocalDateTime(2025, 3, 10, 12, 0)
    for (event in all) {
        println("${event.title} in ${march.title()}: ${event.datesInMonth(march).joinToString()}")
        println("  next after $now: ${event.closestFutureInstance(now)}")
        println("  next alert: ${event.nextNotification(now, zone) ?: "none"}")
    }
}
