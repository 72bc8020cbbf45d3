package lib.frame.app.event;

/**
 * An error worth logging, with its message.
 */
public class ErrorEvent {
    public final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorEvent: " + message;
    }
}
