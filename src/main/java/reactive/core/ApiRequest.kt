package reactive.core

/**
 * A request that plugins and helpers hand back is an RxJava observable: one thing under two names.
 */
typealias ApiRequest<T> = io.reactivex.Observable<T>
