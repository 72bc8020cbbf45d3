package app.url.api;

import app.url.UrlRequest;

/** Builds the download url for a file or image id. */
public interface UrlBuildStrategy {
	String buildUrl(String id, UrlRequest request);
}
