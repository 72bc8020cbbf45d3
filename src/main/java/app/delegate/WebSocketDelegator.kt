package app.delegate

/**
 * 第三方库代理者
 */
interface WebSocketDelegator {
    /**
     * 创建连接
     *
     * @param websocketUrl  webscoket地址
     */
    fun connect(websocketUrl: String)

    /**
     * 创建连接
     *
     * @param websocketUrl  webscoket地址
     * @param subprotocols  其他自定义协议
     */
    fun connectWithProtocols(websocketUrl: String, subprotocols: Array<String>?)

    /**
     * 添加监听
     *
     * @param listener  监听
     */
    fun addListener(listener: WebSocketListener)

    /**
     * 关闭连接
     *
     * @param code      状态码
     * @param reason    关闭原因
     */
    fun close(code: Int, reason: String?)

    /**
     * 销毁连接
     */
    fun destroy()

    /**
     * 发送消息
     *
     * @param message   消息
     */
    fun send(message: String?)
}
