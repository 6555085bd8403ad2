package com.ralrazo.models

import com.example.cal.RuleOutput
import kotlin.time.Instant

// A trigger resolved to a concrete moment.
internal data class AlertTrigger(val alert: EventAlert, val triggerAt: Instant, val at: RuleOutput)
