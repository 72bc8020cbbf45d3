/*
 * Renders an HTML string in a single-line Weex text component backed by a TextView. Every
 * constructor copies the text, size and color attributes into fields through buildBasicControls.
 * initComponentHostView applies size and color when the TextView is built, and updateExtra parses
 * the text with Html.fromHtml and sets it on the view. Before Android N the markup first passes
 * through convertHtmlText, which rewrites rgb(...) colors to hex, and on every version a tag
 * handler writes unlisted opening tags back into the text as literal text.
 */
package com.quaralia.ec.ui.weex

import timber.log.Timber
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXVContainer
import log.core.LogFormatter
import log.core.LogConstants
import org.xml.sax.XMLReader
import java.util.Locale

/**
 * it is used to create HTML text
 *
 * include basic setting info
 *
 * included props:
 *  1. text label
 *  2. font size
 *  3. text color
 */
class ECWeexHtmlTextComponent : WXComponent<TextView> {

    /**
     * Raw markup from the "text" attribute; updateExtra renders nothing while it is null or empty.
     */
    private var mTextLabel: String? = null

    /**
     * Parsed from the "size" attribute and applied in pixels; a value that is not a number leaves
     * it null, so the TextView keeps its default size.
     */
    private var fontSize: Double? = null

    /**
     * Color string from the "color" attribute, passed to Color.parseColor, so it must be a form
     * that method accepts, such as #RRGGBB.
     */
    private var textColor: String? = null

    /**
     * Each of the four constructors passes its arguments to WXComponent and then runs
     * buildBasicControls, so the fields are filled whichever constructor Weex calls.
     */
    constructor(
        instance: WXSDKInstance?,
        container: WXVContainer<*>?,
        ref: Int,
        data: BasicComponentData<*>?
    ) :
            super(instance, container, ref, data) {
        buildBasicControls(data)
    }

    constructor(
        instance: WXSDKInstance?,
        container: WXVContainer<*>?,
        data: BasicComponentData<*>?
    ) :
            super(instance, container, data) {
        buildBasicControls(data)
    }

    constructor(
        instance: WXSDKInstance?,
        container: WXVContainer<*>?,
        isLazy: Boolean,
        data: BasicComponentData<*>?
    ) :
            super(instance, container, isLazy, data) {
        buildBasicControls(data)
    }

    constructor(
        instance: WXSDKInstance?,
        container: WXVContainer<*>?,
        type: String?,
        isLazy: Boolean,
        data: BasicComponentData<*>?
    ) :
            super(instance, container, type, isLazy, data) {
        buildBasicControls(data)
    }

    /**
     * An attribute whose value is not a String is ignored and its field keeps its value; a null
     * data or attrs map changes nothing.
     */
    fun buildBasicControls(data: BasicComponentData<*>?) {
        data?.attrs?.get("text")?.let {
            if (it is String) {
                this.mTextLabel = it
            }
        }
        data?.attrs?.get("size")?.let {
            if (it is String) {
                this.fontSize = it.toDoubleOrNull()
            }
        }
        data?.attrs?.get("color")?.let {
            if (it is String) {
                this.textColor = it
            }
        }
    }

    /**
     * Matches only the exact form rgb(r, g, b); with one space after each comma and a closing
     * semicolon; group 1 holds the three numbers, e.g. "255, 0, 16".
     */
    private val htmlRGBFindRegex: Regex = Regex("rgb\\((\\d+, \\d+, \\d+)\\);")

    /**
     * Turns "r, g, b" into an uppercase #RRGGBB string, padding one-digit hex values with a zero:
     * "255, 0, 16" gives ff, 00, 10 and so "#FF0010". If there are not three parts or a number is
     * too large for Int, it returns originReplace, the full match, so the text stays unchanged.
     */
    private fun convertColor(originColor: String, originReplace: String): String {
        val colorValues = originColor.split(",").map { it.trim() }
        if (colorValues.size != 3) {
            return originReplace
        }
        return try {
            val hexColorBuilder = StringBuilder("#")

            colorValues.forEach {
                val hex = Integer.toHexString(it.toInt())
                hexColorBuilder.append(if (hex.length == 1) "0" else "").append(hex)
            }
            return hexColorBuilder.toString().uppercase(Locale.ROOT)
        } catch (e: Throwable) {
            originReplace
        }
    }

