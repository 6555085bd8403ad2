/*
 * Checks RuleLoopFinder, which looks for reference loops that an edited series would close among
 * the stored ones. The same file also covers its reach and selector helpers, the renaming of
 * followers, UnseenReferenceFinder, and the extensions that match selectors to series. Fixtures: A
 * refers to B, B repeats on Saturdays, and bBack is B edited to also refer to A, closing a
 * two-series loop. No shared state is touched, so the class needs no base.
 */
package com.ralrazo.data

import com.example.cal.SelectorRef
import com.ralrazo.categories.toSelectorName
import com.ralrazo.day
import com.ralrazo.models.EventRelation
import com.ralrazo.models.EventTag
import com.ralrazo.series
import com.ralrazo.ui.colours.Colour
import kotlinx.datetime.LocalTime
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RuleLoopFinderTest {
    private val a = series("A", "Event(B)")
    private val b = series("B", "Sat")
    private val stored = listOf(a, b)
    private val bBack = b.copy(dslRule = "Sat, Event(A)")

    @Test
    fun `J03 a changed rule that leads back to itself is found with its links`() {
        val loop = assertNotNull(RuleLoopFinder.loopThrough(bBack, stored))
        // The links start at the edited series, and each carries the clause that leads on to the
        // next.
        assertEquals(listOf("B", "A"), loop.links.map { it.series.id })
        assertEquals(listOf("Event(A)", "Event(B)"), loop.links.map { it.clause })
        assertEquals(bBack, loop.first)
        assertNotNull(RuleLoopFinder.standingLoopThrough(bBack, stored))
        assertEquals(listOf(a, bBack), RuleLoopFinder.loopGroups(listOf(a), listOf(a, bBack)).shared(a, bBack))
        // Against the unedited B there is no loop, so A and B share no group.
        assertNull(RuleLoopFinder.loopGroups(listOf(a), stored).shared(a, b))
        val c = series("C", "Event(A)")
        val aToC = a.copy(dslRule = "Event(C)")
        assertEquals(listOf(c, aToC), RuleLoopFinder.loopGroups(listOf(c), listOf(aToC)).shared(c, aToC))
        val renamed = bBack.copy(title = "Z")
        // Event(B) matches by title, so renaming B to Z breaks the link and with it the loop.
        assertNull(RuleLoopFinder.loopGroups(listOf(renamed), listOf(a, bBack)).shared(a, renamed))
    }

    @Test
    fun `J03 only drawn series whose reach may change are walked`() {
        assertNull(RuleLoopFinder.loopThroughAny(listOf(b.copy(dslRule = "Sun")), stored))
        // Draft series are not walked.
        assertNull(RuleLoopFinder.loopThrough(bBack.copy(draft = true), stored))
        // When the stored copy already has the same rule, loopThrough reports nothing, whereas
        // standingLoopThrough above still finds the loop.
        assertNull(RuleLoopFinder.loopThrough(bBack, listOf(a, bBack)))
        assertTrue(RuleLoopFinder.mayChangeReach(b, b.copy(title = "C")))
        assertTrue(RuleLoopFinder.mayChangeReach(b, b.copy(draft = true)))
        // A title or draft change may change what references reach, while a qualifier change does
        // not.
        assertFalse(RuleLoopFinder.mayChangeReach(b, b.copy(qualifier = "x")))
        assertTrue(RuleLoopFinder.hasReferences(a))
        assertFalse(RuleLoopFinder.hasReferences(b))
        // A negated selector is still collected as a reference.
        assertEquals(setOf(SelectorRef(SelectorRef.Kind.TAG, "Work")), RuleLoopFinder.selectorsIn("!Tag(Work)", day("2025-03-03"), LocalTime(9, 0)))
        // An unfinished clause yields no selectors rather than an error.
        assertEquals(emptySet(), RuleLoopFinder.selectorsIn("Event(", day("2025-03-03"), LocalTime(9, 0)))
    }

    @Test
    fun `J03 followers that matched the old title take the new one`() {
        val base = series("Yoga")
        val same = series("V1").copy(title = "Yoga", parentId = "Yoga", relation = EventRelation.Variant)
        val own = series("V2").copy(title = "Yoga II", parentId = "Yoga", relation = EventRelation.Variant)
        val inner = series("V3").copy(title = "Yoga", parentId = "Yoga", relation = EventRelation.InnerEvent)
        val renamed = base.copy(title = "Pilates")
        // Renaming Yoga to Pilates carries V1 along, because V1 is a variant with the old title.
        // V2 has its own title and V3 is an inner event, so both are left out.
        val result = RuleLoopFinder.withFollowers(listOf(renamed), listOf(base, same, own, inner))
        assertEquals(listOf("Pilates", "Pilates"), result.map { it.title })
        assertEquals(listOf("Yoga", "V1"), result.map { it.id })
    }

    @Test
    fun `J03 a reference only other owners' series satisfy is unseen`() {
        val tennis = series("Tennis").copy(ownerId = "bob")
        val mine = series("Mine", "Mon, Event(Tennis)")
        val unseen = UnseenReferenceFinder.unseenIn(listOf(mine), listOf(tennis)).single()
        assertEquals("Event(Tennis)", unseen.clause)
        assertEquals(listOf(tennis), unseen.theirs)
        // Once one of the user's own series is titled Tennis, nothing is reported as unseen.
        assertEquals(emptyList(), UnseenReferenceFinder.unseenIn(listOf(mine), listOf(tennis, series("Tennis"), mine)))
    }

    @Test
    fun `J31 selector names and the series a selector reaches`() {
        // Punctuation is dropped and each word is capitalised into one name.
        assertEquals("NewYearsEve", "new-year's eve".toSelectorName())
        val work = EventTag.fixed("t1", "school-trip", Colour(1, 2, 3))
        val party = series("p").copy(title = "Office Party", slug = "do", tags = listOf(work))
        val theirs = party.copy(id = "q", ownerId = "bob")
        val all = listOf(party, theirs, party.copy(id = "r", draft = true), party.copy(id = "s", relation = EventRelation.GroupBase))
        // A title in selector form or the slug both match. Another owner's copy, a draft and a
        // group base are excluded.
        assertEquals(listOf(party), all.matchingEvent("OfficeParty"))
        assertEquals(listOf(party), all.matchingEvent("Do"))
        assertEquals(listOf(theirs), all.carryingTag("SchoolTrip", "bob"))
        // Without an owner, only the user's own drawn series are reached.
        assertEquals(listOf(party), all.reachedBy(SelectorRef(SelectorRef.Kind.TAG, "SchoolTrip")))
        assertTrue(party.isDrawn() && party.isReachableFrom(null) && !party.isReachableFrom("bob"))
    }
}
