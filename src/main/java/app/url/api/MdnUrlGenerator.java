package app.url.api;

/** Generates download urls for mdn ids. */
public interface MdnUrlGenerator {
	String genFileUrl(String mdnId, String bizId);

	String genImageUrl(String mdnId, String zoom, String bizId);
}
