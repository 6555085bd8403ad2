package com.ralrazo.models

/** A task completion: task [taskId] ticked as done at [occurrence]. */
data class TaskTick(val taskId: String, val occurrence: OccurrenceKey)
