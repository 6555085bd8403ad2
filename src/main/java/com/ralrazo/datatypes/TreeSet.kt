/*
 * An AVL-balanced binary search tree that keeps values ordered by the given comparator and treats
 * values that compare equal as duplicates. add calls the recursive insert, which walks down by
 * comparison and creates a leaf. On the way back up, insert refreshes each ancestor's height and
 * rebalances it with single or double rotations. contains searches iteratively, and iteration
 * returns values in ascending order.
 */
package com.ralrazo.datatypes

class TreeSet<T> (private val comparator: Comparator<in T>) : Iterable<T>{
    private class Node<T> (
        val value: T,
        var left: Node<T>? = null,
        var right: Node<T>? = null,
        var height: Int = 1
    )

    private var root: Node<T>? = null
    var size: Int = 0
        private set

    // Add value to tree
    fun add(value: T): Boolean {
        var added = false
        // Root is reassigned because rebalancing can rotate a different node to the top; the
        // callback runs only when a leaf is created, so a duplicate returns false and leaves size
        // unchanged.
        root = insert(root, value) {
            added = true
            size++
        }
        return added
    }

    // Check if value exists in tree
    operator fun contains(value: T) : Boolean {
        var current = root
        while (current != null) {
            val cmp = comparator.compare(value, current.value)

            when {
                cmp < 0 -> current = current.left // Go left
                cmp > 0 -> current = current.right // Go right
                else -> return true // Found value
            }
        }
        return false // Reached leaf without finding value
    }

    fun isEmpty(): Boolean = size == 0

    operator fun plusAssign(value: T) {
        add(value)
    }

    override fun iterator(): Iterator<T> {
        // Collects every value in sorted order first, so each call costs O(n) and later adds do
        // not change an iterator already handed out.
        val result = mutableListOf<T>()
        inOrder(root, result)
        return result.iterator()
    }

    // === Private Methods ===

    private fun insert(node: Node<T>?, value: T, onAdded: () -> Unit): Node<T> {
        if (node == null) {
            onAdded()
            return Node(value)
        }

        val cmp = comparator.compare(value, node.value)

        when {
            cmp < 0 -> node.left = insert(node.left, value, onAdded)
            cmp > 0 -> node.right = insert(node.right, value, onAdded)
            else -> return node // duplicate — do not insert
        }

        // Height is refreshed before balancing because balanceFactor reads it; e.g. left height 2
        // and right height 0 give factor 2, which triggers a right rotation.
        updateHeight(node)
        return balance(node)
    }

    private fun inOrder(node: Node<T>?, result: MutableList<T>) {
        if (node == null) return
        inOrder(node.left, result)
        result.add(node.value)
        inOrder(node.right, result)
    }

    private fun height(node: Node<T>?): Int = node?.height ?: 0

    private fun updateHeight(node: Node<T>) {
        node.height = 1 + maxOf(height(node.left), height(node.right))
    }

    private fun balanceFactor(node: Node<T>): Int = height(node.left) - height(node.right)

    private fun balance(node: Node<T>): Node<T> {
        val bf = balanceFactor(node)

        return when {
            // Left heavy
            bf > 1 -> {
                // A left child leaning right is first rotated left, which reduces the Left-Right
                // case to a single right rotation.
                if (balanceFactor(node.left!!) < 0) {
                    // Left-Right
                    node.left = rotateLeft(node.left!!)
                }
                rotateRight(node)
            }
            // Right heavy
            bf < -1 -> {
                if (balanceFactor(node.right!!) > 0) {
                    // Right-Left
                    node.right = rotateRight(node.right!!)
                }
                rotateLeft(node)
            }
            else -> node
        }
    }

    private fun rotateRight(y: Node<T>): Node<T> {
        val x = y.left!!
        val t2 = x.right

        x.right = y
        y.left = t2

        // y is updated before x because y becomes x's right child and x's new height depends on
        // it.
        updateHeight(y)
        updateHeight(x)

        return x
    }

    private fun rotateLeft(x: Node<T>): Node<T> {
        val y = x.right!!
        val t2 = y.left

        y.left = x
        x.right = t2

        updateHeight(x)
        updateHeight(y)

        return y
    }
}
