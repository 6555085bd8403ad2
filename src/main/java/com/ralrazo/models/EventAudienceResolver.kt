package com.ralrazo.models

/**
 * Resolves runtime [EventAudience] values while preserving the trigger invariant:
 * a child event can never become visible to a member who cannot see its effective parent.
 */
object EventAudienceResolver {
    fun effectiveForBase(audience: EventAudience): Set<String> = when (audience) {
        // A base event has no parent to inherit from, so Inherit resolves to nobody.
        EventAudience.Inherit -> emptySet()
        is EventAudience.Members -> audience.memberIds
    }

    fun effectiveForChild(
        childAudience: EventAudience,
        parentEffective: Set<String>,
    ): Set<String> = when (childAudience) {
        EventAudience.Inherit -> parentEffective
        is EventAudience.Members -> childAudience.memberIds intersect parentEffective
    }

    fun outcomeFor(
        memberId: String,
        effectiveAudience: Set<String>,
        publishAsBusy: Boolean,
    ): AudienceOutcome = when {
        // Visibility wins; Busy applies only to members outside the audience.
        memberId in effectiveAudience -> AudienceOutcome.Visible
        publishAsBusy -> AudienceOutcome.Busy
        else -> AudienceOutcome.Hidden
    }
}
