package com.ralrazo.models

/**
 * Who can see an event when sharing is active.
 */
sealed interface EventAudience {
    /** Inherit from the parent in the trigger graph. */
    data object Inherit : EventAudience

    /** Concrete member IDs. */
    data class Members(val memberIds: Set<String>) : EventAudience

    /**
     * everyone() over only the device's own member equals None, since Members compares by its set.
     */
    companion object {
        /** Nobody: an empty member set. */
        val None: EventAudience = Members(emptySet())

        /** Every member except this device's own. */
        fun everyone(members: Collection<SharingMember>): EventAudience =
            Members(members.filterNot { it.isSelf }.mapTo(LinkedHashSet()) { it.memberId })
    }
}
