package com.ralrazo.models

/** What the alert is — the ringing mechanism (see [AlertAction] for what it does). */
enum class EventAlertType { ALARM, NOTIFICATION }
