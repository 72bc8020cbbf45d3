// Stand-in for AndroidX lifecycle-common: something that has a lifecycle. Java, so that the
// libraries compiled against AndroidX (autodispose's AndroidLifecycleScopeProvider) can see it.
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
