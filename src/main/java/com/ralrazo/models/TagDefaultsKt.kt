@file:JvmName("TagDefaultsKt")

package com.ralrazo.models

/** All members excluded by the union of [tags]. */
fun excludedByTags(tags: List<EventTag>): Set<String> =
    buildSet { tags.forEach { addAll(it.defaults.excludedMembers) } }
