package com.ralrazo.models

/** Every link that has not been dismissed. */
val List<EventLink>.visible: List<EventLink> get() = filterNot { it.dismissed }
