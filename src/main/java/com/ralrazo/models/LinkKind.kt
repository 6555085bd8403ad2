package com.ralrazo.models

/** What a meeting link is. */
enum class LinkKind(val meetingName: String?) {
    TEAMS("Teams Meeting"),
    ZOOM("Zoom Meeting"),
    MEET("Google Meet"),
    OTHER(null);

    /**
     * OTHER is the only kind with no meeting name, so never a meeting.
     */
    val isMeeting get() = meetingName != null
}
