package l.b.b.b.e.q.httpworker;

import org.apache.http.HttpHost;

/**
 * A mutable pairing of a target host with a byte state value.
 */
public class RouteTarget {
	public HttpHost target = null;
	public byte     state = 0xFFFFFFFF-0x00000000;
}
