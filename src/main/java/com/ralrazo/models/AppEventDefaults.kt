package com.ralrazo.models

import com.ralrazo.data_classes.Duration

/**
 * By default this holds one enabled countdown for timed events, fired 15 minutes before the start.
 */
data class AppEventDefaults(val alerts: List<DefaultAlert> = listOf(builtInCountdown())) {
    companion object {
        const val DEFAULT_COUNTDOWN_LEAD_MINUTES: Int = 15
        /**
         * builtInCountdown always uses this fixed id, whatever its lead or enabled state.
         */
        const val COUNTDOWN_ALERT_ID = "app-default-countdown"

        fun builtInCountdown(
            leadMinutes: Int = DEFAULT_COUNTDOWN_LEAD_MINUTES,
            enabled: Boolean = true
        ) = DefaultAlert(
            alert = EventAlert(
                id = COUNTDOWN_ALERT_ID,
                "",
                type = EventAlertType.NOTIFICATION,
                triggerType = NotificationTriggerType.BEFORE_EVENT,
                timeOffsetMinutes = Duration(minutes = leadMinutes),
                displayStyle = AlertDisplayStyle.COUNTDOWN,
                enabled = enabled
            ),
            scope = DefaultAlertScope.TimedEvents
        )

        /** Builds defaults holding only the built-in countdown alert. */
        fun fromCountdown(enabled: Boolean, leadMinutes: Int) = AppEventDefaults(
            alerts = listOf(builtInCountdown(leadMinutes, enabled))
        )
    }
}
