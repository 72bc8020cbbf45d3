/*
 * Implements the launch dispatch provider with no overrides, so each member uses the interface
 * default.
 */
package com.quaralia.ec.business.service.impl

import com.quaralia.ec.serviceprovider.IECLaunchDispatchServiceProvider

class ECDefaultLaunchDispatchServiceImpl : IECLaunchDispatchServiceProvider
