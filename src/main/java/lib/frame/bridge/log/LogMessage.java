package lib.frame.bridge.log;

import kotlin.jvm.functions.Function0;

/**
 * One line for the log, handed over as the lazy message that Logger2 asks for when it logs.
 */
public class LogMessage implements Function0<Object> {
    public final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    @Override
    public Object invoke() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
