/*
 * Shows one row per pair of an authority strategy and its stored value, with the strategy title
 * and an on/off switch. The switch is on only when the stored value is exactly "1". When the user
 * toggles it, checkedChangeListener receives the strategy, the switch and the new state; nothing
 * is called while no listener is set.
 */
package app.ec.settings.applet

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.domain.ECAuthorityStrategyBean

class AuthoritySettingAdapter :
    BaseQuickAdapter<Pair<ECAuthorityStrategyBean, String>, BaseViewHolder>(R.layout.ec_item_authority_setting) {

    /**
     * 滑动开关的状态发生改变
     */
    private inline fun notifyChecked(
        authorityBean: Pair<ECAuthorityStrategyBean, String>,
        switchCompat: SwitchCompat,
        buttonView: CompoundButton?,
        isChecked: Boolean,
    ) {
        checkedChangeListener?.invoke(authorityBean.first, switchCompat, isChecked)
    }

    /**
     * 设置滑动开关的监听
     */
    var checkedChangeListener: ((ECAuthorityStrategyBean, SwitchCompat, Boolean) -> Unit)? = null

    /**
     * Rows are recycled, so the old listener is removed before isChecked is set from the new item.
     * Otherwise restoring the state would report a change for the item the row showed earlier.
     */
    override fun convert(holder: BaseViewHolder, item: Pair<ECAuthorityStrategyBean, String>) {
        // 显示权限名称
        holder.setText(
            R.id.tv_name,
            item.first.title,
        )

        // 滑动开关
        val switchAuthority = holder.getView<SwitchCompat>(R.id.switch_authority)
        // 需要先移除开关上的监听
        switchAuthority.setOnCheckedChangeListener(null)

        // 权限值为"1"时开关为打开状态
        switchAuthority.isChecked = item.second == "1"

        // 设置状态监听
        switchAuthority.setOnCheckedChangeListener { buttonView, isChecked ->
            notifyChecked(item, switchAuthority, buttonView, isChecked)
        }
    }

}
