package lib.frame.bridge.log;

/**
 * One line for the log, with the time it was made.
 */
public class LogMessage {
    public final String text;
    public final long time = System.currentTimeMillis();

    public LogMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
