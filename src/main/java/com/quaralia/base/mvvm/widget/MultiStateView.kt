/*
 * Shows one ViewState's view at a time inside a ConstraintLayout and keeps one view per state in
 * viewMap. State views come from XML attributes at construction or from setStateView/addStateView,
 * and every addView/addViewInLayout override claims a child as the content view when
 * canBeContentView allows it. setCurrentViewState notifies listeners, lets setView toggle
 * visibilities and then records the state. onAttachedToWindow demands a content view and applies
 * the initial state.
 */
package com.quaralia.base.mvvm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.state.ViewState
import com.quaralia.base.mvvm.R
import java.util.EnumMap

open class MultiStateView : ConstraintLayout {

    /**
     * EnumMap iterates its keys in ViewState declaration order, which is the order setView walks
     * them in.
     */
    val viewMap = EnumMap<ViewState, View>(ViewState::class.java)
    /**
     * Each listener is called with the new state on every setCurrentViewState. Because this is a
     * set, the same function instance is held only once, and the call order is not defined.
     */
    val stateListeners = HashSet<((ViewState) -> Unit)>()

    private var currentViewState: ViewState = ViewState.CONTENT

    constructor(context: Context) : super(context) {
        initFromAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initFromAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initFromAttributes(attrs)
    }

    /**
     * set state to multi view
     *
     * @param viewState
     */
    private fun setView(viewState: ViewState) {
        // Skips the update when the requested state is already current and its view is visible.
        // For CONTENT it still goes on if any other state view is visible.
        if (currentViewState == viewState && viewMap[viewState]?.visibility == View.VISIBLE) {
            if (viewState != ViewState.CONTENT) return
            //if view state is content but there are others still visible, they still have to be hidden
            if (viewMap.all { (key, value) -> value.visibility != View.VISIBLE || key == ViewState.CONTENT }) return
        }
        for (state in viewMap.keys) {
            val view = viewMap[state]
            view?.let {
                // The target view becomes VISIBLE. Switching to CONTENT makes the others
                // INVISIBLE, while switching to any other state makes the rest GONE, including the
                // content view. For example, LOADING leaves the loading view VISIBLE and the
                // content and empty views GONE.
                it.visibility = when {
                    viewState == state -> View.VISIBLE
                    viewState == ViewState.CONTENT -> View.INVISIBLE
                    else -> View.GONE
                }
            }
        }
    }

    /**
     * @return the view configured for the given state, or null if none was declared.
     */
    fun getStateView(viewState: ViewState?): View? {
        return viewState?.let { viewMap[it] }
    }

    /**
     * Reads attributes from xml.
     */
    fun initFromAttributes(attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.MultiStateView
        )

        // A missing attribute falls back to -1, so only a declared layout is inflated. The same
        // pattern repeats for each state below.
        val loadingViewResId = a.getResourceId(
            R.styleable.MultiStateView_loadingView,
            -1
        )
        if (loadingViewResId > -1) {
            // The view is inflated without attaching so that its layout params come from this
            // parent. Its map entry is written before addView, so canBeContentView rejects it and
            // it is not taken as content.
            val loadingView = inflater.inflate(loadingViewResId, this, false)
            viewMap[ViewState.LOADING] = loadingView
            addView(loadingView, loadingView.layoutParams)
        }

        val emptyViewResId = a.getResourceId(
            R.styleable.MultiStateView_emptyView,
            -1
        )
        if (emptyViewResId > -1) {
            val emptyView = inflater.inflate(emptyViewResId, this, false)
            viewMap[ViewState.EMPTY] = emptyView
            addView(emptyView, emptyView.layoutParams)
        }

        val networkErrorViewResId = a.getResourceId(
            R.styleable.MultiStateView_networkErrorView,
            -1
        )
        if (networkErrorViewResId > -1) {
            val errorView = inflater.inflate(networkErrorViewResId, this, false)
            viewMap[ViewState.NETWORK_ERROR] = errorView
            addView(errorView, errorView.layoutParams)
        }

