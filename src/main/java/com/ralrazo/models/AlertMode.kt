package com.ralrazo.models

// A per-device delivery mode for a reminder.
enum class AlertMode {
  /**
   * encode drops OFF entries and typeFor skips them.
   */
  OFF, // no alert for this device
  ALARM,
  NOTIFICATION,
}
