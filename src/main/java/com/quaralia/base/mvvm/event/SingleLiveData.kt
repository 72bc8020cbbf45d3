/*
 * Wraps LiveData so that each value set reaches each observer registered through observe at most
 * once, and an earlier value is never replayed to an observer added later. setValue raises a
 * per-observer AtomicBoolean in mPendingMap, and the wrapped observer lowers it when it consumes
 * the value. mOwnerMap links each observer to its owner, so removeObservers and ON_DESTROY can
 * drop both map entries together.
 */
package com.quaralia.base.mvvm.event

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @description 单独的 [LiveData]，保证数据只能被一个自己observe[LiveData.ObserverWrapper]消费。
 */
class SingleLiveData<T> : LiveData<T>() {

    /**
     * True means a value has been set that this observer has not yet received.
     */
    private val mPendingMap = HashMap<Observer<in T>, AtomicBoolean>()

    /**
     * Lifecycle owner of each observer registered through observe.
     */
    private val mOwnerMap = HashMap<Observer<in T>, LifecycleOwner>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val lifecycle = owner.lifecycle

        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            // ignore
            return
        }

        // Starting at false means the value already held is not delivered to the new observer;
        // only the next setValue reaches it.
        mPendingMap[observer] = AtomicBoolean(false)
        mOwnerMap[observer] = owner
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                mPendingMap.remove(observer)
                mOwnerMap.remove(observer)
            }
        })
        // A wrapper is registered instead of the observer itself. For example, after setValue(a)
        // the flag is true; the first dispatch flips it to false and calls onChanged(a). A
        // redispatch when the owner returns to STARTED then finds false and is skipped.
        super.observe(owner) { t ->
            val ab = mPendingMap[observer]
            if (ab != null && ab.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    /**
     * This observer is handed to LiveData directly, so its flag is set but never checked.
     */
    override fun observeForever(observer: Observer<in T>) {
        mPendingMap[observer] = AtomicBoolean(false)
        super.observeForever(observer)
    }

    override fun removeObserver(observer: Observer<in T>) {
        mPendingMap.remove(observer)
        mOwnerMap.remove(observer)
        super.removeObserver(observer)
    }

    override fun removeObservers(owner: LifecycleOwner) {
        mOwnerMap.filterValues { it == owner }.keys.forEach {
            mPendingMap.remove(it)
            mOwnerMap.remove(it)
        }
        super.removeObservers(owner)
    }

    /**
     * Every flag is raised before dispatch so that each registered observer receives this value
     * once.
     */
    public override fun setValue(value: T?) {
        mPendingMap.forEach { (_, ab) ->
            ab.set(true)
        }
        super.setValue(value)
    }

    fun setValueSafely(value : T?) {
        // setValue may run only on the main thread; from any other thread, postValue hands the
        // value to the main thread instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            setValue(value)
        } else {
            postValue(value)
        }
    }

}
