/*
 * Zero-argument callback that calls showH5MoreTools on the fragment.
 */
package com.quaralia.ec.view

class ShowMoreToolsAction (val fragment: ECWebFragment) : () -> Unit {


    fun showMoreTools()  {
        fragment.showH5MoreTools()
    }

    override fun invoke() {
        showMoreTools()
    }
}
