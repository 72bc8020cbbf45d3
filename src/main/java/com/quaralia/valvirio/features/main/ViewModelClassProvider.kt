/*
 * Supplies HomeViewModel's class to generateViewModel for WplMainActivity's mainViewModel.
 */
package com.quaralia.valvirio.features.main

import app.home.viewmodel.HomeViewModel

internal object ViewModelClassProvider : () -> Class<HomeViewModel> {
    override fun invoke(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }
}
