package com.ralrazo.models

/**
 * What an event-variant rule does to the event it applies to: it either
 * defines the relevant properties itself, overriding any outer rule, or only
 * narrows a property an outer rule already set.
 */
enum class VariantRuleScope {
    /** Defines the main event's properties itself, overriding any outer rule. */
    REPLACE,

    /** Restricts — never overrides — what an outer rule already set. */
    INTERSECT
}
