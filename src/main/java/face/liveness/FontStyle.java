/*
 * FONT is the only constant and the fragment's default.
 */
package face.liveness;

/**
 * 活体检测界面的文字样式
 */
public enum FontStyle {
    FONT
}
