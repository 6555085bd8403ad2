package com.ralrazo.models

/**
 * A default alert and the kind of events it applies to.
 */
data class DefaultAlert(
    val alert: EventAlert,
    val scope: DefaultAlertScope
)
