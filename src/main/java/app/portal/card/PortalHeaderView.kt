package app.portal.card

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lib.core.app.util.helper.AvatarUtil
import mobile.frame.app.ui.avatar.AvatarLoader
import app.common.AppContext
import app.common.device.DensityUtil
import com.quaralia.app.R
import com.quaralia.app.v820.widget.view.head.HeadImageView
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean
import service.locator.ServiceLocator

/**
 * Header row of a portal card: avatar, title and pull-down arrow, added to the parent by
 * hideDialog. Until then, the other methods do nothing to the views.
 */
open class PortalHeaderView(val parent: ViewGroup, private val lifecycleOwner: androidx.lifecycle.LifecycleOwner) : PortalChildView {

    private val infoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    private val context: Context = parent.context
    private var headIcon: HeadImageView? = null
    private var titleView: TextView? = null
    private var arrowView: ImageView? = null
    private var clickListener: PortalClickListener? = null

    override fun setLoading(loading: Boolean) {
        // 如果有显示箭头
        if (arrowView?.visibility == View.VISIBLE) {
            // The arrow turns 180 degrees while loading and back to 0 afterwards. A hidden arrow
            // is left untouched.
            arrowView?.rotation = if (loading) 180f else 0f
        }
    }

    override fun updateChildItem(bean: WplPortalChildrenBean?, isTriggeredByButton: Boolean) {
        val title = bean?.portalname
        val catalogName = bean?.catalogname
        // catalogname takes priority over portalname. If both are null or blank, the app name is
        // shown.
        if (title.isNullOrBlank() && catalogName.isNullOrBlank()) {
            titleView?.setText(R.string.app_name)
        } else {
            titleView?.text = if (catalogName.isNullOrBlank()) title else catalogName
        }

        // Updates triggered by a button hide the arrow and make the title unclickable. setLoading
        // then leaves the arrow alone.
        arrowView?.visibility = if (isTriggeredByButton) View.GONE else View.VISIBLE
        titleView?.isClickable = !isTriggeredByButton
    }

    override fun showEmptyState() {
        loadHeadImage()
    }

    override fun onCardEvent(portalClickListener: PortalClickListener) {
        this.clickListener = portalClickListener
    }

    // Builds the avatar, the title and the pull-down arrow inside the parent view
    override fun hideDialog() {
        // Views are created fresh and appended to the parent on every call, so calling this twice
        // adds a second avatar and title row.
        headIcon = HeadImageView(context)
        headIcon?.setEnableAnim(false)
        headIcon?.setFontSize(context.resources.getDimensionPixelSize(R.dimen.sp_12))
        headIcon?.scaleType = ImageView.ScaleType.CENTER_CROP
        val headIconParam = LinearLayout.LayoutParams(
            context.resources.getDimensionPixelSize(R.dimen.wpl_portal_icon_width),
            context.resources.getDimensionPixelSize(R.dimen.wpl_portal_icon_height)
        )
        headIconParam.leftMargin = context.resources.getDimensionPixelSize(R.dimen.wpl_portal_icon_margin)
        headIcon?.let { parent.addView(it, headIconParam) }
        headIcon?.setOnClickListener { v -> onHeadIconClick(v) }
        // Called here because loadHeadImage does nothing while headIcon is still null.
        loadHeadImage()

        val titleAndArrowLayout = LinearLayout(context)
        titleView = TextView(context)
        titleView?.setSingleLine(true)
        titleView?.ellipsize = TextUtils.TruncateAt.END
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.resources.getInteger(R.integer.base_title_font_size).toFloat())
        titleView?.setTextColor(androidx.core.content.ContextCompat.getColor(AppContext.getApplication(), R.color.text_black))
        titleView?.setTypeface(Typeface.DEFAULT_BOLD)
        titleView?.gravity = Gravity.CENTER
        val titleParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        titleParam.leftMargin = context.resources.getDimensionPixelSize(R.dimen.wpl_portal_icon_margin)
        titleView?.let { titleAndArrowLayout.addView(it, titleParam) }

        arrowView = ImageView(context)
        arrowView?.setImageResource(R.mipmap.img_nav_pulldown)
        val arrowParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The 6dp horizontal padding widens the arrow's tappable area without changing the image.
        arrowView?.setPadding(DensityUtil.dp2px(6f), 0, DensityUtil.dp2px(6f), 0)
        arrowView?.let { titleAndArrowLayout.addView(it, arrowParam) }

        titleView?.setOnClickListener { v -> onTitleClick(v) }
        arrowView?.setOnClickListener { v -> onArrowClick(v) }
        parent.addView(titleAndArrowLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun onHeadIconClick(headIcon: View) {
        clickListener?.onIconClicked()
    }

    private fun onTitleClick(title: View) {
        clickListener?.onTitleClicked()
    }

    private fun onArrowClick(arrow: View) {
        // callOnClick runs the title's listener directly, so tapping the arrow also reports
        // onTitleClicked.
        titleView?.callOnClick()
    }

    /**
     * Does nothing before hideDialog has built the avatar. A logged-in user gets an avatar from
     * the profile fields, and anyone else gets the launcher icon.
     */
    open fun loadHeadImage() {
        val headIcon = this.headIcon
        if (headIcon != null) {
            if (infoProvider.isLogin) {
                // A missing head URL is passed on as an empty string.
                val headUrl = infoProvider.myHeadUrl ?: ""
                val userInfo = infoProvider.userInfo

                val photoExist = AvatarUtil.isPhotoExist(userInfo.optString("photoexist"))
                AvatarLoader.loadHead(
                    headIcon,
                    userInfo.optString("displayname"),
                    userInfo.optString("src"),
                    userInfo.optString("backgroundcolor"),
                    headUrl,
                    photoExist
                )
            } else {
                headIcon.setImageResource(R.mipmap.ic_launcher)
            }
        }
    }

    interface PortalClickListener {
        fun onIconClicked()
        fun onTitleClicked()
    }

}
