/*
 * Supplies a summary string through a single method that takes no arguments.
 */
package app.home.contract;

public interface SummaryProvider {
    String getSummary();
}
