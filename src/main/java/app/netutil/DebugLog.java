/*
 * Builds one text from the content (empty when null), the throwable's formatted trace when there
 * is one and, on request, a trace of the calling code, then hands it to Logger2 under the title;
 * the other four methods only delegate to log.
 */
package app.netutil;

import log.core.LogFormatter;
import log.core.Logger2;

/**
 * Debug output of the certificate code: a title, an optional throwable and the content. All
 * forms log through Logger2.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String title, Throwable t, String content, boolean stack) {
        String text = content == null ? "" : content;
        if (t != null) {
            text = text + "\n" + LogFormatter.format(t);
        }
        if (stack) {
            // A fresh Throwable captures the current stack, so the entry shows where log was
            // called from; its message is only a label.
            text = text + "\n" + LogFormatter.format(new Throwable("called at"));
        }
        Logger2.log(title, text);
    }

    public static void write(String title, Throwable t, String content, boolean stack) {
        log(title, t, content, stack);
    }

    public static void writeLog(String title, Throwable t, String content, boolean stack) {
        log(title, t, content, stack);
    }

    public static void debug(String title, Throwable t, String content, boolean stack) {
        log(title, t, content, stack);
    }

    public static void dump(String title, Throwable t, String content, boolean stack) {
        log(title, t, content, stack);
    }
}
