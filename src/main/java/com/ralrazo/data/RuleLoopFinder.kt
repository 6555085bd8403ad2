package com.ralrazo.data

import com.ralrazo.models.EventRelation
import com.ralrazo.models.EventSeries
import com.ralrazo.models.time
import com.example.cal.RuleClock
import com.example.cal.RuleFactory
import com.example.cal.SelectorRef
import com.example.cal.rules.utils.splitTopLevel
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone

/**
 * Finds rules that lead back to themselves:
 * a drawn rule whose clause references a category fed by a drawn rule that,
 * in turn, leads back to it — possibly through several categories.
 *
 * Category names do not say what the time means, so the search walks
 * *candidate* chains through every series a selector may reach.
 *
 * Only drawn rules take part.
 */
object RuleLoopFinder {

    /**
     * Loops reachable from [changed] through [stored]; [changed] replaces any
     * stored series with the same id and may itself be new.
     */
    fun loopThrough(changed: EventSeries, stored: List<EventSeries>): RuleLoop? =
        loopThroughAny(listOf(changed), stored)

    /**
     * As [loopThrough], from any number of series at once.
     *
     * Only a drawn series can open a loop, and one whose draw-relevant fields are
     * untouched cannot have gained a candidate reach either, so the walk skips
     * the series the change did not alter.
     */
    fun loopThroughAny(changed: List<EventSeries>, stored: List<EventSeries>): RuleLoop? {
        val changedIds = changed.mapTo(mutableSetOf()) { it.id }
        val storedById = stored.associateBy { it.id }
        // Changed versions replace stored ones with the same id; new series are simply added.
        val all = stored.filterNot { it.id in changedIds } + changed
        for (series in changed) {
            if (!series.isDrawn() || !mayChangeReach(storedById[series.id], series)) continue
            // Only a loop stops the scan; a series that finds none lets the next changed series be
            // tried.
            return Walk(all, series).run() ?: continue
        }
        return null
    }

    /** A loop through [series] itself, ignoring its currently stored version. */
    fun standingLoopThrough(series: EventSeries, stored: List<EventSeries>): RuleLoop? =
        if (series.isDrawn() && hasReferences(series)) {
            Walk(stored.filterNot { it.id == series.id } + series, series).run()
        } else null

    /** Whether any clause of [series] references a selector at all. */
    fun hasReferences(series: EventSeries): Boolean =
        series.dslRule.splitTopLevel().any { selectorsIn(it.trim(), series).isNotEmpty() }

    /**
     * Could [after] reference something different than [before] did? Only the
     * fields that decide what [Walk] reads can change its candidates: the
     * clauses, the title, slug and tags, the owner, and whether the
     * series must draw at all.
     */
    fun mayChangeReach(before: EventSeries?, after: EventSeries): Boolean =
        before == null ||
            before.dslRule != after.dslRule ||
            before.title != after.title ||
            before.slug != after.slug ||
            before.tags.map { it.id } != after.tags.map { it.id } ||
            before.ownerId != after.ownerId ||
            before.isDrawn() != after.isDrawn()

    /**
     * [changed] plus the stored followers that took their title or tag list from
     * a changed series before the save and now take the new one with it.
     */
    fun withFollowers(changed: List<EventSeries>, stored: List<EventSeries>): List<EventSeries> {
        val changedIds = changed.mapTo(mutableSetOf()) { it.id }
        val storedById = stored.associateBy { it.id }
        return changed + changed.flatMap { after ->
            val before = storedById[after.id] ?: return@flatMap emptyList()
            // Only title and tags propagate; when neither changed, no follower is touched.
            if (before.title == after.title && before.tags.map { it.id } == after.tags.map { it.id }) {
                return@flatMap emptyList()
            }
            // Followers that are themselves in [changed] are left out, so their own edited version
            // is not overwritten here.
            stored.filter { it.follows(after.id) && it.id !in changedIds }
                .mapNotNull { it.followingChange(before, after) }
        }
    }

    /** Whether this is a variant, single-instance variant or continuation of [baseId]. */
    private fun EventSeries.follows(baseId: String) = parentId == baseId && (
        relation == EventRelation.Variant ||
            relation == EventRelation.SingleInstanceVariant ||
            relation == EventRelation.Continuation
        )

    private fun EventSeries.followingChange(before: EventSeries, after: EventSeries): EventSeries? {
        // A follower takes the new title only if it still matched the old one. Base "Yoga" renamed
        // "Pilates": a follower titled "Yoga" becomes "Pilates", one titled "Yoga II" keeps its
        // title.
        val takesTitle = title == before.title && before.title != after.title
        // Tags are compared as ordered id lists, so a reordering alone counts as a change.
        val takesTags = tags.map { it.id } == before.tags.map { it.id } &&
            before.tags.map { it.id } != after.tags.map { it.id }
        return if (takesTitle || takesTags) copy(
            title = if (takesTitle) after.title else title,
            tags = if (takesTags) after.tags else tags
        ) else null
    }

