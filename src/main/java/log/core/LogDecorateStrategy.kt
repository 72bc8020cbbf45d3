/*
 * Holds five on/off switches for log decoration, all true by default; as a data class, copy() can
 * change one switch and keep the rest.
 */
package log.core

/**
 * log装饰策略
 */

data class LogDecorateStrategy (
    val enableFormat: Boolean = true,
    val enableOuterBorder: Boolean = true,
    val enableMiddleBorder: Boolean = true,
    val enableThreadMessage: Boolean = true,
    val enableStackMessage: Boolean = true
) {
    /**
     * Replaces the generated text with a fixed prefix that differs from the class name; fields
     * appear in constructor order.
     */
    override fun toString(): String {
        return "EpointLogDecorateStrategy(enableFormat=$enableFormat, enableOuterBorder=$enableOuterBorder, enableMiddleBorder=$enableMiddleBorder, enableThreadMessage=$enableThreadMessage, enableStackMessage=$enableStackMessage)"
    }
}
