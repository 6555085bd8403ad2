package com.ralrazo.models

/**
 * One view axis of an event-like item's visibility ([Event] / [EventSeries]).
 * - [INHERIT] follows the item's parent — the nearest ancestor with an
 *   explicit (non-INHERIT) setting on the same axis — and resolves to
 *   VISIBLE at the root or where the whole chain is INHERIT.
 * - [VISIBLE] pins the item visible in this view, overriding any hidden parent.
 * - [HIDDEN] hides the item in this view.
 */
enum class Visibility { INHERIT, VISIBLE, HIDDEN }
