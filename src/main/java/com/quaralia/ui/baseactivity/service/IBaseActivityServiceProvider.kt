package com.quaralia.ui.baseactivity.service

import android.content.Context
import service.api.Service2

/**
 * Context服务接口
 */
interface IBaseActivityServiceProvider: Service2 {

    /**
     * 根据传入的Context返回Context对象
     * @param context 传入的Context对象
     * @return 返回的Context对象
     */
    fun resolveContext(context: Context?):Context?
}
