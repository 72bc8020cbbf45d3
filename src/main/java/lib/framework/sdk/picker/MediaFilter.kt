package lib.framework.sdk.picker

import android.content.Context
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

/**
 * The picker filter of the applet media choosers: an image or video with no content (size 0,
 * a broken or still-being-written file) cannot be picked.
 */
class MediaFilter : Filter() {
    override fun constraintTypes(): Set<MimeType> = MimeType.values().toSet()

    override fun filter(context: Context, item: Item): IncapableCause? =
        if (needFiltering(context, item) && item.size <= 0) IncapableCause("empty file") else null
}
