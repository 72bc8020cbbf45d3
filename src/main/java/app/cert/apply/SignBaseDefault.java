/*
 * Adds nothing to SignBase, so it behaves exactly like it.
 */
package app.cert.apply;

public class SignBaseDefault extends SignBase {

}
