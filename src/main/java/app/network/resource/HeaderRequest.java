package app.network.resource;

/** A request that takes extra headers. */
public interface HeaderRequest {
    void addHeader(String name, String value);
}
