/*
 * Callback interface that receives a single int index when it changes.
 */
package app.overlay.filter;

public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
