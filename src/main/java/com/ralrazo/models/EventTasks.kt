package com.ralrazo.models

import com.example.cal.RuleOutput

/**
 * An event's tasks and task groups.
 *
 * [completesItem] is the event's "done ticks the item off this list" toggle.
 */
data class EventTasks(
    val tasks: List<EventTask> = emptyList(),
    val groups: List<TaskGroup> = emptyList(),
    val completesItem: Boolean = false,
) {
    /**
     * Counts every task, hidden and inherited ones included, so an event with only hidden tasks is
     * not empty.
     */
    val isEmpty: Boolean get() = tasks.isEmpty()

    /** The tasks checklist-eligible on the occurrence at [at]. */
    fun on(at: RuleOutput): List<EventTask> = tasks.filter { it.showsOn(at) }

    /**
     * Whether checklist-eligible tasks exist on [at] and all are ticked.
     * Hidden tasks don't count either way.
     */
    fun allTickedOn(at: RuleOutput, ticked: Set<String>): Boolean {
        val showing = on(at)
        // An occurrence with no eligible tasks is never all ticked, so an empty checklist never
        // reports done. Ticked ids of tasks not showing are ignored.
        return showing.isNotEmpty() && showing.all { it.id in ticked }
    }

    /** Tasks with an enabled alert, hidden ones excluded. */
    val withAlerts: List<EventTask>
        get() = tasks.filter { !it.hidden && it.alert?.enabled == true }

    /** This event's own tasks and groups, without anything it merely inherits. */
    val own: EventTasks
        get() = copy(
            tasks = tasks.filter { !it.isInherited },
            groups = groups.filter { it.inheritedFrom == null },
        )
}
