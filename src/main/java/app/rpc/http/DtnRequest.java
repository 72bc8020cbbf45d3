/*
 * Marks a request for the DTN route; HttpWorker diverts it only when dtnEnabled is true.
 */
package app.rpc.http;

import app.network.resource.HttpUrlRequest;

public class DtnRequest extends HttpUrlRequest {
	public boolean dtnEnabled;

	public DtnRequest(String url) {
		super(url);
	}

	public boolean getDtnEnabled() {
		return dtnEnabled;
	}
	
	public void setDtnEnabled(boolean dtnEnabled) {
		this.dtnEnabled = dtnEnabled;
	}
}
