/*
 * Grades signal from none through strong, plus a vanished state.
 */
package app.remind

enum class SignalStrength {
    NO_SIGNAL,

    WEAK,

    /**
     * 信号强
     */
    STRONG,

    /**
     * 信号消失
     */
    OFF
}
