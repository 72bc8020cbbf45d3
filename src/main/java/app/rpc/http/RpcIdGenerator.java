/*
 * Hands out RPC ids from the shared sequence, serialized by this class's lock.
 */
package app.rpc.http;

import app.network.util.RpcIdSequence;

public class RpcIdGenerator {

	public static synchronized int nextId() {
		return RpcIdSequence.getInstance().next();
	}

}
