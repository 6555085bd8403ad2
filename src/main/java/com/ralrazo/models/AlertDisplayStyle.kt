/*
 * Enumerates three named display styles for alerts, with no behavior of their own.
 */
package com.ralrazo.models

enum class AlertDisplayStyle {
  STANDARD,
  STATIC,
  COUNTDOWN,
}
