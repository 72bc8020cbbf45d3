// Stand-in for AndroidX lifecycle-livedata-core: receives LiveData values.
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
