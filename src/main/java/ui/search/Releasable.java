/*
 * Contract for objects that free their held resources on one call.
 */
package ui.search;

public interface Releasable {
    void release();
}
