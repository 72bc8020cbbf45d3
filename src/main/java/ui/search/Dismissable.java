/*
 * Contract for objects that can be dismissed with one call.
 */
package ui.search;

public interface Dismissable {
    void dismiss();
}
