/*
 * Collection comparison and search helpers. Each check returns early: identical instances are
 * equal at once, a size mismatch fails before any element is looked at, and the lazy sequence
 * stops at the first false.
 */
@file:JvmName("CollectionExtKt")

package com.alvevel.extensions

/**
 * Only checks that every element of this is in other, so duplicate counts are not compared: [a, a,
 * b] and [a, b, b] pass.
 */
fun <T> Collection<T>.deepEqualToIgnoreOrder(other: Collection<T>): Boolean {
    if (this !== other) {
        if (this.size != other.size) return false
        this.asSequence().map { other.contains(it) }.contains(false).apply {
            if (this) {
                return false
            }
        }
    }
    return true
}

/**
 * Compares elements pairwise in iteration order, which makes the result depend on order; the
 * default comparator uses ==.
 */
fun <T> Collection<T>.deepEqualTo(other: Collection<T>, comparator: (T, T) -> Boolean = { p1, p2 -> p1 == p2 }): Boolean {
    if (this !== other) {
        if (this.size != other.size) return false
        val zip = this.asSequence().zip(other.asSequence())
        zip.map { (l, r) -> comparator(l, r) }.contains(false).apply {
            if (this) {
                return false
            }
        }
    }
    return true
}

/**
 * Returns true at the first match, and false for an empty collection.
 */
fun <T> Collection<T>.contain(predicate: (T) -> Boolean): Boolean {
    forEach {
        if (predicate(it)) {
            return true
        }
    }
    return false
}

/**
 * Picks uniformly among the elements that match, or returns null if none match.
 */
fun <T> Collection<T>.random(predicate: (T) -> Boolean): T? {
    val l = this.filter(predicate)
    return if (l.isNotEmpty()) l.random()
    else null
}
