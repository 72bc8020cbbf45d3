package app.core.bridge.ui.widget.picker

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import java.util.Calendar
import java.util.Date

/**
 * Builds a date/time picker dialog. [setType] says which of year, month, day, hour, minute and
 * second are picked: a date picker shows when any of the first three is, a time picker when hour
 * or minute is. Confirming hands the picked moment to the listener.
 */
class TimePickerBuilder(context: Context?, private val listener: (Date, View?) -> Unit) {
    // A null context fails here, as the platform dialog needs one.
    private val context: Context = requireNotNull(context)
    private var title: String? = null
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var cancelable = true
    private var date: Calendar = Calendar.getInstance()

    fun setTitleText(title: String?) = apply { this.title = title }

    fun setType(type: BooleanArray) = apply { this.type = type }

    /** The platform pickers show their own number of rows. */
    fun setItemVisibleCount(count: Int) = this

    /** The platform pickers keep their own row spacing. */
    fun setLineSpacingMultiplier(multiplier: Float) = this

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setDate(date: Calendar) = apply { this.date = date.clone() as Calendar }

    fun build(): AlertDialog {
        val picked = date.clone() as Calendar
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val datePicker = if (type.take(3).any { it }) DatePicker(context).apply {
            init(picked[Calendar.YEAR], picked[Calendar.MONTH], picked[Calendar.DAY_OF_MONTH], null)
            content.addView(this)
        } else null
        val timePicker = if (type[3] || type[4]) TimePicker(context).apply {
            setIs24HourView(true)
            hour = picked[Calendar.HOUR_OF_DAY]
            minute = picked[Calendar.MINUTE]
            content.addView(this)
        } else null
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(content)
            .setCancelable(cancelable)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                datePicker?.let { picked.set(it.year, it.month, it.dayOfMonth) }
                timePicker?.let {
                    picked[Calendar.HOUR_OF_DAY] = it.hour
                    picked[Calendar.MINUTE] = it.minute
                }
                listener(picked.time, content)
            }
            .create()
    }
}
