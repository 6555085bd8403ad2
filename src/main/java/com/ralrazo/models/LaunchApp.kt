package com.ralrazo.models

/** An installed app: its package name and label. */
data class LaunchApp(val packageName: String, val label: String)