    /**
     * Every dependency cycle in the clause graph reachable from [roots]. A
     * component is a loop when it holds several rules or a rule with a clause
     * on itself.
     */
    fun loopGroups(roots: List<EventSeries>, stored: List<EventSeries>): LoopGroups {
        // In a map plus, the right side wins, so a root replaces the stored series with its id.
        val byId = stored.associateBy { it.id } + roots.associateBy { it.id }
        // Edges are matched against these same versions, so new and edited roots are reached as
        // they now read.
        val all = byId.values.toList()
        // Caches each node's targets, so its clauses are parsed once and reused by close.
        val targets = HashMap<String, List<String>>()

        // Iterative Tarjan's algorithm with an explicit work stack.
        var next = 0
        val index = HashMap<String, Int>()
        val low = HashMap<String, Int>()
        val stack = ArrayDeque<String>()
        val onStack = HashSet<String>()
        val work = ArrayDeque<Pair<String, Iterator<String>>>()
        val loops = ArrayList<List<EventSeries>>()

        fun open(id: String) {
            index[id] = next
            low[id] = next
            next++
            stack.addLast(id)
            onStack += id
            // An explicit stack of edge iterators replaces recursion, so deep chains cannot
            // overflow the call stack.
            work.addLast(id to targetsOf(targets, byId, all, id).iterator())
        }

        // A root already indexed by an earlier start belongs to a finished search and is skipped.
        for (start in roots.map { it.id }.distinct()) {
            if (start in index) continue
            open(start)
            while (work.isNotEmpty()) {
                val (id, outgoing) = work.last()
                if (outgoing.hasNext()) {
                    val target = outgoing.next()
                    when {
                        target !in index -> open(target)
                        // Targets already closed into a component are off the stack and ignored.
                        target in onStack -> low[id] = minOf(low.getValue(id), index.getValue(target))
                    }
                    continue
                }
                work.removeLast()
                // On pop, the parent inherits the child's low link.
                work.lastOrNull()?.let { (parent, _) ->
                    low[parent] = minOf(low.getValue(parent), low.getValue(id))
                }
                // The node is the root of a strongly connected component.
                if (low[id] == index[id]) close(
                    stack, onStack, loops, byId, targets, all, id
                )
            }
        }
        return LoopGroups(loops)
    }

    /**
     * Selectors a clause references, parsed through [RuleFactory]; a clause
     * that cannot be parsed contributes none.
     */
    fun selectorsIn(clause: String, startDate: LocalDate, time: LocalTime): Set<SelectorRef> =
        runCatching {
            // Only the selectors matter, so no category dates are supplied; any parse failure
            // yields no selectors.
            RuleFactory.clauseFor(
                clause,
                startDate,
                categoryDates = EmptyCategoryDateProvider,
                clock = RuleClock(time, TimeZone.currentSystemDefault())
            )?.selectors()
        }.getOrNull() ?: emptySet()

    private fun selectorsIn(clause: String, series: EventSeries): Set<SelectorRef> =
        selectorsIn(clause, series.startDate, series.time)

    private fun targetsOf(
        targets: HashMap<String, List<String>>,
        byId: Map<String, EventSeries>,
        stored: List<EventSeries>,
        id: String
    ): List<String> = targets.getOrPut(id) {
        val series = byId.getValue(id)
        series.dslRule.splitTopLevel()
            .flatMap { clause -> selectorsIn(clause.trim(), series) }
            .flatMap { ref -> stored.reachedBy(ref, series.ownerId) }
            .map { it.id }
            .distinct()
    }

    private fun close(
        stack: ArrayDeque<String>,
        onStack: HashSet<String>,
        loops: MutableList<List<EventSeries>>,
        byId: Map<String, EventSeries>,
        targets: HashMap<String, List<String>>,
        stored: List<EventSeries>,
        id: String
    ) {
        val members = ArrayList<String>()
        do {
            val member = stack.removeLast()
            onStack -= member
            members += member
        } while (member != id)
        // A one-member component counts only when the rule reaches itself.
        if (members.size > 1 || id in targetsOf(targets, byId, stored, id)) {
            // Reversed, so members come in the order they were pushed.
            loops += members.asReversed().map { byId.getValue(it) }
        }
    }

    /** Depth-first search for a path start → ... → start; returns the links in order. */
    private class Walk(private val all: List<EventSeries>, private val start: EventSeries) {
        private val links = ArrayDeque<LoopLink>()
        private val onPath = LinkedHashSet<String>()
        private val finished = LinkedHashSet<String>()

        fun run(): RuleLoop? = visit(start)

        /** Follows every reference out of [series]; the first loop back to [start] wins. */
        private fun visit(series: EventSeries): RuleLoop? {
            onPath += series.id
            for ((link, next) in referencesFrom(series)) {
                follow(link, next)?.let { return it }
            }
            onPath -= series.id
            finished += series.id
            return null
        }

        private fun follow(link: LoopLink, next: EventSeries): RuleLoop? = when {
            // links + link builds a new list, so the returned loop is unaffected by later
            // backtracking.
            next.id == start.id -> RuleLoop(links + link)    // the loop is back home
            // Nodes on the path or already finished are skipped, so each series is visited at most
            // once per walk.
            next.id in onPath || next.id in finished -> null // a loop not through `start`, or already explored
            else -> {
                links += link
                // Backtrack: the link is removed whether or not a loop was found further on.
                visit(next).also { links.removeLast() }
            }
        }

        /** Every (clause link, reached rule) pair the series' clauses create. */
        private fun referencesFrom(series: EventSeries): List<Pair<LoopLink, EventSeries>> =
            series.dslRule.splitTopLevel().map { it.trim() }.flatMap { clause ->
                RuleLoopFinder.selectorsIn(clause, series).flatMap { sel ->
                    all.reachedBy(sel, series.ownerId).map { next ->
                        LoopLink(series, clause, sel) to next
                    }
                }
            }
    }
}
