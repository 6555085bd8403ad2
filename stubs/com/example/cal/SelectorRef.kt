// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal

/** A reference a clause makes to other series: `Event(name)` or `Tag(name)`. */
data class SelectorRef(val kind: Kind, val name: String) {
    /** What the reference names. */
    enum class Kind { EVENT, TAG }
}
