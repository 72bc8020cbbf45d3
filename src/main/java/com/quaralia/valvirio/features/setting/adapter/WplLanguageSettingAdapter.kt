/*
 * Shows a single-choice list of languages, where each entry is either a bare code or "name:code",
 * and stores the code as the row's tag. The selection is tracked by code in selectedCode.
 * selectedCheckBox points at whichever recycled row currently shows that code, so a tap can
 * uncheck the old box directly before notifying the listener.
 */
package com.quaralia.valvirio.features.setting.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.app.databinding.WplItemLanguageBinding
import mobile.platform.ui.widget.recycler.OnItemClickListener

open class WplLanguageSettingAdapter(
    private val dataList: Array<String>,
    val currentLocale: String
) : RecyclerView.Adapter<WplLanguageSettingAdapter.BindingViewHolder>() {

    var selectedCheckBox: CheckBox? = null
    /**
     * Starts at currentLocale, so the saved language appears checked before any tap.
     */
    private var selectedCode: String? = currentLocale
    var listener: OnItemClickListener? = null

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = WplItemLanguageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        val holder = BindingViewHolder(binding)

        binding.root.setOnClickListener {
            onItemClick(binding, viewType, it)
        }

        return holder
    }

    private fun onItemClick(binding: WplItemLanguageBinding, viewType: Int, it: View) {
        // 只允许一个被选中
        val lastCheck = selectedCheckBox
        // The code comes from the tag written in onBindViewHolder.
        val code = binding.root.tag as? String
        // Tapping the row that is already selected does nothing. Otherwise the previous box is
        // unchecked and the tapped one is checked.
        if (!TextUtils.equals(selectedCode, code)) {
            lastCheck?.isChecked = false
            binding.cbLanguage.isChecked = true
            selectedCheckBox = binding.cbLanguage
            selectedCode = code
            listener?.onItemClick(this, it, viewType)
        }
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val languageStr = dataList[position]
        var languageName = languageStr
        var languageCode = languageStr
        // For "English:en" the row shows "English" and its code is "en". An entry without a colon
        // serves as both name and code.
        if (languageStr.contains(":")) {
            val languageArray = languageStr.split(":")
            languageName = languageArray[0]
            languageCode = languageArray[1]
        }

        holder.binding.tvLanguageName.text = languageName
        holder.binding.root.tag = languageCode
        // The box itself ignores taps, so they reach the row's click listener instead.
        holder.binding.cbLanguage.isClickable = false

        // Because holders are recycled, the box bound to the selected code becomes
        // selectedCheckBox. A box rebound to another code is dropped, so a later tap does not
        // uncheck an unrelated row.
        if (TextUtils.equals(selectedCode, languageCode)) {
            selectedCheckBox = holder.binding.cbLanguage
        } else if (selectedCheckBox == holder.binding.cbLanguage) {
            selectedCheckBox = null
        }
        holder.binding.cbLanguage.isChecked = TextUtils.equals(selectedCode, languageCode)
    }

    class BindingViewHolder(val binding: WplItemLanguageBinding) : RecyclerView.ViewHolder(binding.root)
}
