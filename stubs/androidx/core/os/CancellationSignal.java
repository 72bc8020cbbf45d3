// Stand-in for AndroidX core: a cancellation signal that can be handed to the platform.
package androidx.core.os;

public final class CancellationSignal {
    private final android.os.CancellationSignal signal = new android.os.CancellationSignal();

    public boolean isCanceled() {
        return signal.isCanceled();
    }

    public void cancel() {
        signal.cancel();
    }

    public Object getCancellationSignalObject() {
        return signal;
    }
}
