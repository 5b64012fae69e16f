// Stand-in for AutoLinkTextView (io.github.armcha.autolink, AutoLinkTextViewV2 3.x), which no reachable
// registry serves: a TextView that finds the URLs in its text, shows each under the title its URL processor
// gives, styles it with the added spans and colour, and calls the click handler with the clicked item.
package io.github.armcha.autolink

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** A kind of link that the view looks for. */
sealed class Mode

/** Web addresses. */
object MODE_URL : Mode()

/** One link found in the text: its address. */
class AutoLinkItem(val originalText: String)

class AutoLinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    // Nullable: TextView's constructor calls setText before these are set.
    private var modes: MutableSet<Mode>? = null
    private var spans: MutableMap<Mode, List<CharacterStyle>>? = null
    private var urlProcessor: ((String) -> String)? = null
    private var clickHandler: ((AutoLinkItem) -> Unit)? = null

    /** Colour of the link titles. */
    var urlModeColor: Int = Color.BLUE

    fun addAutoLinkMode(vararg modes: Mode) {
        (this.modes ?: mutableSetOf<Mode>().also { this.modes = it }).addAll(modes)
    }

    /** [processor] maps each address to the title shown in its place. */
    fun attachUrlProcessor(processor: (String) -> String) {
        urlProcessor = processor
    }

    fun addSpan(mode: Mode, vararg spans: CharacterStyle) {
        (this.spans ?: mutableMapOf<Mode, List<CharacterStyle>>().also { this.spans = it })[mode] = spans.toList()
    }

    fun onAutoLinkClick(body: (AutoLinkItem) -> Unit) {
        clickHandler = body
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val active = this.modes
        if (text == null || active == null || MODE_URL !in active) {
            super.setText(text, type)
            return
        }
        super.setText(linkify(text), BufferType.SPANNABLE)
        movementMethod = LinkMovementMethod.getInstance()
    }

    private fun linkify(text: CharSequence): CharSequence {
        val out = SpannableStringBuilder()
        var last = 0
        for (match in URL.findAll(text)) {
            val url = match.value.trimEnd('.', ',', ';', ':', '!', '?', ')')
            out.append(text, last, match.range.first)
            val title = urlProcessor?.invoke(url) ?: url
            val start = out.length
            out.append(title)
            val item = AutoLinkItem(url)
            spans?.get(MODE_URL)?.forEach { out.setSpan(CharacterStyle.wrap(it), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            out.setSpan(ForegroundColorSpan(urlModeColor), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            out.setSpan(LinkSpan(item), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            last = match.range.first + url.length
        }
        out.append(text, last, text.length)
        return out
    }

    private inner class LinkSpan(private val item: AutoLinkItem) : ClickableSpan() {
        override fun onClick(widget: View) {
            clickHandler?.invoke(item)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = urlModeColor
        }
    }

    private companion object {
        val URL = Regex("https?://[^\\s<>\"]+")
    }
}
