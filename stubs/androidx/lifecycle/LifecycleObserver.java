// Stand-in for AndroidX lifecycle-common: the marker interface of lifecycle observers.
package androidx.lifecycle;

public interface LifecycleObserver {
}
