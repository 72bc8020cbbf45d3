package app.net.callback;

/**
 * An ApiCallback for list results.
 */
public abstract class ListCallback<T> extends ApiCallback<T> {
}
