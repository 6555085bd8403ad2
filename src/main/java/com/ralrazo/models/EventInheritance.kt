package com.ralrazo.models

/** Sentinel string meaning "inherit this field". */
const val INHERIT: String = "{{{inherit}}}"

/** Sentinel integer meaning "inherit this field". */
const val INHERIT_INT: Int = -1

/** Reserved tag id meaning "inherit the tags". */
const val INHERIT_TAG_ID: String = "inherit"

/** Reserved tag id meaning "no tag". */
const val NO_TAG_ID: String = "no_tag"
