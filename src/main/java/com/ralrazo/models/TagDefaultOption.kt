package com.ralrazo.models

/** One way a default could be resolved, and the tags that drive it. */
data class TagDefaultOption(
    val value: Any,
    val tags: List<EventTag>,
)
