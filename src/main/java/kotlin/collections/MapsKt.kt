/*
 * Wraps standard map operations; each returns a new map except c, which writes the pairs into the
 * map it is given.
 */
package kotlin.collections

import java.util.SortedMap

fun <V> a(map: Map<out String, V>, key: String): Map<String, V> {
    return map - key
}

/**
 * For a key present in both, the pair's value replaces the map's, and later pairs win.
 */
fun <K, V> b(map: Map<out K, V>, pairs: ArrayList<Pair<K, V>>): Map<K, V> {
    return map + pairs
}

fun <K, V> c(map: LinkedHashMap<K, V>, pairs: ArrayList<Pair<K, V>>) {
    map.putAll(pairs)
}

fun <K, V> d(list: List<Pair<K, V>>): Map<K, V> {
    return list.toMap()
}

fun <K, V> e(map: LinkedHashMap<K, V>, comparator: Comparator<in K>): SortedMap<K, V> {
    return map.toSortedMap(comparator)
}
