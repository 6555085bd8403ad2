@file:JvmName("EventRelationKt")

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

/** Whether this is the declaration-only "never occurs" group base. */
val EventRelation.neverOccurs: Boolean get() = this == EventRelation.GroupBase

/** Whether this is a variant, plain or single-instance. */
fun EventRelation.isAnyVariant(): Boolean =
    this == EventRelation.Variant || this == EventRelation.SingleInstanceVariant

/** Whether this lists as a peer variant: plain variants only, not single-instance ones. */
val EventRelation.listsAsAPeerVariant: Boolean get() = this == EventRelation.Variant
