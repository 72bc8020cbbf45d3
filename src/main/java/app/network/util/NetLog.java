/*
 * Thin wrappers that send network-layer messages to Timber under the caller's tag, one method per
 * level. The two throwable variants log at error level, with errorWithCause putting the message
 * first and the formatted throwable on the next line.
 */
package app.network.util;

import log.core.LogFormatter;
import timber.log.Timber;

/** The network layer's log. */
public final class NetLog {
    private NetLog() {
    }

    public static void debug(String tag, String msg) {
        Timber.tag(tag).d(msg);
    }

    public static void info(String tag, String msg) {
        Timber.tag(tag).i(msg);
    }

    public static void warn(String tag, String msg) {
        Timber.tag(tag).w(msg);
    }

    public static void error(String tag, String msg) {
        Timber.tag(tag).e(msg);
    }

    public static void errorWithCause(String tag, String msg, Throwable t) {
        Timber.tag(tag).e(msg + "\n" + LogFormatter.format(t));
    }

    public static void printError(String tag, Throwable t) {
        Timber.tag(tag).e(LogFormatter.format(t));
    }
}
