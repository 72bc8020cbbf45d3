// Stand-in for AndroidX lifecycle-viewmodel: something that keeps a ViewModelStore.
package androidx.lifecycle

interface ViewModelStoreOwner {
    val viewModelStore: ViewModelStore
}
