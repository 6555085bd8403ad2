package com.ralrazo.models

/**
 * How an event has been answered from your own calendar's point of view.
 */
enum class EventResponse {
    /**
     * Only these two answers exist. No value stands for accepting.
     */
    HIDDEN,
    DECLINED,
}
