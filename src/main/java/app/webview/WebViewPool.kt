/*
 * Keeps a stack of ECWebView instances so a page can take a ready view instead of building one.
 * Each view is built on a MutableContextWrapper around the application. obtain points that wrapper
 * at the caller's context, and recycle points it back at the application. Before a view is built
 * on Android 9 and later, the WebView data directory gets a per-process suffix. In that directory,
 * an existing webview_data.lock is deleted and recreated when tryLock returns null or locking
 * throws.
 */
package app.webview

import timber.log.Timber
import android.annotation.TargetApi
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebView
import app.applet.WebAppManager
import app.common.AppContext
import com.quaralia.ec.core.bridge.ECWebView
import java.io.File
import java.io.RandomAccessFile
import java.util.Stack
import log.core.LogConstants
import log.core.LogFormatter

object WebViewPool {

    private val pool = Stack<ECWebView>()


    /**
     * Adds a view only when the stack is empty, so this path pre-builds at most one; it returns
     * false either way.
     */
    fun prewarm(): Boolean {
        if (pool.size < 1) {
            val webView = createWebView()
            pool.push(webView)
        }
        return false
    }

    /**
     * 创建锁文件
     */
    fun createLockFile(file: File, createFile: Boolean) {
        // Errors from createNewFile are swallowed, and nothing happens when createFile is false.
        runCatching {
            if (createFile) {
                if (!file.exists()) {
                    file.createNewFile()
                }
            }
        }
    }

    // 创建一个webview
    @Synchronized
    fun createWebView(): ECWebView {
        // Runs first because setDataDirectorySuffix only takes effect before the process creates
        // its first WebView.
        configureDataDirectory()

        val mutableContext = MutableContextWrapper(AppContext.application)
        return ECWebView(mutableContext)
    }

    // 取出一个webview
    fun obtain(context: Context): ECWebView {
        val webView = if (pool.isEmpty()) {
            createWebView()
        } else {
            pool.pop()
        }
        webView.clearHistory()
        // This cast holds for views from createWebView; swapping the base lets the view use the
        // caller's context without rebuilding it.
        val mutableContext = webView.context as MutableContextWrapper
        mutableContext.baseContext = context

        return webView
    }

    // android 9以上，可以通过设置setDataDirectorySuffix解决多进程加载同一个文件夹的问题
    fun configureDataDirectory() {
        // Before Android 9 there is no setDataDirectorySuffix, so the default directory is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        runCatching {
            // The main process keeps the unsuffixed directory, while another process gets an
            // underscore plus its name, e.g. _remote. runCatching also swallows the error raised
            // if a WebView already exists.
            val processSuffix = if (WebAppManager.isMainProcess()) {
                ""
            } else {
                "_" + WebAppManager.getCurrentProcessName()
            }
            WebView.setDataDirectorySuffix(processSuffix)

            removeStaleLock(processSuffix) // 处理可能存在的锁异常
        }
    }

    // 移除可能残留的锁文件
    @TargetApi(Build.VERSION_CODES.P)
    fun removeStaleLock(processSuffix: String) {
        // Builds dataDir/app_webview plus the suffix, e.g. app_webview_remote.
        val lockDir = File("${AppContext.application.dataDir.absolutePath}/app_webview$processSuffix")
        val lockFile = File(lockDir, "webview_data.lock")

        if (lockFile.exists()) {
            Timber.tag(LogConstants.defaultTag).i(LogFormatter.format("file exists"))
            runCatching {
                // tryLock returns null when another holder has an overlapping lock; a lock it does
                // get is released at once, and the file is left alone.
                val locked = RandomAccessFile(lockFile, "rw").use { raf ->
                    raf.channel.tryLock()?.let {
                        Timber.tag(LogConstants.defaultTag).i(LogFormatter.format("lock not null"))
                        it.close()
                        true
                    } ?: false
                }
                if (!locked) {
                    Timber.tag(LogConstants.defaultTag).i(LogFormatter.format("lock null"))
                    // The file is recreated only if delete returned true.
                    createLockFile(lockFile, lockFile.delete())
                }
            }.onFailure {
                // On any exception, including one thrown by tryLock, the file is deleted if
                // present and recreated only when that deletion succeeded.
                val deleted = lockFile.exists() && lockFile.delete()
                createLockFile(lockFile, deleted)
            }
        }
    }

    // 在 Looper 空闲时预创建 WebView
    fun schedulePrewarm() {
        // Uses the calling thread's looper queue, so the caller must be on a thread with a Looper;
        // each call schedules one prewarm.
        android.os.Looper.myQueue().addIdleHandler {
            prewarm()
            false // 返回 false，表示只执行一次
        }
    }

    fun recycle(view: ECWebView?) {
        // A null view does nothing, since every step is null-guarded; resetting the base stops the
        // view from holding the caller's context.
        val mutableContextWrapper = view?.context as MutableContextWrapper?
        if (mutableContextWrapper != null) {
            mutableContextWrapper.baseContext = AppContext.application
        }

        view?.stopLoading()
        (view?.parent as ViewGroup?)?.removeView(view)
        view?.clearHistory()
        view?.webChromeClient = null
    }
}
