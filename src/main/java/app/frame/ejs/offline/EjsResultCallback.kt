package app.frame.ejs.offline

/**
 * H5 页面结果的接收者（由 IEjsWebLoaderH5ServiceProvider 回传）
 */
interface EjsResultCallback
