package shared.common.app.widget.span;

import android.text.style.ClickableSpan;

/**
 * A clickable link inside a text; subclasses say what a click opens.
 */
public abstract class LinkSpan extends ClickableSpan {
}
