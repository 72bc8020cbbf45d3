/*
 * Supplies AppletWebViewModel's class object to code that takes a function returning the view
 * model type.
 */
package com.quaralia.ec.view

import app.remind.AppletWebViewModel

object ViewModelClassSupplier : () -> Class<AppletWebViewModel> {

    override fun invoke(): Class<AppletWebViewModel> {
        return AppletWebViewModel::class.java
    }
}
