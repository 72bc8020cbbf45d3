/*
 * Sends an RPC over the DTN tunnel instead of the normal HTTP client. execute turns an Apache
 * HttpRequest into a TunnelRequest with its URL, method, lowercased headers, body, timeout and
 * rpcid, and runs it through TunnelClient. It then converts the TransportResponse back into an
 * Apache BasicHttpResponse. Cancelling the original request is chained onto the tunnel request
 * through CancelDelegate, installed before the tunnel call. Checked exceptions from body and
 * response handling escape unwrapped through sneakyThrow.
 */
package app.rpc.http;

import java.io.InputStream;
import java.util.Locale;

import app.network.context.NetContext;
import app.network.resource.HttpUrlRequest;
import app.network.resource.RequestCanceler;
import app.network.transport.TransportResponse;
import app.network.tunnel.TunnelClient;
import app.network.tunnel.TunnelRequest;
import app.network.util.MonitorLogHelper;
import app.network.util.NetLog;
import app.network.util.ResponseHelper;
import app.network.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class DtnClient {
	public static String TAG = "RpcDtnClient";
	public static DtnClient instance;

	/**
	 * Chains cancellation: the request's previous canceler runs first, then the tunnel request is
	 * cancelled. A failure in either is logged and does not stop the other.
	 */
	public static class CancelDelegate implements RequestCanceler {
		public RequestCanceler parentCanceler = null;
		public HttpUrlRequest request = null;

		public CancelDelegate(RequestCanceler parent, HttpUrlRequest request) {
			this.parentCanceler = parent;
			this.request = request;
		}

		@Override
		public void cancel() {
			try {
				if (parentCanceler != null) {
					parentCanceler.cancel();
				}
			} catch (Throwable t) {
				NetLog.errorWithCause(DtnClient.getTag(),
						"failed parentInterceptor. exception = " + t.toString(), t);
			}

			if (request == null)
				return;

			try {
				request.cancel();
			} catch (Throwable ex) {
				NetLog.errorWithCause(DtnClient.getTag(),
						"failed httpUrlRequest cancel. exception = " + ex.toString(), ex);
			}
		}
	}

	/**
	 * Returns null both for requests that cannot carry a body and for enclosing requests with no
	 * entity, so callers test one value.
	 */
	public static HttpEntity getRequestEntity(HttpRequest request) {
		if (!(request instanceof HttpEntityEnclosingRequest)) {
			return null;
		}
		HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
		if (entity == null) {
			return null;
		}

		return entity;
	}

	/**
	 * Header names are lowercased with Locale.US so case mapping does not depend on the device
	 * locale. Entries with an empty name are skipped with a warning.
	 */
	public static void copyHeaders(HttpRequest apacheHttpRequest, TunnelRequest tunnelRequest) {
		for (Header header : apacheHttpRequest.getAllHeaders()) {
			if (StringUtil.isEmpty(header.getName())) {
				NetLog.warn(getTag(), "O, headerKey is null.");
			} else {
				tunnelRequest.addHeader(header.getName().toLowerCase(Locale.US),
						header.getValue());
			}
		}
	}

	public static void writeRequestBody(HttpRequest apacheHttpRequest,
			TunnelRequest tunnelRequest, NetContext netContext) {
		HttpEntity entity = getRequestEntity(apacheHttpRequest);

		if (entity == null)
			return;

		try {
			// Byte-array bodies are copied in full here; any other entity is passed on as its
			// content stream without being read here.
			if (entity instanceof ByteArrayEntity) {
				byte[] body = EntityUtils.toByteArray(entity);
				tunnelRequest.setReqData(body);
			} else {
				tunnelRequest.setInputStream(entity.getContent());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		// Recorded only when a body exists. getContentLength is -1 for an entity of unknown
		// length, so REQ_SIZE can be "-1".
		netContext.getDataContainer().putDataItem("REQ_SIZE", "" + entity.getContentLength());
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * The unlocked read serves the common case. The second check under the class lock stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static DtnClient getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (DtnClient.class) {
			if (instance != null) {
				return instance;
			}

			instance = new DtnClient();
			return instance;
		}
	}

	public final BasicHttpResponse toHttpResponse(TransportResponse tunnelResponse) {
		try {
			int responseCode = tunnelResponse.getStatusCode();

			BasicHttpResponse apacheHttpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1,
					responseCode, tunnelResponse.getStatusText());

			InputStream stream = tunnelResponse.getInputStream();
			// A 304 with no bytes available has no body, so only its headers are copied and no
			// entity is set.
			if (responseCode == 304 && stream.available() == 0) {
				for (Header header : tunnelResponse.getHeaders().getAllHeaders()) {
					if (header.getName() == null) {
						break;
					}
					apacheHttpResponse.addHeader(header);
				}

				return apacheHttpResponse;
			}

			// The Content-Length header sizes the entity. If it is missing or not a number, the
			// length is -1, which Apache treats as unknown.
			InputStreamEntity body = new InputStreamEntity(stream,
					getContentLengthHeader(tunnelResponse, "content-length", -1));

			// Copying stops at the first header with a null name. Content-Type and
			// Content-Encoding are also set on the entity so readers of the entity see them.
			for (Header header : tunnelResponse.getHeaders().getAllHeaders()) {
				String headerField = header.getName();
				if (headerField == null) {
					break;
				}

				apacheHttpResponse.addHeader(header);

				if (headerField.equalsIgnoreCase("Content-Type")) {
					body.setContentType(header);
				} else if (headerField.equalsIgnoreCase("Content-Encoding")) {
					body.setContentEncoding(header);
				} else if (headerField.equalsIgnoreCase("Content-Length")) {
				}
			}
			apacheHttpResponse.setEntity(body);

			return apacheHttpResponse;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Expects the HttpContext to hold the NetContext under "NET_CONTEXT" and a DtnRequest under
	 * "originRequest".
	 */
	public HttpResponse execute(HttpRequest apacheHttpRequest, HttpHost host,
			HttpContext context) {
		NetContext netContext = (NetContext) context.getAttribute("NET_CONTEXT");
		HttpUrlRequest originRequest = (DtnRequest) context.getAttribute("originRequest");
        MonitorLogHelper.putFlag(netContext.getDataContainer(), "NETTUNNEL", "dtn");

		TunnelRequest tunnelRequest = new TunnelRequest(originRequest.getUrl());
		tunnelRequest.setUseDtn(true);

		tunnelRequest.addTags("bizId", "RPC");
		// put rpcid
		Header rpcIdHeader = apacheHttpRequest.getFirstHeader("RpcId");
		// The header value travels as an ext param, e.g. an RpcId of 17 gives "rpcid=17".
		if (rpcIdHeader != null) {
			tunnelRequest.setExtParams("rpcid=" + rpcIdHeader.getValue());
		}

		// A zero or negative timeout leaves the tunnel's own default in place.
		if (originRequest.getTimeout() > 0) {
			tunnelRequest.setTimeout(originRequest.getTimeout());
		}

		RequestCanceler parentCanceler = originRequest.getCanceler();
		// The original canceler is replaced before the tunnel executes, so a later cancel reaches
		// both the old canceler and the tunnel request.
		originRequest.setCanceler(new CancelDelegate(parentCanceler, tunnelRequest));

		tunnelRequest.setContext(originRequest.context);
		tunnelRequest.setRequestMethod(originRequest.getRequestMethod());
		copyHeaders(apacheHttpRequest, tunnelRequest);

		writeRequestBody(apacheHttpRequest, tunnelRequest, netContext);

		TransportResponse tunnelResponse = (TransportResponse) TunnelClient.getInstance().execute(tunnelRequest);
		BasicHttpResponse response = toHttpResponse(tunnelResponse);
		ResponseHelper.handleResponse(host, apacheHttpRequest, response, context);

		return response;
	}

	/**
	 * Integer.parseInt also throws NumberFormatException for null, so a missing header and a value
	 * like "abc" both give defaultVal, while "512" gives 512.
	 */
	public int getContentLengthHeader(TransportResponse response, String fieldName, int defaultVal) {
		String v = response.getHeaders().getHeader(fieldName);
		int res = defaultVal;

		try {
			res = Integer.parseInt(v);
		} catch (NumberFormatException e) {
		}

		return res;
	}

	// rethrows checked I/O exceptions unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
