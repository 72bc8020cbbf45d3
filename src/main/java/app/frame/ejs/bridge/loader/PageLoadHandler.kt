package app.frame.ejs.bridge.loader

/**
 * 一次 EJS 页面加载的状态处理者（由 IPageLoadServiceProvider 创建）
 */
interface PageLoadHandler