    private fun convertHtmlText(originHtml: String): String {

        var lastHtml = originHtml
        // Matches are found in the untouched input while replacements build up in lastHtml;
        // replace swaps every occurrence, so "color: rgb(255, 0, 16);" becomes "color: #FF0010",
        // losing the semicolon along with the rgb wrapper.
        htmlRGBFindRegex.findAll(originHtml).forEach { matcher ->
            if (matcher.groupValues.size == 2) {
                lastHtml = lastHtml.replace(
                    matcher.groupValues[0],
                    convertColor(
                        matcher.groupValues[1],
                        matcher.groupValues[0]
                    )
                )
            }
        }

        return lastHtml
    }

    override fun updateExtra(data: Any?) {
        super.updateExtra(data)
        // For a null or empty label nothing is parsed and the view keeps its earlier text.
        mTextLabel?.let {
            if (it.isNotEmpty()) {
                // Html.fromHtml hands this handler the tags it does not render itself; for such a
                // tag that is not listed in isHtmlTag, the opening tag is written back as literal
                // text such as "<custom>", while closing tags and listed tags add nothing.
                val tagHandler = object : Html.TagHandler {
                    override fun handleTag(
                        opening: Boolean,
                        tag: String?,
                        output: Editable?,
                        xmlReader: XMLReader?
                    ) {
                        tag?.run {
                            if (isNotEmpty() && !isHtmlTag(this)) {
                                if (opening) {
                                    output?.run {
                                        insert(output.length, "<$tag>")
                                    }
                                }
                            }
                        }
                    }
                }
                // From Android N the legacy mode flag is passed and the markup is used as given;
                // older versions lack the flags overload, and only there are rgb(...) colors
                // converted first.
                val sbText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(it.toString(), Html.FROM_HTML_MODE_LEGACY, null, tagHandler)
                } else {
                    Html.fromHtml(convertHtmlText(it.toString()), null, tagHandler)
                }
                // If the host view has not been built yet it is created here, so hostView exists
                // when the text is assigned.
                if (null == getHostView()) {
                    Timber.tag(LogConstants.defaultTag).e(LogFormatter.format("null host view"))
                    createViewImpl()
                }
                hostView.text = sbText
            }
        }
    }

    //是否为常见的html标签
    private fun isHtmlTag(tag: String): Boolean {
        //其他不常用的标签就不做记录了，只是滤掉这些标签
        return when {
            // Comparison ignores case, so "DIV" counts the same as "div".
            tag.equals("html", true) -> {
                true
            }
            tag.equals("head", true) -> {
                true
            }
            tag.equals("title", true) -> {
                true
            }
            tag.equals("body", true) -> {
                true
            }
            tag.equals("header", true) -> {
                true
            }
            tag.equals("nav", true) -> {
                true
            }
            tag.equals("section", true) -> {
                true
            }
            tag.equals("article", true) -> {
                true
            }
            tag.equals("aside", true) -> {
                true
            }
            tag.equals("footer", true) -> {
                true
            }
            tag.equals("h1", true) -> {
                true
            }
            tag.equals("h2", true) -> {
                true
            }
            tag.equals("h3", true) -> {
                true
            }
            tag.equals("h4", true) -> {
                true
            }
            tag.equals("h5", true) -> {
                true
            }
            tag.equals("h6", true) -> {
                true
            }
            tag.equals("h7", true) -> {
                true
            }
            tag.equals("p", true) -> {
                true
            }
            tag.equals("div", true) -> {
                true
            }
            tag.equals("span", true) -> {
                true
            }
            tag.equals("ul", true) -> {
                true
            }
            tag.equals("ol", true) -> {
                true
            }
            tag.equals("li", true) -> {
                true
            }
            tag.equals("a", true) -> {
                true
            }
            tag.equals("img", true) -> {
                true
            }
            tag.equals("table", true) -> {
                true
            }
            tag.equals("tr", true) -> {
                true
            }
            tag.equals("td", true) -> {
                true
            }
            tag.equals("th", true) -> {
                true
            }
            tag.equals("form", true) -> {
                true
            }
            tag.equals("input", true) -> {
                true
            }
            tag.equals("textarea", true) -> {
                true
            }
            tag.equals("button", true) -> {
                true
            }
            tag.equals("select", true) -> {
                true
            }
            tag.equals("option", true) -> {
                true
            }
            tag.equals("label", true) -> {
                true
            }
            else -> false
        }
    }

    /**
     * Size and color are applied only here, when the view is built, since updateExtra sets only
     * the text; the view is kept to one line and cut with an ellipsis at the end.
     */
    override fun initComponentHostView(context: Context): TextView {
        return TextView(context).apply {
            isSingleLine = true
            setLines(1)
            ellipsize = TextUtils.TruncateAt.END
            fontSize?.also {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            textColor?.also {
                setTextColor(Color.parseColor(it))
            }
        }
    }

}
