package com.ralrazo.models

/**
 * How a viewer sees one event: [Visible] shows it in full, [Busy] as an anonymous block,
 * [Hidden] not at all.
 */
enum class AudienceOutcome {
    /**
     * Declared from most to least revealing, so ordinals follow that order.
     */
    Visible,
    Busy,
    Hidden,
}
