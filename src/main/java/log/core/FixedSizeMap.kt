/*
 * LinkedHashMap in insertion order that drops its oldest entry once size exceeds maxSize.
 */
package log.core

import java.util.LinkedHashMap

class FixedSizeMap<K, V>(private val maxSize: Int) :
    LinkedHashMap<K, V>() {
    override fun removeEldestEntry(eldest: Map.Entry<K, V>?): Boolean {
        return size > maxSize
    }
}