        val unknownErrorViewResId = a.getResourceId(
            R.styleable.MultiStateView_unknownErrorView,
            -1
        )
        if (unknownErrorViewResId > -1) {
            val errorView = inflater.inflate(unknownErrorViewResId, this, false)
            viewMap[ViewState.UNKNOWN_ERROR] = errorView
            addView(errorView, errorView.layoutParams)
        }

        val customViewResId = a.getResourceId(
            R.styleable.MultiStateView_customView,
            -1
        )
        if (customViewResId > -1) {
            val customView = inflater.inflate(customViewResId, this, false)
            viewMap[ViewState.CUSTOM] = customView
            addView(customView, customView.layoutParams)
        }
        // The TypedArray has to be recycled once every attribute has been read.
        a.recycle()
    }

    /**
     * Returns true only when no content view is set yet and the view is not mapped to any state.
     * For example, a second plain child returns false because the content slot is already taken.
     */
    fun canBeContentView(view: View): Boolean {
        val contentView = viewMap[ViewState.CONTENT]
        if (contentView != null && contentView != view) {
            return false
        } else {
            @Suppress("LoopToCallChain")
            for (state in viewMap.keys) {
                if (viewMap[state] == view) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * @param view to be added
     * @param viewState  the [ViewState] for the view
     * Adds a new view to [MultiStateView] for a particular state
     */
    fun setStateView(viewState: ViewState, view: View) {
        // Replacing a state's view first removes the old view from this layout.
        viewMap[viewState]?.let {
            removeView(it)
        }
        // The view is mapped before addView so the override does not also take it as the content
        // view.
        viewMap[viewState] = view
        addView(view, view.layoutParams)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams?) {
        if (canBeContentView(child)) {
            viewMap[ViewState.CONTENT] = child
        }
        super.addView(child, params)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        if (canBeContentView(child)) {
            viewMap[ViewState.CONTENT] = child
        }
        super.addView(child, index, params)
    }

    override fun addView(child: View) {
        if (canBeContentView(child)) {
            viewMap[ViewState.CONTENT] = child
        }
        super.addView(child)
    }

    override fun addView(child: View, width: Int, height: Int) {
        if (canBeContentView(child)) {
            viewMap[ViewState.CONTENT] = child
        }
        super.addView(child, width, height)
    }

    override fun addView(child: View, index: Int) {
        if (canBeContentView(child)) {
            viewMap[ViewState.CONTENT] = child
        }
        super.addView(child, index)
    }

    public override fun addViewInLayout(
        child: View,
        index: Int,
        params: ViewGroup.LayoutParams?,
        preventRequestLayout: Boolean
    ): Boolean {
        if (canBeContentView(child)) {
            viewMap[ViewState.CONTENT] = child
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout)
    }

    public override fun addViewInLayout(child: View, index: Int, params: ViewGroup.LayoutParams?): Boolean {
        if (canBeContentView(child)) {
            viewMap[ViewState.CONTENT] = child
        }
        return super.addViewInLayout(child, index, params)
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Attaching with no content view throws IllegalArgumentException. The content view is
        // normally the first child added that is not a state view.
        val contentView: View =
            viewMap[ViewState.CONTENT] ?: throw IllegalArgumentException("Content view is not defined")
        if (currentViewState == ViewState.CONTENT) {
            setCurrentViewState(ViewState.CONTENT)
        } else {
            // For any other initial state only the content view is hidden here, and the state
            // views keep their current visibility.
            contentView.visibility = View.INVISIBLE
        }
    }

    fun getCurrentViewState(): ViewState {
        return currentViewState
    }

    fun setCurrentViewState(viewState: ViewState) {
        // Listeners run before the visibilities change and before currentViewState is updated, so
        // getCurrentViewState inside a listener still returns the old state.
        stateListeners.forEach {
            it(viewState)
        }
        setView(viewState)
        currentViewState = viewState
    }

    fun addStateView(viewState: ViewState, view: View): MultiStateView {
        // Non-content views start GONE so they stay hidden until their state is selected.
        if (viewState != ViewState.CONTENT) {
            view.visibility = GONE
        }
        setStateView(viewState, view)
        return this
    }

}
