package com.quaralia.ec.serviceprovider

import app.service.provider.ServiceProvider

/**
 * 启动分发逻辑
 */
interface IECLaunchDispatchServiceProvider : ServiceProvider
