package com.quaralia.ejs.service

import service.api.Service2

/**
 * 工作流平台的提供者需要实现的服务
 */
interface IWorkflowProvider : Service2 {

    /**
     * 刷新当前工作流
     */
    fun refreshWorkflow()

    /**
     * 使用指定GUID，启动工作流界面。
     * @param workflowGuid 工作流GUID。
     */
    fun startWorkflow(workflowGuid: String?)

}
