/*
 * Names the four calendar views: month, week, day and events.
 */
package com.ralrazo.models

enum class CalendarView {
    MONTH, WEEK, DAY, EVENTS
}
