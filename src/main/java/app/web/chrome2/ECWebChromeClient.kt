/*
 * Forwards WebView callbacks to a fragment held through a weak reference, so every fragment access
 * goes through fragmentRef.get() and quietly does nothing once the fragment has been collected.
 * For fullscreen video, onShowCustomView puts the page's view into a FrameLayout on the activity's
 * decor view, hides the toolbar and forces landscape, and onHideCustomView undoes this. Page
 * progress is drawn on toolbarProgress when it exists, otherwise on binding.progressBar. Each new
 * value is animated to, and at 100 a fade-out resets both bars, with isAnimStart guarding that
 * fade. Camera and microphone requests are mapped to Android permissions, and file choosing waits
 * for the fragment's activity-result LiveData.
 */
package app.web.chrome2

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.common.AppContext
import app.common.device.PermissionHelper
import com.quaralia.ec.view.ECWebFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import log.core.LogFormatter
import java.lang.ref.WeakReference

/**
 * 通过ECWebFragment弱引用处理[WebChromeClient]回调数据
 */
open class ECWebChromeClient(private val fragmentRef: WeakReference<ECWebFragment>) : WebChromeClient() {

    /**
     * The current fullscreen view; while it is non-null, onShowCustomView refuses any further
     * view.
     */
    var videoView: View? = null
    /**
     * Created once on the first onShowCustomView and added to the decor view at full size, then
     * reused; on hide it is only emptied and set to GONE.
     */
    private var flVideo: FrameLayout? = null
    private var mCustomViewCallback: CustomViewCallback? = null
    /**
     * Saved in onShowCustomView before the toolbar is hidden and restored in onHideCustomView.
     */
    private var originToolbarVisibility = 0

    /**
     * Progress animation started by startProgressAnimation; anim below is the fade started by
     * startDismissAnimation.
     */
    private var animator:ObjectAnimator? = null
    private var anim:ObjectAnimator? = null
    var isShowingCustomView = false

    // 当前进度
    private var currentProgress = 0

    // 是否正在执行隐藏动画
    private var isAnimStart = false

