/*
 * Wraps lazy sequence operations that skip the first element, generate until the function returns
 * null, join with newlines, or append a list.
 */
package kotlin.sequences

fun <T> a(sequence: Sequence<T>): Sequence<T> {
    return sequence.drop(1)
}

fun <T : Any> b(nextFunction: () -> T?): Sequence<T> {
    return generateSequence(nextFunction)
}

fun c(sequence: Sequence<*>): String {
    return sequence.joinToString("\n")
}

fun <T> d(sequence: Sequence<T>, list: List<T>): Sequence<T> {
    return sequence + list
}
