package com.quaralia.base.mvvm.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Root of the MVVM activities: sets the content view that the subclass provides, then runs the
 * page setup in a fixed order (observe data and view state, build views, load data) unless [beforeInit] returns
 * false, in which case the subclass runs the steps itself when it is ready.
 */
abstract class SuperBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(provideContentView())
        if (beforeInit()) {
            observeData()
            observeViewState()
            initView()
            initData()
        }
    }

    abstract fun provideContentView(): View

    /** Preparation before the setup steps; false leaves the steps to the subclass. */
    open fun beforeInit(): Boolean = true

    abstract fun observeData()

    /** Observes the view model's loading and view states; nothing by default. */
    open fun observeViewState() {}

    abstract fun initView()

    abstract fun initData()
}
