/*
 * Checks four areas of event data: per-view visibility resolved through a parent or base, audience
 * and sharing limits, finding and merging links from event text, and the tasks shown on one
 * occurrence. Visibility and audience resolve a child's inherited settings against a parent. Links
 * pass from LinkFinder, which extracts, normalises and classifies addresses, into EventLinks,
 * which merges them with the event's stored links by address. Alert action labels and task
 * filtering follow from the same stored data.
 */
package com.ralrazo.models

import com.example.cal.RuleOutput
import com.ralrazo.data_classes.minutes
import com.ralrazo.day
import com.ralrazo.series
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class SharingAndLinksTest {
    @Test
    fun `J14 visibility per view through parents`() {
        val root = series("Root").copy(visibility = ViewVisibility.ALL_VISIBLE.with(CalendarView.WEEK, Visibility.HIDDEN))
        val child = series("Child").copy(visibility = ViewVisibility.ALL_INHERIT.with(CalendarView.DAY, Visibility.HIDDEN))
        root.addInnerEvent(child)
        // An inner event takes its visibility parent from its outer event.
        assertSame(root, child.parentForVisibility())
        // Each view resolves in entry order: the child's own HIDDEN day and the root's HIDDEN week
        // give false, the rest true.
        assertEquals(listOf(true, false, false, true), CalendarView.entries.map { child.resolveVisibility(it) })
        val base = series("Base").copy(visibility = ViewVisibility.ALL_VISIBLE)
        base.addVariantEvent(child)
        // Made a variant of Base, the child takes Base as its visibility parent, so the week view
        // shows again.
        assertSame(base, child.parentForVisibility())
        assertTrue(child.resolveVisibility(CalendarView.WEEK))
        val parent = ViewVisibility(month = Visibility.INHERIT, week = Visibility.HIDDEN)
        // The child keeps its own hidden day and takes the hidden week from the parent.
        assertEquals(ViewVisibility(week = Visibility.HIDDEN, day = Visibility.HIDDEN), child.visibility.settledAgainst(parent))
        assertEquals(Visibility.HIDDEN, child.visibility.get(CalendarView.DAY))
        assertEquals(CalendarView.entries.toList(), ViewVisibility.ALL_INHERIT.all().map { it.first })
    }

    @Test
    fun `J15 audience and sharing`() {
        // An inherited audience on a base resolves to nobody in particular.
        assertEquals(emptySet(), EventAudienceResolver.effectiveForBase(EventAudience.Inherit))
        val parent = EventAudienceResolver.effectiveForBase(EventAudience.Members(setOf("a", "b")))
        // A child's members are limited to the parent's, and an inherited child takes the parent's
        // set.
        assertEquals(setOf("b"), EventAudienceResolver.effectiveForChild(EventAudience.Members(setOf("b", "c")), parent))
        assertEquals(parent, EventAudienceResolver.effectiveForChild(EventAudience.Inherit, parent))
        assertEquals(AudienceOutcome.Visible, EventAudienceResolver.outcomeFor("a", parent, publishAsBusy = true))
        // Outside the audience an event shows as busy only when publishAsBusy is set; otherwise it
        // is hidden.
        assertEquals(AudienceOutcome.Busy, EventAudienceResolver.outcomeFor("z", parent, publishAsBusy = true))
        assertEquals(AudienceOutcome.Hidden, EventAudienceResolver.outcomeFor("z", parent, publishAsBusy = false))
        val members = listOf(SharingMember("me", "Me", "c1", isSelf = true), SharingMember("a", "Ann", "c2"))
        // everyone leaves out the member marked isSelf.
        assertEquals(EventAudience.Members(setOf("a")), EventAudience.everyone(members))
        val shared = series("Party").copy(audience = EventAudience.Members(setOf("a", "b")), onCalendarOf = setOf("a", "c"), editableBy = setOf("b"))
        // onCalendarOf and editableBy are cut down to audience members.
        val within = EventSharing.withinAudience(shared)
        assertEquals(setOf("a"), within.onCalendarOf)
        assertEquals(setOf("b"), within.editableBy)
        // Already within the audience, or owned by someone else, the event comes back as the same
        // object.
        assertSame(within, EventSharing.withinAudience(within))
        val theirs = shared.copy(ownerId = "bob")
        assertSame(theirs, EventSharing.withinAudience(theirs))
    }

    @Test
    fun `J16 links are found, normalised and typed`() {
        val found = LinkFinder.find(
            description = "Join https://zoom.us/j/123?pwd=x&amp;a=b. or <http://example.org/x>",
            location = "(https://Example.com/Place)",
            url = "https://example.com/place",
            conferenceUrls = listOf("HTTPS://teams.microsoft.com/l/meetup-join/xyz"),
        )
        // Order is conference, URL, then description links. The location link, which matches the
        // URL once the host is lowercased, appears only once, as URL. The &amp; entity, the
        // trailing period and the angle brackets are removed, and the scheme is lowercased.
        assertEquals(
            listOf(
                LinkFinder.Found("https://teams.microsoft.com/l/meetup-join/xyz", LinkKind.TEAMS, LinkSource.CONFERENCE),
                LinkFinder.Found("https://example.com/place", LinkKind.OTHER, LinkSource.URL),
                LinkFinder.Found("https://zoom.us/j/123?pwd=x&a=b", LinkKind.ZOOM, LinkSource.DESCRIPTION),
                LinkFinder.Found("http://example.org/x", LinkKind.OTHER, LinkSource.DESCRIPTION),
            ),
            found,
        )
        assertEquals(listOf("https://a.com/x?y=1&z=2"), LinkFinder.addressesIn("see https://a.com/x?y=1&amp;z=2 now"))
        assertEquals("https://meet.google.com/abc-defg-hij", LinkFinder.normalise("meet.google.com/abc-defg-hij"))
        // A link-protection redirect is unwrapped to the address in its url parameter.
        assertEquals("https://zoom.us/j/9", LinkFinder.normalise("https://eur01.safelinks.protection.outlook.com/?url=https%3A%2F%2Fzoom.us%2Fj%2F9&data=x"))
        // Mail links and localhost are rejected.
        assertNull(LinkFinder.normalise("mailto:a@b.co"))
        assertNull(LinkFinder.normalise("https://localhost/x"))
        assertEquals(LinkKind.MEET, LinkFinder.classify("https://meet.google.com/abc-defg-hij"))
        // The host alone does not decide the kind; a page off the meeting path is OTHER.
        assertEquals(LinkKind.OTHER, LinkFinder.classify("https://zoom.us/pricing"))
        assertEquals("example.com", LinkFinder.defaultTitle("https://www.example.com/x"))
        // The host drops user info and port and is lowercased.
        assertEquals("host.com", LinkFinder.hostOf("https://user@Host.com:8080/x"))
    }

    @Test
    fun `J16 found links merge with the event's own, and are removed or struck`() {
        val origin = "description"
        val mine = EventLink("u", "https://example.com/a", LinkKind.OTHER, "Mine")
        val gone = EventLink("f1", "https://old.com", LinkKind.OTHER, "old.com", LinkSource.DESCRIPTION, origin)
        val struck = EventLink("f2", "https://struck.com", LinkKind.OTHER, "struck.com", LinkSource.DESCRIPTION, origin, dismissed = true)
        val kept = EventLink("f3", "https://zoom.us/j/1", LinkKind.OTHER, "My call", LinkSource.DESCRIPTION, origin)
        val found = listOf("https://ZOOM.us/j/1", "https://example.com/a", "https://struck.com", "https://new.com")
            .map { LinkFinder.Found(it, LinkFinder.classify(it), LinkSource.LOCATION) }
        // The lambda supplies ids for new links only.
        val merged = EventLinks.mergeFound(listOf(mine, gone, struck, kept), found, origin) { "n1" }
        // The user's link stays and is not duplicated by the matching find, f1 is dropped because
        // it is no longer found, the dismissed f2 stays, and one new link is added.
        assertEquals(listOf("u", "f2", "f3", "n1"), merged.map { it.id })
        // A re-found link takes the new kind and source but keeps its own title.
        assertEquals(kept.copy(kind = LinkKind.ZOOM, source = LinkSource.LOCATION), merged[2])
        // A new link is titled by its host and records the origin field.
        assertEquals(EventLink("n1", "https://new.com", LinkKind.OTHER, "new.com", LinkSource.LOCATION, origin), merged[3])
        assertEquals(listOf("u", "f3", "n1"), merged.visible.map { it.id })
        // Removing a user link deletes it, while removing a found link only marks it dismissed, so
        // it does not come back on the next merge.
        assertEquals(listOf("f2", "f3", "n1"), EventLinks.remove(merged, "u").map { it.id })
        assertTrue(EventLinks.remove(merged, "f3")[2].dismissed)
        // A blank title falls back to the kind's name; text that is not a link gives null.
        assertEquals(EventLink("t", "https://meet.google.com/abc-defg-hij", LinkKind.MEET, "Google Meet"), EventLinks.typed("meet.google.com/abc-defg-hij", "  ", "t"))
        assertNull(EventLinks.typed("not a link", "x", "t"))
    }

    @Test
    fun `J16 alert actions' labels`() {
        val meet = AlertAction.OpenLink.of(EventLink("l", "https://meet.google.com/abc-defg-hij", LinkKind.MEET, ""))
        assertEquals("Google Meet", meet.label)
        // verbLabel adds "Join" for a meeting link, but a non-blank title is used trimmed instead.
        assertEquals("Join Google Meet", meet.verbLabel)
        assertEquals("join call", meet.copy(title = " join call").verbLabel)
        assertEquals("Open Joiner", AlertAction.OpenLink("https://a.com", LinkKind.OTHER, "Joiner").verbLabel)
        assertEquals("123", AlertAction.Call("123").displayName)
        // A call shows its name if given, else the number.
        assertEquals("Bob", AlertAction.Call("123", "Bob").displayName)
    }

    @Test
    fun `J17 tasks on an occurrence`() {
        val tenth = RuleOutput(day("2025-03-10"))
        val seventeenth = RuleOutput(day("2025-03-17"))
        val ping = EventAlert("a", type = EventAlertType.NOTIFICATION, triggerType = NotificationTriggerType.BEFORE_EVENT, timeOffsetMinutes = 5.minutes())
        val tasks = EventTasks(
            tasks = listOf(
                EventTask("a", "Pack"),
                EventTask("b", "Only on the 17th", occurrence = seventeenth),
                EventTask("h", "Hidden", hidden = true, alert = ping),
                EventTask("i", "Inherited", inheritedFrom = "base", alert = ping),
            ),
            groups = listOf(TaskGroup("g", "Mine"), TaskGroup("g2", "Theirs", inheritedFrom = "base")),
        )
        // On the first day: the task without an occurrence and the inherited one show, the other
        // day's task and the hidden one do not.
        assertEquals(listOf("a", "i"), tasks.on(tenth).map { it.id })
        // Ticks count only for tasks shown that day, and a list with nothing shown is never all
        // ticked.
        assertTrue(tasks.allTickedOn(tenth, setOf("a", "i", "b")))
        assertFalse(tasks.allTickedOn(tenth, setOf("a", "b")))
        assertFalse(EventTasks(listOf(EventTask("h", "Hidden", hidden = true))).allTickedOn(tenth, setOf("h")))
        // Hidden tasks are left out of withAlerts.
        assertEquals(listOf("i"), tasks.withAlerts.map { it.id })
        // own drops inherited tasks and groups.
        assertEquals(listOf("a", "b", "h"), tasks.own.tasks.map { it.id })
        assertEquals(listOf("g"), tasks.own.groups.map { it.id })
        assertTrue(tasks.tasks[1].showsOn(seventeenth) && !tasks.tasks[1].showsOn(tenth))
    }
}
