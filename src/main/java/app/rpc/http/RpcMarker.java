/*
 * Declares an empty marker interface with no members.
 */
package app.rpc.http;

public interface RpcMarker {
}
