package app.core.ui.base;

/**
 * The view side of a page's presenter; each page's contract adds what its presenter calls.
 */
public interface BaseView {
}
