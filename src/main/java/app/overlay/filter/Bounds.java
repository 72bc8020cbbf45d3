/*
 * Plain holder of four edges and a margin as ints; only top has a setter, and the others are set
 * through the public fields.
 */
package app.overlay.filter;

public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int margin;

    public int getMargin() {
        return margin;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
