// Stand-in for AndroidX lifecycle-common: something that has a lifecycle.
package androidx.lifecycle

interface LifecycleOwner {
    val lifecycle: Lifecycle
}