    /**
     * Cancelling a running fade also fires its onAnimationEnd, so the bars are reset and
     * isAnimStart is cleared.
     */
    fun cleanAnimation() {
        anim?.cancel()
        animator?.cancel()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onHideCustomView() {
        isShowingCustomView = false
        super.onHideCustomView()
        videoView?.visibility = View.GONE
        // Clearing videoView lets the next onShowCustomView accept a new view instead of refusing
        // it.
        flVideo?.removeView(videoView)
        videoView = null
        flVideo?.visibility = View.GONE
        // Tells WebView the fullscreen view is gone only after it has been detached from flVideo.
        mCustomViewCallback?.onCustomViewHidden()

        fragmentRef.get()?.toolbarBinding?.root?.visibility = originToolbarVisibility
        // Always returns to portrait, whatever the orientation was before fullscreen.
        fragmentRef.get()?.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        fragmentRef.get()?.toolbarHelper?.initToolbar()
    }

    //当拍照时调用。参数PermissionRequest基于请求只能被授予一次
    override fun onPermissionRequest(request: PermissionRequest?) {
        // Resources other than video and audio capture add no permission but are still granted
        // along with the others.
        val permissions = arrayListOf<String>()
        request?.resources?.takeIf { it.isNotEmpty() }?.forEach {
            when (it) {
                /**
                 * PermissionRequest.RESOURCE_VIDEO_CAPTURE：访问相机的权限。
                 * PermissionRequest.RESOURCE_AUDIO_CAPTURE：访问捕获音频的权限。
                 */
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> permissions.add(Manifest.permission.CAMERA)
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> permissions.add(Manifest.permission.RECORD_AUDIO)
                else -> {}
            }
        }

        // When every mapped permission is already held, the whole resources array is granted
        // without prompting.
        val result = PermissionHelper.hasAllPermissions(AppContext.application, permissions.toTypedArray())
        if (result) {
            request?.grant(request.resources)
        } else {
            // The fragment must still be attached here, because the activity is cast to a non-null
            // Activity. RxPermissions emits one combined result, so the request is either granted
            // in full or denied in full.
            RxPermissions(fragmentRef.get()?.activity as Activity)
                .request(*permissions.toTypedArray())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { granted ->
                    if (granted) {
                        request?.grant(request.resources)
                    } else {
                        request?.deny()
                    }
                }
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)

        // 页面地址为空、h5协议或没有host的页面暂不加载进度条
        if (fragmentRef.get()?.pageUrl.isNullOrEmpty())
            return
        // For example an h5: scheme page, or a URL such as about:blank that has no host, gets no
        // progress bar.
        val uri = Uri.parse(fragmentRef.get()?.pageUrl)
        if (uri.scheme == "h5" || uri.host.isNullOrEmpty())
            return

        // Read before the bar is updated, so startProgressAnimation can animate from the old
        // value; one of the two bars must exist.
        currentProgress = (fragmentRef.get()?.toolbarProgress ?: fragmentRef.get()?.binding?.progressBar)?.progress!!
        // Only the first 100 starts a fade; a repeated 100 while the fade runs goes through the
        // else branch.
        if (newProgress >= 100 && !isAnimStart) {
            isAnimStart = true
            // Only one bar should show, so when the toolbar bar exists the fragment's own bar is
            // hidden and its animation cancelled.
            if (fragmentRef.get()?.toolbarProgress != null && fragmentRef.get()?.binding?.progressBar?.isVisible == true) {
                isAnimStart = false
                fragmentRef.get()?.binding?.progressBar?.animation?.cancel()
                fragmentRef.get()?.binding?.progressBar?.visibility = View.GONE
            }
            (fragmentRef.get()?.toolbarProgress ?: fragmentRef.get()?.binding?.progressBar)?.progress = newProgress
            // The fade always targets binding.progressBar; toolbarProgress is only reset when the
            // fade ends.
            startDismissAnimation(newProgress)
        } else {
            if (fragmentRef.get()?.toolbarProgress != null && fragmentRef.get()?.binding?.progressBar?.isVisible == true) {
                isAnimStart = false
                fragmentRef.get()?.binding?.progressBar?.animation?.cancel()
                fragmentRef.get()?.binding?.progressBar?.visibility = View.GONE
            }
            // If a toolbar bar exists but is hidden, it is shown. Otherwise, when there is no
            // toolbar bar or it is already visible, the fragment's bar is made visible.
            if (fragmentRef.get()?.toolbarProgress != null && fragmentRef.get()?.toolbarProgress?.isVisible != true) {
                fragmentRef.get()?.toolbarProgress?.animation?.cancel()
                fragmentRef.get()?.toolbarProgress?.visibility = View.VISIBLE
            } else {
                fragmentRef.get()?.toolbarProgress?.animation?.cancel()
                fragmentRef.get()?.binding?.progressBar?.visibility = View.VISIBLE
            }
            // Animates from currentProgress to the new value, for example from 30 to 60 over 300
            // ms.
            startProgressAnimation(newProgress)
        }
    }

    /**
     * 通知应用的标题改变，用户可以选择性得实现此方法。
     *
     * @param view  当前WebView。
     * @param title 新的标题名称。
     */
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)

        fragmentRef.get()?.provideAppId()

        // Defaults to false when the fragment is gone, so no title is set.
        val allowLoadTitleByHtmlTag = fragmentRef.get()?.allowLoadTitleFromHtmlTag ?: false
        val customTitle = fragmentRef.get()?.viewModel?.currentUrlConfig?.title

        // 判断页面标题与host相关
        val pageUrl = view?.url
        // A title that contains the page's host, or scheme plus host, is only the URL shown as a
        // fallback, so it is ignored.
        if (pageUrl != null) {
            val url = Uri.parse(pageUrl)
            val curHost = url.host

            val scheme = url.scheme
            if ((!curHost.isNullOrEmpty() && true == title?.contains(curHost)) || (!scheme.isNullOrEmpty() && true == title?.contains("$scheme://$curHost")))
                return
        }

