/*
 * Per-call millisecond timeout for Retrofit methods, read at runtime.
 */
package app.network

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Timeout(val timeout: Int)
