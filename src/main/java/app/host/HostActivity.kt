package app.host

/**
 * The host that a JS API or card works for is the page's lifecycle owner: one thing under two names.
 */
typealias HostActivity = androidx.lifecycle.LifecycleOwner
