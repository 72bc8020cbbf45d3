/*
 * Shows up to three incoming notices as a stacked pile of cards and turns taps and vertical swipes
 * on them into navigation or dismissal. syncNotices reads NoticeManager2.floatNoticeList, whose
 * index 0 is treated as the newest, and mirrors the shown subset into
 * NoticeManager2.pendingNoticeList. addNotice appends each card, so mCardList and
 * pendingNoticeList hold the same notices in the same order, oldest first. relayoutCards
 * recomputes the margins of the whole stack after every add. onTouch is installed on each card and
 * can empty both lists through clearAll.
 */
package com.quaralia.valvirio.features.notice

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.common.device.DensityUtil
import app.valvirio.auth.NoticeManager2
import com.quaralia.app.R
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.valvirio.features.notice.bean.WplNoticeInfoBean
import kotlin.math.abs

class WplNoticeFloatingPanel : RelativeLayout, View.OnTouchListener {

    /**
     * Upper bound on cards shown and on entries copied into pendingNoticeList; addNotice evicts
     * the oldest card once this many are present.
     */
    private val maxCount: Int = 3
    /**
     * Touch-down coordinates of the current gesture, relative to the touched card, compared
     * against on ACTION_UP.
     */
    var mLastX = 0f
    var mLastY = 0f

    /**
     * Card views in insertion order with index 0 the oldest; the last one is added last as a child
     * and so is drawn on top.
     */
    var mCardList: ArrayList<View> = ArrayList()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun addNotice(notice: WplNoticeInfoBean, flag: Boolean) {
        // 移除最前面的view
        if (mCardList.size >= maxCount) {
            // Evicting index 0 from both the views and pendingNoticeList keeps the two lists in
            // step, e.g. cards [A,B,C] plus D leaves [B,C,D].
            removeView(mCardList[0])
            mCardList.removeAt(0)
            NoticeManager2.pendingNoticeList.removeAt(0)
        }

        // 获取view
        val itemView = createItemView(notice)

        // 加入cardList
        mCardList.add(itemView)

        // 执行出现动画
        if (flag) {
            // flag is false when syncNotices rebuilds cards that were already on screen, so those
            // reappear without the slide.
            animateView(itemView, true)
        }

        // 加入父view
        addView(itemView)

        // 设置点击和滑动事件
        itemView.setOnTouchListener(this)

        // 执行重新布局
        relayoutCards()
    }

    /**
     * Builds, but does not start, a fade from transparent to opaque combined with a vertical shift
     * in pixels, from 20 to -10 when appearing and from -10 to 20 otherwise, both lasting time
     * milliseconds.
     */
    fun createSlideAnimator(
        view: View, time: Int, appear: Boolean
    ): Animator {
        val set = AnimatorSet()
        val alphaAnimator = ObjectAnimator.ofFloat(
            view, "alpha", 0f, 0.5f, 1f
        ).setDuration(time.toLong())


        val translateAnimator = if (appear) {
            ObjectAnimator.ofFloat(
                view, "translationY", 20f, -10f
            ).setDuration(time.toLong())

        } else {
            ObjectAnimator.ofFloat(
                view, "translationY", -10f, 20f
            ).setDuration(time.toLong())
        }

        set.playTogether(alphaAnimator, translateAnimator)
        return set
    }

    fun animateView(itemView: View, appear: Boolean) {
        val animationSet = AnimatorSet()
        animationSet.play(
            createSlideAnimator(
                itemView, 500, appear
            )
        )
        animationSet.start()
    }

    /**
     * Inflates one card with no parent, so it has no layout params until addNotice attaches it;
     * tv_title receives typename and tv_content receives the push title.
     */
    fun createItemView(pushInfo: WplNoticeInfoBean): View {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.wpl_item_notice, null
        )

