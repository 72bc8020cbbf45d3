/*
 * Returns the launch view model class when invoked, for code that takes a class-supplying
 * function.
 */
package com.quaralia.valvirio.features.init

import app.launch.AppLaunchViewModel

/**
 * 包装方法，提供 ViewModelClass
 */
internal object ViewModelClassProvider : () -> Class<AppLaunchViewModel> {
    override fun invoke(): Class<AppLaunchViewModel> {
        return AppLaunchViewModel::class.java
    }
}
