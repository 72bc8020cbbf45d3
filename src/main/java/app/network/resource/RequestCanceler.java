package app.network.resource;

/** Stops a request that is under way. */
public interface RequestCanceler {
    void cancel();
}
