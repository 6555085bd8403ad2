package com.ralrazo.models

/** A named grouping for tasks. [inheritedFrom] non-null means the group is inherited rather
 *  than owned here. */
data class TaskGroup(
    val id: String,
    val name: String,
    val inheritedFrom: String? = null,
)
