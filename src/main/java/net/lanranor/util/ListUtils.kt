/*
 * Returns a new ArrayList holding the items that pass predicate, in their original order, and
 * leaves the input list unchanged.
 */
package net.lanranor.util

object ListUtils {
    fun <T> filter(list: List<T>, predicate: (T) -> Boolean): List<T> {
        val resultList = ArrayList<T>()
        for (item in list) {
            if (predicate.invoke(item)) {
                resultList.add(item)
            }
        }
        return resultList
    }
}
