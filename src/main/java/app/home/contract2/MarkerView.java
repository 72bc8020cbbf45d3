/*
 * Empty interface with no methods, usable only as a type tag.
 */
package app.home.contract2;

public interface MarkerView {
}
