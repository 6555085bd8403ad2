package com.ralrazo.models

/** The kinds of calendar entry. */
enum class CalendarItemKind { Event, Reminder, Deadline, TimePeriod }