        // The HTML title is used only when the fragment allows it, no configured title exists, and
        // the title does not look like a URL or a blank page.
        if (allowLoadTitleByHtmlTag && customTitle.isNullOrEmpty() && title != null &&
            !title.contains("http:") &&
            !title.contains("https:") &&
            !title.contains("h5:") &&
            !title.endsWith(".html") &&
            !title.endsWith("about:blank")
        ) {
            fragmentRef.get()?.toolbarHelper?.setTitle(title)
        }
    }

    /**
     * 设置Activity全屏显示
     */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        isShowingCustomView = true

        val decorView = fragmentRef.get()?.activity?.window?.decorView

        // If the fragment is gone or the decor view is not a ViewGroup, flVideo stays null and the
        // view is stored but never shown.
        if (flVideo == null && decorView is ViewGroup) {
            flVideo = FrameLayout(decorView.context)
            decorView.addView(flVideo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        //处于全屏
        if (videoView != null) {
            // A second view while one is already fullscreen is rejected at once through its own
            // callback, which must be non-null here.
            callback!!.onCustomViewHidden()
            return
        }

        videoView = view
        view?.visibility = View.VISIBLE
        mCustomViewCallback = callback
        flVideo?.addView(videoView)
        flVideo?.visibility = View.VISIBLE
        flVideo?.bringToFront()

        // Falls back to VISIBLE when there is no toolbar, so hiding fullscreen shows it.
        originToolbarVisibility = fragmentRef.get()?.toolbarBinding?.root?.visibility ?: View.VISIBLE

        fragmentRef.get()?.toolbarBinding?.root?.visibility = View.GONE
        fragmentRef.get()?.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // Only the first accepted MIME type is used; with none, any type may be picked.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(fileChooserParams?.acceptTypes?.firstOrNull() ?: "*/*")

        Timber.tag("EC_FileChooser").w(LogFormatter.format("showFileChooser: " + intent.type))

        // A random code in 85..102 lets the observer below pick out this chooser's result from
        // other activity results.
        val resultCode = (85..102).random()
        fragmentRef.get()?.activity?.startActivityForResult(intent, resultCode)

        val currentActivity = fragmentRef.get()
        // The chooser has already been launched here; returning super leaves filePathCallback
        // uncalled and reports the request as not handled.
        if (currentActivity !is LifecycleOwner) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }

        var activityResultEvent: Observer<ECWebFragment.ActivityResultEventBean>? = null
        // The observer removes itself after the first matching result, so each chooser answers its
        // callback once; the var allows that self-reference.
        activityResultEvent = Observer<ECWebFragment.ActivityResultEventBean> {
            if (it.requestCode == resultCode) {
                if (it.resultCode == Activity.RESULT_OK) {
                    val result = it.data?.data
                    Timber.tag("EC_FileChooser").w(LogFormatter.format("on receive fileChooser: $result"))
                    // Only the single data Uri is passed on; a null Uri gives an empty array, the
                    // same as a cancel.
                    filePathCallback?.onReceiveValue(result?.let { arrayOf(result) }
                        ?: emptyArray())
                } else {
                    Timber.tag("EC_FileChooser").w(LogFormatter.format("on fileChooser cancel"))
                    filePathCallback?.onReceiveValue(emptyArray())
                }
                activityResultEvent?.let { fragmentRef.get()?.activityResultEventLiveData?.removeObserver(it) }
                activityResultEvent = null
            }
        }
        fragmentRef.get()?.activityResultEventLiveData?.observe(currentActivity, activityResultEvent!!)
        // True tells WebView that filePathCallback will be called later.
        return true
    }

    /**
     * 开始进度条消失动画
     */
    fun startDismissAnimation(newProgress: Int) {
        // Fades the fragment's bar from opaque to clear in 250 ms; the bar must exist.
        anim = ObjectAnimator.ofFloat(fragmentRef.get()?.binding?.progressBar!!, "alpha", 1.0f, 0.0f)
        anim?.duration = 250L
        anim?.addUpdateListener {
            val animationValue = it.animatedFraction
            // Pushes the bar toward 100 as the fade runs, for example from 90 at fraction 0.5 to
            // 95.
            fragmentRef.get()?.binding?.progressBar?.progress = (newProgress + (100 - newProgress) * animationValue).toInt()
        }
        anim?.addListener(object : AnimatorListenerAdapter() {
            // Resets both bars to 0 and hides them, and restores alpha so the next load shows an
            // opaque bar; clearing isAnimStart allows the next fade.
            override fun onAnimationEnd(animation: Animator) {
                fragmentRef.get()?.toolbarProgress?.progress = 0
                fragmentRef.get()?.toolbarProgress?.visibility = View.GONE
                fragmentRef.get()?.binding?.progressBar?.progress = 0
                fragmentRef.get()?.binding?.progressBar?.visibility = View.GONE
                fragmentRef.get()?.binding?.progressBar?.alpha = 1.0f
                isAnimStart = false
            }
        })
        anim?.start()
    }

    fun startProgressAnimation(newProgress: Int) {
        // Prefers the toolbar bar; the non-null assertion applies only to the fallback.
        val progressBar = fragmentRef.get()?.toolbarProgress ?: fragmentRef.get()?.binding?.progressBar!!

        animator = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, newProgress)
        animator?.duration = 300
        animator?.setInterpolator(DecelerateInterpolator())
        animator?.start()
    }
}
