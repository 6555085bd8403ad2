package com.ralrazo.models

/**
 * How this event relates to others on the calendar. [GroupBase] is the declaration-only
 * "never occurs" parent of a family.
 */
enum class EventRelation {
    Standalone,
    Variant,
    SingleInstanceVariant,
    InnerEvent,
    Continuation,
    /**
     * This is the only relation for which neverOccurs is true.
     */
    GroupBase,
}
