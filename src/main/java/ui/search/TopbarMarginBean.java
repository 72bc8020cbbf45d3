package ui.search;

/**
 * Sizes and margins (px) of the top bar and its search field. A negative value means unset: the
 * layout's own value stays.
 */
public class TopbarMarginBean {
    public int leftMargin = -1;
    public int rightMargin = -1;
    public int largeSpaceWidth = -1;
    public int smallSpaceWidth = -1;
    public int moreIconSize = -1;
    public int searchIconSize = -1;
    public int iconSpacing = -1;
    public int leftLayerSize = -1;
    public int backIconSize = -1;
    public int marginStart = -1;
    public int drawablePadding = -1;
    public int clearMarginLeft = -1;
    public int clearMarginRight = -1;
}
