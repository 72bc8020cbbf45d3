package app.url.api;

/** One way to build mdn urls, for the ids it matches. */
public interface MdnUrlProvider extends MdnUrlGenerator {
	boolean isMatch(String mdnId);
}