        val tvType = itemView.findViewById<TextView>(R.id.tv_title)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_content)

        tvType.text = pushInfo.typename
        tvTitle.text = pushInfo.pushinfo.title

        return itemView
    }

    fun relayoutCards() {
        for (i in mCardList.indices) {
            val itemview = mCardList[i]
            // 构造LayoutParams对象，并指定宽度为match_parent
            val layoutParams = RelativeLayout.LayoutParams(itemview.layoutParams)
            layoutParams.width = LayoutParams.MATCH_PARENT

            // cardList.size - 1 - i 为排在该view之后的view数量，
            // 越靠前的view，top、left、right的margin越大，由此形成逐层叠加的效果
            if (mCardList.isNotEmpty()) {
                // Each card behind this one adds 7 dp to the top and side margins: with three
                // cards, index 0 gets top 49 dp and sides 34 dp, and index 2 gets 35 dp and 20 dp,
                // so older cards sit lower and narrower behind the newest.
                layoutParams.topMargin =
                    DensityUtil.dpToPx(35f) + DensityUtil.dpToPx(7f) * (mCardList.size - 1 - i)

                layoutParams.leftMargin =
                    DensityUtil.dpToPx(20f) + DensityUtil.dpToPx(7f) * (mCardList.size - 1 - i)

                layoutParams.rightMargin =
                    DensityUtil.dpToPx(20f) + DensityUtil.dpToPx(7f) * (mCardList.size - 1 - i)
            }

            itemview.layoutParams = layoutParams
        }
    }

    /**
     * Removes every card and empties both NoticeManager2 lists, so the next syncNotices starts
     * again from an empty pending list.
     */
    fun clearAll() {
        removeAllViews()
        val instance = NoticeManager2
        instance.floatNoticeList.clear()
        instance.pendingNoticeList.clear()
        mCardList.clear()
    }

    /**
     * 根据通知列表同步显示的卡片
     */
    fun syncNotices() {
        val instance = NoticeManager2
        val floatNoticeList = instance.floatNoticeList
        // 真实通知为空
        if (floatNoticeList.isEmpty()) {
            // Only the pending list is cleared here; cards already on screen stay in place.
            instance.pendingNoticeList.clear()
            return
        }

        val pendingNoticeList = instance.pendingNoticeList
        // First build: take the newest maxCount notices, e.g. float [D,C,B,A] gives [D,C,B],
        // reversed to [B,C,D] so the newest is added last and lands on top.
        if (pendingNoticeList.isEmpty()) {
            if (floatNoticeList.size > maxCount) {
                pendingNoticeList.addAll(
                    floatNoticeList.subList(0, maxCount)
                )
            } else {
                pendingNoticeList.addAll(floatNoticeList)
            }
            pendingNoticeList.reverse()
            if (mCardList.isNotEmpty()) {
                removeAllViews()
                mCardList.clear()
            }
            pendingNoticeList.forEach { addNotice(it, true) }
            // restartCountdown runs after cards are placed, here and when new cards arrive, but
            // not on the plain rebuild branch below.
            instance.restartCountdown()
        } else {

            // The last pending entry is the newest card shown; comparing its messageguid with
            // floatNoticeList[0] tells whether anything newer has arrived.
            val currentNotice = pendingNoticeList.last()
            val lastNotice = floatNoticeList[0]
            val flag = lastNotice.messageguid != currentNotice.messageguid
            if (flag) {

                // Walks indices min(size, 3) - 1 down to 0, oldest to newest, adding only notices
                // whose messageguid is not pending; with pending [A,B,C] and float [D,C,B,A] only
                // D is added, addNotice evicts A, and pending ends as [B,C,D].
                var i = if (floatNoticeList.size > maxCount) maxCount else floatNoticeList.size

                while (--i >= 0) {
                    val item = floatNoticeList[i]
                    if (pendingNoticeList.none { it.messageguid == item.messageguid }) {
                        addNotice(item, flag)
                        pendingNoticeList.add(item)
                    }
                }

                instance.restartCountdown()
            } else {
                // Nothing new has arrived: the cards are rebuilt from pendingNoticeList without
                // animation, since flag is false on this branch.
                if (mCardList.isNotEmpty()) {
                    removeAllViews()
                    mCardList.clear()
                }
                pendingNoticeList.forEach {
                    addNotice(it, flag)
                }
            }
        }
    }

    /**
     * Classifies a finished gesture by its movement in pixels since touch-down: under 5 on both
     * axes is a tap and more than 5 vertically is a swipe, while exactly 5, or a mostly horizontal
     * move, does nothing.
     */
    override fun onTouch(panel: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                mLastX = event.x
                mLastY = event.y
            }

            MotionEvent.ACTION_UP -> {
                val deltaFromX = event.x - mLastX
                val deltaFromY = event.y - mLastY


                // 均未发生滑动，即为点击事件
                if (abs(deltaFromX) < 5 && abs(deltaFromY) < 5) {
                    val instance = NoticeManager2
                    // A tap decides by the size of floatNoticeList, not by the card count: more
                    // than one notice opens the list page and keeps the cards, otherwise the
                    // newest notice is handled and the panel is cleared.
                    if (instance.floatNoticeList.size > 1) {
                        instance.cancelCountdown()

                        PageRouter.getsInstance().build("/activity/multiplenotice")
                            .withTransition(R.anim.wpl_slide_in_from_top, -1)
                            .navigation(context)
                    } else {
                        // 组装一个LifecycleOwner
                        val easyLifecycleOwner: LifecycleOwner =
                            if (context is AppCompatActivity) {
                                // The activity serves as lifecycle owner when the panel lives in
                                // an AppCompatActivity; otherwise the process-wide owner is used.
                                context as LifecycleOwner
                            } else {
                                ProcessLifecycleOwner.get()
                            }

                        // 取出最新一条消息展开
                        val lastPush = instance.floatNoticeList.firstOrNull()
                        if (lastPush != null) {
                            instance.handleNoticeClick(
                                easyLifecycleOwner, lastPush
                            )
                        }

                        clearAll()
                    }
                }


                // 向上滑动，清空数据
                if (deltaFromY < -5) {
                    clearAll()
                }
                // 向下滑动，跳转到列表界面
                else if (deltaFromY > 5) {
                    // A downward swipe stops the countdown and picks the page by the number of
                    // cards shown; with no cards it navigates nowhere.
                    NoticeManager2.cancelCountdown()

                    if (mCardList.isNotEmpty() && mCardList.size == 1) {
                        PageRouter.getsInstance().build("/activity/singlenotice")
                            .withTransition(R.anim.wpl_slide_in_from_top, -1)
                            .navigation(context)
                    } else if (mCardList.isNotEmpty() && mCardList.size > 1) {
                        PageRouter.getsInstance().build("/activity/multiplenotice")
                            .withTransition(R.anim.wpl_slide_in_from_top, -1)
                            .navigation(context)
                    }
                }
            }
        }
        // Consuming ACTION_DOWN is what makes the card receive the matching ACTION_UP, so every
        // event is reported as handled.
        return true
    }
}
