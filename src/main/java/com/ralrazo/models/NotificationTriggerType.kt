package com.ralrazo.models

/** How an alert is tied to the event. */
enum class NotificationTriggerType { BEFORE_EVENT, DURING_EVENT_AFTER_EVENT_STARTS, DURING_EVENT_BEFORE_EVENT_ENDS, AFTER_EVENT  }
