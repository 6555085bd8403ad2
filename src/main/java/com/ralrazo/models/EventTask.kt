package com.ralrazo.models

import com.example.cal.RuleOutput

/**
 * One task on an event.
 *
 * [occurrence] pins it to one occurrence of the event: a task only shows on
 * the occurrence equal to it.
 *
 * [hidden] tasks never show on any occurrence.
 *
 * [inheritedFrom] records where a task was inherited from; null for the
 * event's own tasks.
 *
 * [alert] is the task's optional alert.
 */
data class EventTask(
    val id: String,
    val name: String,
    val groupId: String? = null,
    val occurrence: RuleOutput? = null,
    val alert: EventAlert? = null,
    val inheritedFrom: String? = null,
    val hidden: Boolean = false,
) {
    /**
     * Any non-null inheritedFrom counts as inherited, and EventTasks.own drops exactly these
     * tasks.
     */
    val isInherited: Boolean get() = inheritedFrom != null

    /** Whether this task is checklist-eligible on the occurrence at [at]. */
    fun showsOn(at: RuleOutput): Boolean = !hidden && (occurrence == null || occurrence == at)
}
